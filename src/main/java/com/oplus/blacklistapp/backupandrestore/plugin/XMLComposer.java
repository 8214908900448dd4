/*
 * Builds XML backup text for several blocking lists and for the blocking settings, with one nested
 * composer class for each kind of data. Every composer needs the same call order. startCompose
 * creates a fresh serializer that writes into a StringWriter and opens the root element. The add
 * method is then called for each record and appends one child element whose attributes hold that
 * record's fields. endCompose closes the root and ends the document, and getXmlInfo returns the
 * text collected so far. Serializer errors of the caught kinds are logged and turned into a false
 * return, and no state is shared between composer instances.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.oplus.feature.LazyLoadFeatureOption;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only the log tag and the nested composers; it has no instance state of its own.
 */
public class XMLComposer {
    /**
     * Log tag for the nested composers that declare no TAG of their own. The BaseStationList and
     * CallRecordCustomList composers log under their own shadowing TAG instead.
     */
    private static final String TAG = "XMLComposer";

    /**
     * Writes an AreaList document made of AREALIST_RECORDS elements, each carrying an area_id and
     * a slot_id.
     */
    public static class AreaListXMLComposer {
        private static final String AreaList_TAG = "AreaList";
        /**
         * Receives the serializer's output. It stays null until startCompose runs, which is why
         * getXmlInfo checks it.
         */
        private StringWriter mStringWriter;
        /**
         * Null until startCompose runs. The add and end methods dereference it without a check, so
         * calling them first throws a NullPointerException, which none of this class's catch
         * clauses handle.
         */
        private XmlSerializer mSerializer = null;

