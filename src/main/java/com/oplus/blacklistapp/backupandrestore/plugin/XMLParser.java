/*
 * Turns XML strings into Infos objects: seven nested parsers each collect one kind of record into
 * a list, and SettingsDataXMLParser fills a single settings object. Every parse method builds its
 * own pull parser over the whole string and walks events until END_DOCUMENT. At each start tag it
 * creates a fresh info object and copies the attributes of the expected element into it, and the
 * list parsers append that object when the matching end tag arrives. No parser keeps mutable state
 * between calls, so the static methods can be called in any order. Parse and I/O failures are
 * logged and whatever was gathered so far is returned; four list parsers also swallow any other
 * exception, while the rest let a malformed number reach the caller.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

import android.util.Log;

import com.oplus.blacklistapp.callintercept.settings.InterceptSettingsHelper;
import com.oplus.feature.LazyLoadFeatureOption;
import com.oplus.utils.CommonUtils;
import com.oplus.utils.SyncSourceSetting;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XMLParser itself has no fields or methods; it only groups the nested static parsers, each used
 * through its static parse method.
 */
public class XMLParser {

    /**
     * Reads AREALIST_RECORDS elements, taking area_id as text and slot_id as an int; other
     * elements never produce a record.
     */
    public static class AreaListXMLParser {
        private static final String TAG = "AreaListXMLParser";
        /**
         * The result is never null: it starts empty and grows only when a matching end tag closes
         * a record. Example: the string <AREALIST_RECORDS area_id="a" slot_id="1"/> yields a start
         * and an end event for the same element, so one info with area id a and slot 1 is added.
         */
        public static ArrayList<Infos.AreaListInfo> parse(String xmlstr){
            ArrayList<Infos.AreaListInfo> areaListInfos = new ArrayList<>();
            try {
                // Declared outside the loop so the object made at a start tag is still held when
                // its end tag arrives on a later pass; it is null only before the first start tag,
                // which the end-tag check relies on.
                Infos.AreaListInfo info = null;
                // A fresh factory and parser for each call keep calls independent of each other,
                // and the input string is read entirely from memory.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                // The first event is START_DOCUMENT, which the switch skips; the loop advances
                // only through next() at its bottom, so a case that used continue would spin
                // forever on the same event.
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Replaced at every start tag, including tags of other names, so the
                            // info added at an end tag is the one from the latest start tag; a
                            // record's values must therefore sit in attributes of an element with
                            // no child elements.
                            info = new Infos.AreaListInfo();
                            if (xmlPullParser.getName().equals("AREALIST_RECORDS")) {
                                // Attributes are visited by index; names other than area_id and
                                // slot_id are ignored, and an absent one leaves the info's initial
                                // value untouched.
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);
                                    if (name.equals("area_id")) {
                                        info.setAreaId(value);
                                    } else if (name.equals("slot_id")) {
                                        // A non-numeric slot_id throws NumberFormatException,
                                        // which only the final Exception catch handles; parsing
                                        // stops there and the records already committed are
                                        // returned.
                                        info.setSlotId(Integer.parseInt(value));
                                    }
                                    // Each attribute's name and value go to the verbose log only
                                    // while debug logging is enabled.
                                    if(CommonUtils.isDebugLogEnabled()) {
                                        Log.v(TAG, "name:" + name + ",value:" + value);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // End tags of other names are ignored; info is non-null here whenever
                            // a start tag was seen earlier in the document.
                            if (xmlPullParser.getName().equals("AREALIST_RECORDS") && info != null) {
                                areaListInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    // Advancing here, after the switch, is what moves the loop forward; every case
                    // reaches it, and the loop ends once END_DOCUMENT comes back.
                    eventType = xmlPullParser.next();
                }
            }catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            } catch (Exception e) {
                // The broad catch turns any runtime failure into the same log entry, so bad input
                // does not throw out of this method.
                Log.e(TAG, "e = " + e);
            }
            return areaListInfos;
        }

    }