        /**
         * Appends one AREALIST_RECORDS element with no children and two attributes. Numbers are
         * written as decimal text.
         */
        public boolean addOneAreaListLog(Infos.AreaListInfo areaListInfo) {
            try {
                // TextUtils.isEmpty is true for both null and "", so such records are skipped
                // silently. The method still returns true, so a caller that counts true results
                // also counts skipped records.
                boolean isEmpty = TextUtils.isEmpty(areaListInfo.getAreaId());
                if (!isEmpty) {
                    this.mSerializer.startTag("", "AREALIST_RECORDS");
                    this.mSerializer.attribute("", "area_id", areaListInfo.getAreaId());
                    // The slot id becomes decimal text; for example, slot 1 is written as
                    // slot_id="1".
                    this.mSerializer.attribute("", "slot_id", Integer.toString(areaListInfo.getSlotId()));
                    this.mSerializer.endTag("", "AREALIST_RECORDS");
                }
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Replaces both fields on every call, so a second call starts a brand-new document. Output
         * from an earlier composition can then no longer be reached through getXmlInfo.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                // Under the XmlSerializer contract, setOutput has to come before startDocument, so
                // this order must be kept.
                this.mSerializer.setOutput(stringWriter);
                // No encoding is passed and standalone is given as false. The AreaList root opened
                // next stays open until endCompose.
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "AreaList");
                return true;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the AreaList root opened by startCompose. endDocument then closes any tags still
         * open and flushes output into the StringWriter, so getXmlInfo should be read only after
         * this returns true.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "AreaList");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException ex2) {
                Log.e(XMLComposer.TAG, "e = " + ex2);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null before startCompose. Between startCompose and endCompose it returns only
         * what has reached the writer so far, which may be an incomplete document.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }
    }

    /**
     * Writes a BaseStationList document with one STATION_RECORDS element for each record it is
     * given, using the same start, add, end and read order as the other composers.
     */
    public static class BaseStationListXMLComposer {
        /**
         * Shadows the outer TAG, so this class's errors are logged under BaseStationList rather
         * than XMLComposer.
         */
        private static final String TAG = "BaseStationList";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Writes every record it receives, with no filtering, unlike the area and country
         * composers. Numeric fields are turned into text with the matching toString of their type.
         */
        public boolean addOneBaseStationListLog(Infos.PseudoBaseStationInfo logInfo) {
            try {
                this.mSerializer.startTag("", "STATION_RECORDS");
                this.mSerializer.attribute("", "cell_id", Integer.toString(logInfo.getCellID()));
                // The station name is passed to the serializer unchanged. Only the address gets
                // the empty-value handling below.
                this.mSerializer.attribute("", "station_name", logInfo.getStationName());
                // A null or empty address is written as an empty attribute, so every completed
                // element carries an address attribute.
                boolean isEmpty = TextUtils.isEmpty(logInfo.getAddress());
                if (!isEmpty) {
                    this.mSerializer.attribute("", "address", logInfo.getAddress());
                } else {
                    this.mSerializer.attribute("", "address", "");
                }
                // The date is written as the raw long with no formatting; for example, 12345
                // becomes date="12345".
                this.mSerializer.attribute("", "date", Long.toString(logInfo.getDate()));
                this.mSerializer.attribute("", "is_read", Integer.toString(logInfo.getReadCount()));
                this.mSerializer.attribute("", "count", Integer.toString(logInfo.getCount()));
                // Double.toString keeps the value's full text form. For example, 22.5 becomes
                // "22.5", and a whole value such as 114.0 keeps its ".0".
                this.mSerializer.attribute("", "latitude", Double.toString(logInfo.getLatitude()));
                this.mSerializer.attribute("", "longitude", Double.toString(logInfo.getLongitude()));
                this.mSerializer.endTag("", "STATION_RECORDS");
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the BaseStationList root. The XmlSerializer contract requires this name to match
         * the start tag opened in startCompose.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "BaseStationList");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalStateException ex2) {
                Log.e(TAG, "e = " + ex2);
                return false;
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null before startCompose. The text is complete only after endCompose has flushed
         * the serializer.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }

        /**
         * Must run before addOneBaseStationListLog and endCompose. It discards any earlier
         * serializer and writer and opens a new BaseStationList root.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "BaseStationList");
                return true;
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "e = " + e);
                return false;
            }
        }
    }

    /**
     * Writes a CallRecordCustomList document of CALL_RECORD_CUSTOM_LIST_RECORDS elements, each
     * holding the id, name, number, photo id and contact id of one entry.
     */
    public static class CallRecordCustomListXMLComposer {
        /**
         * Shadows the outer TAG, so this class logs under CallRecordCustomList.
         */
        private static final String TAG = "CallRecordCustomList";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Writes every entry with no filtering. The three long ids are written as decimal text;
         * for example, a photo id of 0 becomes photo_id="0".
         */
        public boolean addOneCallRecordCustomListLog(Infos.CallRecordCustomListInfo callRecordCustomListInfo) {
            try {
                this.mSerializer.startTag("", "CALL_RECORD_CUSTOM_LIST_RECORDS");
                this.mSerializer.attribute("", "_id", Long.toString(callRecordCustomListInfo.getId()));
                // Name and number are handed to the serializer unchanged, so escaping of any
                // special characters is left to the serializer.
                this.mSerializer.attribute("", "name", callRecordCustomListInfo.getName());
                this.mSerializer.attribute("", "number", callRecordCustomListInfo.getNumber());
                this.mSerializer.attribute("", "photo_id", Long.toString(callRecordCustomListInfo.getPhotoId()));
                // The attribute name uses the mixed-case spelling contactID, unlike the snake_case
                // photo_id beside it. Anything reading this output has to match that exact
                // spelling.
                this.mSerializer.attribute("", "contactID", Long.toString(callRecordCustomListInfo.getContactId()));
                this.mSerializer.endTag("", "CALL_RECORD_CUSTOM_LIST_RECORDS");
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the CallRecordCustomList root and flushes the document. This must succeed before
         * getXmlInfo can return a complete document.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "CallRecordCustomList");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null if startCompose never ran. Otherwise it returns the writer's current text.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }

        /**
         * Creates a new serializer and writer and opens the CallRecordCustomList root. It logs and
         * returns false if the serializer rejects the output or the document start.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "CallRecordCustomList");
                return true;
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "e = " + e);
                return false;
            }
        }
    }

    /**
     * Writes a CountryList document shaped like the area list: COUNTRYLIST_RECORDS elements
     * carrying a country_code and a slot_id.
     */
    public static class CountryListXMLComposer {
        private static final String CountryList_TAG = "CountryList";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Appends one COUNTRYLIST_RECORDS element for a record that has a country code.
         */
        public boolean addOneCountryListLog(Infos.CountryListInfo countryListInfo) {
            try {
                // A null or empty country code makes the method skip the record and still return
                // true, so skipped and written records look the same to the caller.
                boolean isEmpty = TextUtils.isEmpty(countryListInfo.getCountryCode());
                if (!isEmpty) {
                    this.mSerializer.startTag("", "COUNTRYLIST_RECORDS");
                    this.mSerializer.attribute("", "country_code", countryListInfo.getCountryCode());
                    this.mSerializer.attribute("", "slot_id", Integer.toString(countryListInfo.getSlotId()));
                    this.mSerializer.endTag("", "COUNTRYLIST_RECORDS");
                }
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Starts a new CountryList document. This must come before any addOneCountryListLog call,
         * because those calls use the serializer created here.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "CountryList");
                return true;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the CountryList root and ends the document, which flushes it into the writer for
         * getXmlInfo.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "CountryList");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException ex2) {
                Log.e(XMLComposer.TAG, "e = " + ex2);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null before startCompose; otherwise it returns the text written so far.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }
    }

    /**
     * Writes a Keyword document in which each keyword becomes one element. The element's name
     * depends on the keyword type and on a feature option.
     */
    public static class KeyWordXMLComposer {
        private static final String KEYWORD_TAG = "Keyword";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Chooses the element name. Only type 1 with getMmsSupportReconstruct() on gives
         * KEYWORD_WT_RECORDS. For example, type 1 with the option off, or type 0 with it on, both
         * give KEYWORD_RECORDS. Because of the short-circuit, the option is not queried when the
         * type is not 1.
         */
        private String getKeywordRecords(int type) {
            if (type != 1 || !LazyLoadFeatureOption.getMmsSupportReconstruct()) {
                return "KEYWORD_RECORDS";
            }
            return "KEYWORD_WT_RECORDS";
        }

        public boolean addOneKeywordLog(Infos.KeywordInfo KeywordInfo) {
            try {
                // The name is worked out once and reused for endTag, so the start and end tags
                // always match even if the feature option could change between queries.
                String keywordRecords = getKeywordRecords(KeywordInfo.getType());
                this.mSerializer.startTag("", keywordRecords);
                this.mSerializer.attribute("", "keyword", KeywordInfo.getKeyword());
                this.mSerializer.attribute("", "slot_id", Integer.toString(KeywordInfo.getSlotId()));
                // The type is also written as an attribute, so the numeric type is kept whichever
                // element name was chosen.
                this.mSerializer.attribute("", "type", Integer.toString(KeywordInfo.getType()));
                this.mSerializer.endTag("", keywordRecords);
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Opens a new Keyword document with a fresh serializer and writer. It must precede
         * addOneKeywordLog.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "Keyword");
                return true;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the Keyword root opened by startCompose and flushes the output into the writer.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "Keyword");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null before startCompose, and complete text only after endCompose.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }
    }

    /**
     * Writes a SpecialName document with one SPECIAL_NAME_RECORDS element for each special name,
     * together with its slot id.
     */
    public static class SpecialNameXMLComposer {
        private static final String SPECIALNAME_TAG = "SpecialName";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Writes every record with no filtering. The multi-catch covers the same three exception
         * types as the other composers with a single log line.
         */
        public boolean addOneSpecialNameLog(Infos.SpecialNameInfo specialNameInfo) {
            try {
                this.mSerializer.startTag("", "SPECIAL_NAME_RECORDS");
                // The attribute is called SpecialName, the same text as the root element. This
                // causes no clash, because one is an attribute and the other an element.
                this.mSerializer.attribute("", "SpecialName", specialNameInfo.getSpecialName());
                this.mSerializer.attribute("", "slot_id", Integer.toString(specialNameInfo.getSlotId()));
                this.mSerializer.endTag("", "SPECIAL_NAME_RECORDS");
                return true;
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Starts a new SpecialName document. It must run before the add and end methods, which use
         * the serializer set here.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "SpecialName");
                return true;
            } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the SpecialName root and ends the document, which flushes it for getXmlInfo.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "SpecialName");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null before startCompose; otherwise it returns the writer's current text.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }
    }

    /**
     * Writes a SettingsData document. Each call to addSettingsDataLog adds one SETTINGS_DATA
     * element whose attributes hold the blocking settings. Which attributes appear depends on
     * feature options and on whether some fields are null.
     */
    public static class SettingsDataXMLComposer {
        private static final String SETINGS_DATA_TAG = "SettingsData";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Catches any Exception, which is broader than the three types most other composers catch,
         * so any failure while starting becomes false.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", SETINGS_DATA_TAG);
                return true;
            } catch (Exception e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Attribute names ending in _0 and _1 carry the per-slot pair of a setting, and unsuffixed
         * threshold names pair with their _1 variant. Integer settings are written as decimal
         * text; Boolean ones become 1 or 0, as the parser reads them.
         */
        public boolean addSettingsDataLog(Infos.SettingsDataInfo SettingsDatainfo) {
            try {
                // Every int setting up to the notify attributes is written unconditionally. The
                // fields are read directly rather than through getters.
                this.mSerializer.startTag("", "SETTINGS_DATA");
                this.mSerializer.attribute("", "auto_open_and_close", Integer.toString(SettingsDatainfo.mAutoOpenAndClose));
                this.mSerializer.attribute("", "open_days_0", Integer.toString(SettingsDatainfo.mOpenDaysSlot0));
                this.mSerializer.attribute("", "open_start_hour_0", Integer.toString(SettingsDatainfo.mOpenStartHourSlot0));
                this.mSerializer.attribute("", "open_start_minute_0", Integer.toString(SettingsDatainfo.mOpenStartMinuteSlot0));
                this.mSerializer.attribute("", "open_end_hour_0", Integer.toString(SettingsDatainfo.mOpenEndHourSlot0));
                this.mSerializer.attribute("", "open_end_minute_0", Integer.toString(SettingsDatainfo.mOpenEndMinuteSlot0));
                this.mSerializer.attribute("", "open_days_1", Integer.toString(SettingsDatainfo.mOpenDaysSlot1));
                this.mSerializer.attribute("", "open_start_hour_1", Integer.toString(SettingsDatainfo.mOpenStartHourSlot1));
                this.mSerializer.attribute("", "open_start_minute_1", Integer.toString(SettingsDatainfo.mOpenStartMinuteSlot1));
                this.mSerializer.attribute("", "open_end_hour_1", Integer.toString(SettingsDatainfo.mOpenEndHourSlot1));
                this.mSerializer.attribute("", "open_end_minute_1", Integer.toString(SettingsDatainfo.mOpenEndMinuteSlot1));
                this.mSerializer.attribute("", "not_intercept_repeat_call", Integer.toString(SettingsDatainfo.mNotInterceptRepeatCall));
                this.mSerializer.attribute("", "not_intercept_credible_strangers", Integer.toString(SettingsDatainfo.mNotInterceptCredibleStrangers));
                // The attribute name and the field name differ here. The output carries
                // national_anti_fraud_service_enabled, not the field's name.
                this.mSerializer.attribute("", "national_anti_fraud_service_enabled", Integer.toString(SettingsDatainfo.mNationAntiFraudStatus));
                this.mSerializer.attribute("", "harass_intercept_attribution", Integer.toString(SettingsDatainfo.mInterceptAttribution));
                this.mSerializer.attribute("", "harass_intercept_marked_number", Integer.toString(SettingsDatainfo.mInterceptMarkedNumber));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_fraud_threshold", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberFraud));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_fraud_threshold_1", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberFraudSlot1));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_harassment_threshold", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberHarassment));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_harassment_threshold_1", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberHarassmentSlot1));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_advertising_threshold", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberAdvertising));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_advertising_threshold_1", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberAdvertisingSlot1));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_intermediary_threshold", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberIntermediary));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1", Integer.toString(SettingsDatainfo.mHarassInterceptMarkNumberIntermediarySlot1));
                this.mSerializer.attribute("", "harass_intercept_special_name_number", Integer.toString(SettingsDatainfo.mInterceptSpecialNameNumber));
                // These unsuffixed mark_number_<category> attributes hold the per-category key
                // values. They are separate from the _threshold attributes written just above
                // them.
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_fraud", Integer.toString(SettingsDatainfo.mHarassInterceptMarkFraudKey));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_harassment", Integer.toString(SettingsDatainfo.mHarassInterceptMarkHarassmentKey));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_advertising", Integer.toString(SettingsDatainfo.mHarassInterceptMarkAdvertisingKey));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_mark_number_intermediary", Integer.toString(SettingsDatainfo.mHarassInterceptMarkIntermediaryKey));
                // Feature-dependent shape: with getSupportSlotInterceptNotify() on, four per-slot
                // call and SMS notify attributes are written, otherwise the single combined notify
                // attribute is. A backup therefore holds exactly one of the two forms, and a
                // restore has to accept either.
                if (LazyLoadFeatureOption.getSupportSlotInterceptNotify()) {
                    this.mSerializer.attribute("", "oplus_customize_comm_phone_intercept_notify_call_slot_0", Integer.toString(SettingsDatainfo.mInterceptNotificationOptionsCall_0));
                    this.mSerializer.attribute("", "oplus_customize_comm_phone_intercept_notify_call_slot_1", Integer.toString(SettingsDatainfo.mInterceptNotificationOptionsCall_1));
                    this.mSerializer.attribute("", "oplus_customize_comm_phone_intercept_notify_sms_slot_0", Integer.toString(SettingsDatainfo.mInterceptNotificationOptionsSMS_0));
                    this.mSerializer.attribute("", "oplus_customize_comm_phone_intercept_notify_sms_slot_1", Integer.toString(SettingsDatainfo.mInterceptNotificationOptionsSMS_1));
                } else {
                    this.mSerializer.attribute("", "oplus_customize_comm_phone_intercept_notify", Integer.toString(SettingsDatainfo.mInterceptNotificationOptions));
                }
                // These five int settings follow the notify attributes in both feature cases and
                // are always written.
                this.mSerializer.attribute("", "oplus_customize_sim2_use_sim1_rules", Integer.toString(SettingsDatainfo.mUseSim1Rules));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_all_strangers_calls", Integer.toString(SettingsDatainfo.mInterceptAllStranger));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_all_incoming_calls", Integer.toString(SettingsDatainfo.mInterceptAllIncoming));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_unknown", Integer.toString(SettingsDatainfo.mInterceptUnknown));
                this.mSerializer.attribute("", "oplus_customize_harass_intercept_ringing", Integer.toString(SettingsDatainfo.mInterceptRingOne));
                // A null Boolean means the setting is omitted from the element rather than written
                // as 0.
                Boolean interceptSmsEnable = SettingsDatainfo.mInterceptSMSEnable;
                if (interceptSmsEnable != null) {
                    this.mSerializer.attribute("", "pref_key_information_anti_harassment", interceptSmsEnable.booleanValue() ? "1" : "0");
                }
                Boolean interceptMarkInfoEnable = SettingsDatainfo.mInterceptMarkInfoEnable;
                if (interceptMarkInfoEnable != null) {
                    this.mSerializer.attribute("", "oplus_customize_intercept_incoming_mark_info", interceptMarkInfoEnable.booleanValue() ? "1" : "0");
                }
                // Written exactly as stored when non-null and omitted when null. An empty string
                // is still written as an empty attribute.
                String accountSync = SettingsDatainfo.mAccountSync;
                if (accountSync != null) {
                    this.mSerializer.attribute("", "blacklist_cloud_sync", accountSync);
                }
                // With the foreign-number option on, six more attributes are written: two int
                // flags and the four unblock-country lists.
                boolean supportForeignNumberBlock = LazyLoadFeatureOption.getSupportForeignNumberBlock();
                if (supportForeignNumberBlock) {
                    this.mSerializer.attribute("", "harass_intercept_call_foreign_number_key", Integer.toString(SettingsDatainfo.mInterceptForeignNumber));
                    this.mSerializer.attribute("", "harass_not_intercept_call_foreign_roaming_number", Integer.toString(SettingsDatainfo.mNotInterceptForeignRoamingNumber));
                    // The unblock-country values are written as stored: comma-joined country codes.
                    this.mSerializer.attribute("", "harass_intercept_call_foreign_number_unblock_country_0", SettingsDatainfo.mInterceptCallForeignNumberUnblockCountrySlot0);
                    this.mSerializer.attribute("", "harass_intercept_call_foreign_number_unblock_country_1", SettingsDatainfo.mInterceptCallForeignNumberUnblockCountrySlot1);
                    this.mSerializer.attribute("", "harass_intercept_sms_foreign_number_unblock_country_0", SettingsDatainfo.mInterceptSmsForeignNumberUnblockCountrySlot0);
                    this.mSerializer.attribute("", "harass_intercept_sms_foreign_number_unblock_country_1", SettingsDatainfo.mInterceptSmsForeignNumberUnblockCountrySlot1);
                }
                // Adds one attribute when the call-forwarding option is on. With both options off,
                // the element ends after the Boolean and account-sync attributes.
                boolean supportCallForwardingBlock = LazyLoadFeatureOption.getSupportCallForwardingBlock();
                if (supportCallForwardingBlock) {
                    this.mSerializer.attribute("", "harass_intercept_call_forwarding_number", Integer.toString(SettingsDatainfo.mInterceptCallForwardingNumber));
                }
                this.mSerializer.endTag("", "SETTINGS_DATA");
                // This debug line is reached only when every attribute was written without an
                // exception.
                Log.d(XMLComposer.TAG, "addSettingsDataLog: end backup settingsdata");
                return true;
            } catch (Exception e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Closes the SettingsData root and ends the document. Any exception is logged and reported
         * as false.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", SETINGS_DATA_TAG);
                this.mSerializer.endDocument();
                return true;
            } catch (Exception e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null before startCompose. The text is complete only after endCompose.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }
    }

    /**
     * Writes a Whitelist document of WHITELIST_RECORDS elements, keeping only entries whose list
     * type is 2.
     */
    public static class WhitelistXMLComposer {
        private static final String WHITE_TAG = "Whitelist";
        private StringWriter mStringWriter;
        private XmlSerializer mSerializer = null;

        /**
         * Creates the serializer and writer and opens the Whitelist root. Both must exist before
         * addOneWhitelistLog or endCompose is called.
         */
        public boolean startCompose() {
            this.mSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            this.mStringWriter = stringWriter;
            try {
                this.mSerializer.setOutput(stringWriter);
                this.mSerializer.startDocument(null, false);
                this.mSerializer.startTag("", "Whitelist");
                return true;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns true only when a record was actually written. An entry of another list type
         * returns false just as a serializer error does, so the result cannot tell the two cases
         * apart.
         */
        public boolean addOneWhitelistLog(Infos.WhiteListInfo whieInfo) {
            boolean added = false;
            try {
                // For example, an entry with list type 2 is written, while one with list type 1
                // returns false and writes nothing.
                boolean isWhiteList = whieInfo.getListType() == 2;
                if (isWhiteList) {
                    this.mSerializer.startTag("", "WHITELIST_RECORDS");
                    this.mSerializer.attribute("", "_id", Long.toString(whieInfo.getId()));
                    this.mSerializer.attribute("", "name", whieInfo.getName());
                    this.mSerializer.attribute("", "number", whieInfo.getNumber());
                    this.mSerializer.attribute("", "block_type", Integer.toString(whieInfo.getBlockType()));
                    this.mSerializer.attribute("", "photo_id", Long.toString(whieInfo.getPhotoId()));
                    this.mSerializer.attribute("", "contactID", Long.toString(whieInfo.getContactId()));
                    // This is always "2" here because of the filter above.
                    this.mSerializer.attribute("", "list_type", Integer.toString(whieInfo.getListType()));
                    this.mSerializer.attribute("", "note", whieInfo.getNote());
                    this.mSerializer.attribute("", "function_type", Integer.toString(whieInfo.getFunctionType()));
                    this.mSerializer.endTag("", "WHITELIST_RECORDS");
                    added = true;
                }
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
            } catch (IllegalStateException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
            }
            return added;
        }

        /**
         * Closes the Whitelist root and flushes the document into the writer. This should succeed
         * before getXmlInfo is read.
         */
        public boolean endCompose() {
            try {
                this.mSerializer.endTag("", "Whitelist");
                this.mSerializer.endDocument();
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            } catch (IllegalStateException ex2) {
                Log.e(XMLComposer.TAG, "e = " + ex2);
                return false;
            } catch (IOException e) {
                Log.e(XMLComposer.TAG, "e = " + e);
                return false;
            }
        }

        /**
         * Returns null if startCompose never ran. Otherwise it returns whatever text the writer
         * holds.
         */
        public String getXmlInfo() {
            StringWriter stringWriter = this.mStringWriter;
            if (stringWriter != null) {
                return stringWriter.toString();
            }
            return null;
        }
    }
}