    /**
     * Same event loop as AreaListXMLParser, applied to COUNTRYLIST_RECORDS elements with
     * country_code kept as text and slot_id parsed as an int.
     */
    public static class CountryListXMLParser {
        private static final String TAG = "CountryListXMLParser";
        /**
         * Returns the countries in the order their end tags appear; input without any
         * COUNTRYLIST_RECORDS element gives an empty list rather than null.
         */
        public static ArrayList<Infos.CountryListInfo> parse(String xmlstr){
            ArrayList<Infos.CountryListInfo> countryListInfos = new ArrayList<>();
            try {
                Infos.CountryListInfo info = null;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // A new object for every start tag, whatever its name, so only the
                            // attributes of the element that opened last can reach the list.
                            info = new Infos.CountryListInfo();
                            if (xmlPullParser.getName().equals("COUNTRYLIST_RECORDS")) {
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);
                                    if (name.equals("country_code")) {
                                        info.setCountryCode(value);
                                    } else if (name.equals("slot_id")) {
                                        // Integer.parseInt accepts an optional sign and decimal
                                        // digits only; a value like "1.0" or an empty string
                                        // raises NumberFormatException here.
                                        info.setSlotId(Integer.parseInt(value));
                                    }
                                    if (CommonUtils.isDebugLogEnabled()) {
                                        Log.v(TAG, "name:" + name + ",value:" + value);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Only the closing COUNTRYLIST_RECORDS tag commits a record, so if the
                            // document is cut off inside an element, the parser fails before that
                            // element is added.
                            if (xmlPullParser.getName().equals("COUNTRYLIST_RECORDS") && info != null) {
                                countryListInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            } catch (Exception e) {
                // The broad catch turns any runtime failure, including the NumberFormatException
                // above, into a log entry and a partial list.
                Log.e(TAG, "e = " + e);
            }
            return countryListInfos;
        }

    }

    /**
     * Reads SPECIAL_NAME_RECORDS elements, taking the SpecialName attribute as text and slot_id as
     * an int.
     */
    public static class SpecialNameXMLParser {
        private static final String TAG = "SpecialNameXMLParser";
        /**
         * Never returns null; records closed before a failure stay in the returned list.
         */
        public static ArrayList<Infos.SpecialNameInfo> parse(String xmlstr){
            ArrayList<Infos.SpecialNameInfo> specialNameInfos = new ArrayList<>();
            try {
                Infos.SpecialNameInfo info = null;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            info = new Infos.SpecialNameInfo();
                            if (xmlPullParser.getName().equals("SPECIAL_NAME_RECORDS")) {
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);
                                    // Names are compared case-sensitively with equals, so this key
                                    // must be spelled SpecialName exactly, unlike the lower-case
                                    // snake_case keys used elsewhere.
                                    if (name.equals("SpecialName")) {
                                        info.setSpecialName(value);
                                    } else if (name.equals("slot_id")) {
                                        info.setSlotId(Integer.parseInt(value));
                                    }
                                    if(CommonUtils.isDebugLogEnabled()) {
                                        Log.v(TAG, "name:" + name + ",value:" + value);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // As in the other list parsers, the record is committed at its end
                            // tag, using the object created at the most recent start tag.
                            if (xmlPullParser.getName().equals("SPECIAL_NAME_RECORDS") && info != null) {
                                specialNameInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "e = " + e);
            }
            return specialNameInfos;
        }

    }


    /**
     * Reads keyword records in two element forms: KEYWORD_RECORDS always, and KEYWORD_WT_RECORDS,
     * which may also carry a type, only while LazyLoadFeatureOption.getMmsSupportReconstruct()
     * returns true.
     */
    public static class KeywordXMLParser {
        private static final String TAG = "KeywordXMLParser";
        /**
         * Both element forms land in one list, in the order their end tags appear.
         */
        public static ArrayList<Infos.KeywordInfo> parse(String xmlstr){
            ArrayList<Infos.KeywordInfo> keywordInfos = new ArrayList<>();
            try {
                Infos.KeywordInfo info = null;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            info = new Infos.KeywordInfo();
                            // The tag name is read once and reused for both element checks.
                            String tagName = xmlPullParser.getName();
                            if (tagName.equals("KEYWORD_RECORDS")) {
                                parseAttributes(xmlPullParser, info, false);
                            } else if (tagName.equals("KEYWORD_WT_RECORDS") && LazyLoadFeatureOption.getMmsSupportReconstruct()) {
                                parseAttributes(xmlPullParser, info, true);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // The end tag repeats the feature check, so with the check false a
                            // KEYWORD_WT_RECORDS element is dropped entirely, while a
                            // KEYWORD_RECORDS element is kept either way.
                            if ((xmlPullParser.getName().equals("KEYWORD_RECORDS") ||
                                    (xmlPullParser.getName().equals("KEYWORD_WT_RECORDS") &&
                                            LazyLoadFeatureOption.getMmsSupportReconstruct()))
                                    && info != null) {
                                keywordInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "e = " + e);
            }
            return keywordInfos;
        }

        /**
         * Copies keyword and slot_id from the current start tag into info; isType also lets the
         * type attribute through, so a type on a plain KEYWORD_RECORDS element is ignored.
         * Example: keyword="x" type="2" with isType true sets the keyword to x and the type to 2;
         * with isType false only the keyword is set.
         */
        private static void parseAttributes(XmlPullParser xmlPullParser, Infos.KeywordInfo info, boolean isType) {
            int count = xmlPullParser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String name = xmlPullParser.getAttributeName(i);
                String value = xmlPullParser.getAttributeValue(i);
                if (name.equals("keyword")) {
                    info.setKeyword(value);
                } else if (name.equals("slot_id")) {
                    // A non-numeric slot_id or type throws NumberFormatException out to parse,
                    // whose broad catch logs it and returns the records gathered so far.
                    info.setSlotId(Integer.parseInt(value));
                } else if (isType && name.equals("type")) {
                    info.setType(Integer.parseInt(value));
                }
                if(CommonUtils.isDebugLogEnabled()) {
                    Log.v(TAG, "name:" + name + ",value:" + value);
                }
            }
        }
    }

    /**
     * Reads STATION_RECORDS elements into PseudoBaseStationInfo objects, parsing cell_id, count
     * and is_read as ints, date as a long and latitude and longitude as doubles, with station_name
     * and address kept as text.
     */
    public static class BaseStationListXMLParser {
        private static final String TAG = "BaseStationListXMLParser";
        /**
         * Unlike the parsers above, this one logs no attribute values even with debug logging on.
         */
        public static ArrayList<Infos.PseudoBaseStationInfo> parse(String xmlstr){
            ArrayList<Infos.PseudoBaseStationInfo> baseStationInfos = new ArrayList<>();
            try {
                Infos.PseudoBaseStationInfo info = null;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Each start tag replaces the current object, so the attributes of a
                            // STATION_RECORDS element are kept only if no other element starts
                            // before its end tag.
                            info = new Infos.PseudoBaseStationInfo();
                            if (xmlPullParser.getName().equals("STATION_RECORDS")) {
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);
                                    if (name.equals("cell_id")) {
                                        info.setCellID(Integer.parseInt(value));
                                    } else if(name.equals("station_name")){
                                        info.setStationName(value);
                                    } else if(name.equals("address")){
                                        info.setAddress(value);
                                    } else if(name.equals("date")){
                                        // date is read with Long.parseLong, so it must be a whole
                                        // decimal number; a value with a fraction fails.
                                        info.setDate(Long.parseLong(value));
                                    }  else if(name.equals("is_read")){
                                        // The is_read attribute is stored through setReadCount as
                                        // an int.
                                        info.setReadCount(Integer.parseInt(value));
                                    } else if(name.equals("count")){
                                        info.setCount(Integer.parseInt(value));
                                    } else if(name.equals("latitude")){
                                        // Double.parseDouble accepts forms like "12.5" or "-3e2"
                                        // and trims surrounding whitespace, which Integer.parseInt
                                        // does not.
                                        info.setLatitude(Double.parseDouble(value));
                                    } else if(name.equals("longitude")){
                                        info.setLongitude(Double.parseDouble(value));
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xmlPullParser.getName().equals("STATION_RECORDS") && info != null) {
                                baseStationInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            }
            return baseStationInfos;
        }

    }

    /**
     * Reads CALL_RECORD_CUSTOM_LIST_RECORDS elements into CallRecordCustomListInfo objects.
     */
    public static class CallRecordCustomListXmlParser {
        private static final String TAG = "CallRecordCustomListXmlParser";
        /**
         * Fills one CallRecordCustomListInfo per closed element, with _id, photo_id and contactID
         * parsed as longs and number and name kept as text; other attributes are skipped.
         */
        public static ArrayList<Infos.CallRecordCustomListInfo> parse(String xmlstr){
            ArrayList<Infos.CallRecordCustomListInfo> callRecordCustomListInfos = new ArrayList<>();
            try {
                Infos.CallRecordCustomListInfo info = null;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // A fresh object per start tag, as in the other parsers; each record's
                            // fields must be attributes of an element that has no children.
                            info = new Infos.CallRecordCustomListInfo();
                            if (xmlPullParser.getName().equals("CALL_RECORD_CUSTOM_LIST_RECORDS")) {
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);
                                    // The _id, photo_id and contactID values must be decimal
                                    // longs; Long.parseLong rejects empty strings and values
                                    // outside the long range.
                                    if (name.equals("_id")) {
                                        info.setId(Long.parseLong(value));
                                    } else if (name.equals("number")) {
                                        info.setNumber(value);
                                    } else if(name.equals("name")) {
                                        info.setName(value);
                                    } else if(name.equals("photo_id")){
                                        info.setPhotoId(Long.parseLong(value));
                                    } else if(name.equals("contactID")){
                                        info.setContactId(Long.parseLong(value));
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xmlPullParser.getName().equals("CALL_RECORD_CUSTOM_LIST_RECORDS") && info != null) {
                                callRecordCustomListInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            }
            return callRecordCustomListInfos;
        }

    }

    /**
     * Reads WHITELIST_RECORDS elements into WhiteListInfo objects, covering the same identity
     * attributes as the call record parser plus block_type, list_type, note and function_type.
     */
    public static class WhitelistXmlParser {
        private static final String TAG = "WhiteListXmlParser";
        /**
         * Returns an empty list when no WHITELIST_RECORDS element closes before the end of input
         * or before a parse failure.
         */
        public static ArrayList<Infos.WhiteListInfo> parse(String xmlstr){
            ArrayList<Infos.WhiteListInfo> whiteListInfos = new ArrayList<>();
            try {
                Infos.WhiteListInfo info = null;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            info = new Infos.WhiteListInfo();
                            if (xmlPullParser.getName().equals("WHITELIST_RECORDS")) {
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);
                                    if (name.equals("_id")) {
                                        info.setId(Long.parseLong(value));
                                    } else if (name.equals("number")) {
                                        info.setNumber(value);
                                    } else if(name.equals("name")) {
                                        info.setName(value);
                                    } else if (name.equals("block_type")) {
                                        // block_type, list_type and function_type are ints while
                                        // _id, photo_id and contactID are longs, so a value like
                                        // "3000000000" works for _id but fails with
                                        // NumberFormatException for block_type.
                                        info.setBlockType(Integer.parseInt(value));
                                    } else if(name.equals("list_type")){
                                        info.setListType(Integer.parseInt(value));
                                    } else if(name.equals("photo_id")){
                                        info.setPhotoId(Long.parseLong(value));
                                    } else if(name.equals("contactID")){
                                        info.setContactId(Long.parseLong(value));
                                    } else if("note".equals(name)) {
                                        info.setNote(value);
                                    }else if("function_type".equals(name)){
                                        info.setFunctionType(Integer.parseInt(value));
                                    }
                                    // The debug dump covers every attribute of the element,
                                    // including names no branch matched.
                                    if(CommonUtils.isDebugLogEnabled()) {
                                        Log.v(TAG, "name:" + name + ",value:" + value);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xmlPullParser.getName().equals("WHITELIST_RECORDS") && info != null) {
                                whiteListInfos.add(info);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            }
            return whiteListInfos;
        }

    }


    /**
     * Reads one SETTINGS_DATA element into a single SettingsDataInfo instead of a list; each known
     * attribute sets one field and unknown names are ignored.
     */
    public static class SettingsDataXMLParser {
        private static final String TAG = "SettingsDataXMLParser";

        /**
         * Returns null for input with no start tag. Otherwise it returns the object made at the
         * last start tag reached, so SETTINGS_DATA must be the last element opened in the
         * document; a later start tag of any name replaces the filled object with an empty one.
         */
        public static Infos.SettingsDataInfo parse(String xmlstr){
            // Held outside the try so a partly filled object can still be returned after a caught
            // error.
            Infos.SettingsDataInfo info = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlstr));
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // No end-tag step commits this object, so this replacement is the only
                            // point where earlier values are dropped.
                            info = new Infos.SettingsDataInfo();
                            if (xmlPullParser.getName().equals("SETTINGS_DATA")) {
                                int count = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    String name = xmlPullParser.getAttributeName(i);
                                    String value = xmlPullParser.getAttributeValue(i);

                                    // Each case writes its own field, and only the category
                                    // threshold cases read another field, so the order of cases in
                                    // the switch does not matter; the order of attributes in the
                                    // element, visited by index i, does.
                                    switch (name) {
                                        case "not_intercept_repeat_call":
                                            // Most integer keys go through
                                            // SyncSourceSetting.parseIntOrDefault with a fallback
                                            // chosen per key, 0 here; a key absent from the
                                            // element leaves the field as SettingsDataInfo set it.
                                            info.mNotInterceptRepeatCall = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "not_intercept_credible_strangers":
                                            // This key falls back to 3, as does
                                            // oplus_customize_sim2_use_sim1_rules; fallbacks
                                            // differ per key, so a copied case must carry its own
                                            // fallback.
                                            info.mNotInterceptCredibleStrangers = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            3);
                                            break;
                                        case "auto_open_and_close":
                                            info.mAutoOpenAndClose = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "harass_intercept_attribution":
                                            // These five harass_intercept_* integer keys all use
                                            // -1 as their fallback.
                                            info.mInterceptAttribution = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            -1);
                                            break;
                                        case "harass_intercept_marked_number":
                                            info.mInterceptMarkedNumber = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            -1);
                                            break;
                                        case "harass_intercept_special_name_number":
                                            info.mInterceptSpecialNameNumber = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            -1);
                                            break;
                                        case "harass_intercept_call_foreign_number_key":
                                            info.mInterceptForeignNumber = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            -1);
                                            break;
                                        case "harass_not_intercept_call_foreign_roaming_number":
                                            info.mNotInterceptForeignRoamingNumber = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            -1);
                                            break;
                                        case "harass_intercept_call_forwarding_number":
                                            info.mInterceptCallForwardingNumber = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            -1);
                                            break;
                                        // The four unblock-country keys, split by call or SMS and
                                        // by slot 0 or 1, are stored as raw attribute text with no
                                        // parsing or checking.
                                        case "harass_intercept_call_foreign_number_unblock_country_0":
                                            info.mInterceptCallForeignNumberUnblockCountrySlot0 = value;
                                            break;
                                        case "harass_intercept_call_foreign_number_unblock_country_1":
                                            info.mInterceptCallForeignNumberUnblockCountrySlot1 = value;
                                            break;
                                        case "harass_intercept_sms_foreign_number_unblock_country_0":
                                            info.mInterceptSmsForeignNumberUnblockCountrySlot0 = value;
                                            break;
                                        case "harass_intercept_sms_foreign_number_unblock_country_1":
                                            info.mInterceptSmsForeignNumberUnblockCountrySlot1 = value;
                                            break;
                                        case "oplus_customize_harass_intercept_all_incoming_calls":
                                            // The four oplus_customize intercept switches below
                                            // fall back to 0, unlike the -1 of the
                                            // harass_intercept keys above.
                                            info.mInterceptAllIncoming = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "oplus_customize_harass_intercept_all_strangers_calls":
                                            info.mInterceptAllStranger = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "oplus_customize_harass_intercept_ringing":
                                            info.mInterceptRingOne = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "oplus_customize_harass_intercept_unknown":
                                            info.mInterceptUnknown = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "oplus_customize_sim2_use_sim1_rules":
                                            info.mUseSim1Rules = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            3);
                                            break;
                                        case "national_anti_fraud_service_enabled":
                                            info.mNationAntiFraudStatus = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        // Category thresholds are limited by the overall threshold parsed so far
                                        case "oplus_customize_harass_intercept_mark_number_fraud_threshold":
                                            // Example: with the overall threshold already read as
                                            // 10, fraud_threshold="15" is passed on as
                                            // clampToRange(15, 0, 10), and a value for which
                                            // parseIntOrDefault hands back its fallback is passed
                                            // as clampToRange(0, 0, 10).
                                            info.mHarassInterceptMarkNumberFraud = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumber);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_harassment_threshold":
                                            info.mHarassInterceptMarkNumberHarassment = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumber);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_advertising_threshold":
                                            info.mHarassInterceptMarkNumberAdvertising = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumber);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_intermediary_threshold":
                                            info.mHarassInterceptMarkNumberIntermediary = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumber);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_threshold":
                                            // Its fallback of 1 also becomes the upper bound for
                                            // any slot 0 category threshold read after it; because
                                            // those cases read this field at the moment they run,
                                            // the attribute must come earlier in the element than
                                            // the category keys.
                                            info.mHarassInterceptMarkNumber = SyncSourceSetting.parseIntOrDefault(value, 1);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_threshold_1":
                                            // Slot 1 keeps its own overall threshold, with the
                                            // same fallback of 1; it bounds only the four
                                            // _threshold_1 category keys.
                                            info.mHarassInterceptMarkNumberSlot1 = SyncSourceSetting.parseIntOrDefault(value, 1);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_fraud_threshold_1":
                                            // Slot 1 category thresholds are bounded by
                                            // mHarassInterceptMarkNumberSlot1, never by the slot 0
                                            // threshold; for example threshold_1="4" read first
                                            // and fraud_threshold_1="9" gives clampToRange(9, 0,
                                            // 4).
                                            info.mHarassInterceptMarkNumberFraudSlot1 = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumberSlot1);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_harassment_threshold_1":
                                            info.mHarassInterceptMarkNumberHarassmentSlot1 = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumberSlot1);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_advertising_threshold_1":
                                            info.mHarassInterceptMarkNumberAdvertisingSlot1 = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumberSlot1);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1":
                                            info.mHarassInterceptMarkNumberIntermediarySlot1 = InterceptSettingsHelper
                                                    .clampToRange(SyncSourceSetting
                                                                    .parseIntOrDefault(value,
                                                                            0),
                                                            0,
                                                            info.mHarassInterceptMarkNumberSlot1);
                                            break;
                                        // The four *_new keys fall back to 5 and fill fields
                                        // separate from the unsuffixed keys below, which fall back
                                        // to 3 for fraud and 0 for the other three.
                                        case "oplus_customize_harass_intercept_mark_number_fraud_new":
                                            info.mHarassInterceptMarkNumberFraudKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            5);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_harassment_new":
                                            info.mHarassInterceptMarkNumberHarassmentKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            5);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_advertising_new":
                                            info.mHarassInterceptMarkNumberAdvertisingKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            5);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_intermediary_new":
                                            info.mHarassInterceptMarkNumberIntermediaryKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            5);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_fraud":
                                            info.mHarassInterceptMarkFraudKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            3);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_harassment":
                                            info.mHarassInterceptMarkHarassmentKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_advertising":
                                            info.mHarassInterceptMarkAdvertisingKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "oplus_customize_harass_intercept_mark_number_intermediary":
                                            info.mHarassInterceptMarkIntermediaryKey = SyncSourceSetting
                                                    .parseIntOrDefault(value,
                                                            0);
                                            break;
                                        case "blacklist_cloud_sync":
                                            // blacklist_cloud_sync is copied as raw text, like the
                                            // unblock-country keys.
                                            info.mAccountSync = value;
                                            break;
                                        case "oplus_customize_intercept_incoming_mark_info":
                                            // Stored as a boolean that is true only for exactly 1:
                                            // "1" gives true, while "0" or "2" gives false, as
                                            // does any value for which parseIntOrDefault returns
                                            // its fallback 0.
                                            info.mInterceptMarkInfoEnable = SyncSourceSetting.parseIntOrDefault(value, 0) == 1;
                                            break;
                                        case "pref_key_information_anti_harassment":
                                            // Same rule as the mark-info key: only a parsed 1 sets
                                            // mInterceptSMSEnable to true.
                                            info.mInterceptSMSEnable = SyncSourceSetting.parseIntOrDefault(value, 0) == 1;
                                            break;
                                        case "oplus_customize_comm_phone_intercept_notify":
                                            // A single options integer with fallback 0, while the
                                            // four per-slot notification keys below fall back to
                                            // 1.
                                            info.mInterceptNotificationOptions = SyncSourceSetting.parseIntOrDefault(value, 0);
                                            break;
                                        case "oplus_customize_comm_phone_intercept_notify_call_slot_0":
                                            info.mInterceptNotificationOptionsCall_0 = SyncSourceSetting.parseIntOrDefault(value, 1);
                                            // Any of the four per-slot notification keys sets
                                            // isNewInterceptNotification, and nothing in this
                                            // method resets it, so one such attribute is enough to
                                            // turn it on.
                                            info.isNewInterceptNotification = true;
                                            break;
                                        case "oplus_customize_comm_phone_intercept_notify_call_slot_1":
                                            info.mInterceptNotificationOptionsCall_1 = SyncSourceSetting.parseIntOrDefault(value, 1);
                                            info.isNewInterceptNotification = true;
                                            break;
                                        case "oplus_customize_comm_phone_intercept_notify_sms_slot_0":
                                            info.mInterceptNotificationOptionsSMS_0 = SyncSourceSetting.parseIntOrDefault(value, 1);
                                            info.isNewInterceptNotification = true;
                                            break;
                                        case "oplus_customize_comm_phone_intercept_notify_sms_slot_1":
                                            info.mInterceptNotificationOptionsSMS_1 = SyncSourceSetting.parseIntOrDefault(value, 1);
                                            info.isNewInterceptNotification = true;
                                            break;
                                        case "open_start_hour_0":
                                            // Schedule values are kept per slot: start hours fall
                                            // back to 23, end hours to 8 and minutes to 0, and no
                                            // range check is applied here.
                                            info.mOpenStartHourSlot0 = SyncSourceSetting.parseIntOrDefault(value, 23);
                                            break;
                                        case "open_start_hour_1":
                                            info.mOpenStartHourSlot1 = SyncSourceSetting.parseIntOrDefault(value, 23);
                                            break;
                                        case "open_end_hour_0":
                                            info.mOpenEndHourSlot0 = SyncSourceSetting.parseIntOrDefault(value, 8);
                                            break;
                                        case "open_end_hour_1":
                                            info.mOpenEndHourSlot1 = SyncSourceSetting.parseIntOrDefault(value, 8);
                                            break;
                                        case "open_start_minute_0":
                                            info.mOpenStartMinuteSlot0 = SyncSourceSetting.parseIntOrDefault(value, 0);
                                            break;
                                        case "open_start_minute_1":
                                            info.mOpenStartMinuteSlot1 = SyncSourceSetting.parseIntOrDefault(value, 0);
                                            break;
                                        case "open_end_minute_0":
                                            info.mOpenEndMinuteSlot0 = SyncSourceSetting.parseIntOrDefault(value, 0);
                                            break;
                                        case "open_end_minute_1":
                                            info.mOpenEndMinuteSlot1 = SyncSourceSetting.parseIntOrDefault(value, 0);
                                            break;
                                        case "open_days_0":
                                            // open_days falls back to 65 for both slots and is
                                            // stored as parsed, with no range check here.
                                            info.mOpenDaysSlot0 = SyncSourceSetting.parseIntOrDefault(value, 65);
                                            break;
                                        case "open_days_1":
                                            info.mOpenDaysSlot1 = SyncSourceSetting.parseIntOrDefault(value, 65);
                                            break;
                                        // Unrecognised attribute names fall here, so extra
                                        // attributes in the element leave the result unchanged.
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        // End tags need no action because the single result object is kept in
                        // place, not collected.
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "e = " + e);
            } catch (IOException e) {
                Log.e(TAG, "e = " + e);
            }
            // May be null, so callers must check it before reading fields.
            return info;
        }
    }
}
