/*
 * Reads XML in the composer's format back into a list of entries, in document order. It walks
 * pull-parser events: every start tag creates a fresh entry, a BLACKLIST_RECORDS start tag fills
 * that entry from its attributes, and the matching end tag appends it. Any exception stops the
 * walk, and the entries gathered so far are still returned. A bad document therefore yields a
 * partial or empty list rather than an error.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

import android.util.Log;

import com.oplus.blacklistapp.backupandrestore.plugin.BlacklistInfo.BlacklistXml;
import com.oplus.utils.CommonUtils;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlacklistXmlParser {
    private static final String TAG = "BlacklistXmlParser";

    public static ArrayList<BlacklistInfo> parse(String xmlInfo) {
        ArrayList<BlacklistInfo> blacklistInfos = new ArrayList<BlacklistInfo>();
        BlacklistInfo blacklistInfo = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null xmlInfo makes the StringReader constructor throw, and the catch below turns
            // that into an empty list.
            parser.setInput(new StringReader(xmlInfo));

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {


                switch (type) {
                    case XmlPullParser.START_TAG:

                        // A new entry is made for every start tag, the root Blacklist tag
                        // included. Only record tags give it attributes, and only record end tags
                        // add it to the list.
                        blacklistInfo = new BlacklistInfo();

                        String name = parser.getName();
                        if( name.equals(BlacklistXml.BLACKLIST_RECORD)) {

                            int count = parser.getAttributeCount();
                            // Attributes are matched by name, so their order does not matter.
                            // Unknown names are ignored and missing ones leave the default; a
                            // record with only number and name gets id 0 and list type 0.
                            for(int i = 0; i < count; i++) {

                                String attributeName = parser.getAttributeName(i);

                                String attributeValue = parser.getAttributeValue(i);

                                if( attributeName.equals(BlacklistXml.BLACKLIST_ID) ) {
                                    // A non-numeric id, type, photo or contact value throws
                                    // NumberFormatException, which ends the whole parse and drops
                                    // this record and every one after it.
                                    blacklistInfo.setId(Long.parseLong(attributeValue));
                                } else if( attributeName.equals(BlacklistXml.BLACKLIST_NUMBER) ) {
                                    blacklistInfo.setNumber(attributeValue);
                                } else if( attributeName.equals(BlacklistXml.BLACKLIST_NAME) ) {
                                    blacklistInfo.setName(attributeValue);
                                } else if( attributeName.equals(BlacklistXml.BLACKLIST_BLOCK_TYPE) ) {
                                    blacklistInfo.setBlockType(Integer.parseInt(attributeValue));
                                } else if( attributeName.equals(BlacklistXml.BLACKLIST_LISTTYPE) ) {
                                    blacklistInfo.setListType(Integer.parseInt(attributeValue));
                                } else if( attributeName.equals(BlacklistXml.BLACKLIST_PHOTOID) ) {
                                    blacklistInfo.setPhotoId(Long.parseLong(attributeValue));
                                } else if( attributeName.equals(BlacklistXml.BLACKLIST_CONTACTID) ) {
                                    blacklistInfo.setContactId(Long.parseLong(attributeValue));
                                } else if( BlacklistXml.BLACKLIST_NOTE.equals(attributeName) ) {
                                    blacklistInfo.setNote(attributeValue);
                                } else if( BlacklistXml.BLACKLIST_FUNCTION_TYPE.equals(attributeName) ) {
                                    blacklistInfo.setFunctionType(Integer.parseInt(attributeValue));
                                }

                                // Every attribute name and value is logged, but only when debug
                                // logging is on.
                                if(CommonUtils.isDebugLogEnabled()) {
                                    Log.v(TAG, "name:" + attributeName + ",value:" + attributeValue);
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // A record element has no children, so its end tag comes right after its
                        // own start tag, and the entry added is the one just filled.
                        if(parser.getName().equals(BlacklistXml.BLACKLIST_RECORD)) {
                            if (blacklistInfo != null) {
                                blacklistInfos.add(blacklistInfo);
                            }
                        }
                        break;
                }
                // Text and other event types fall through the switch and are skipped here.
                type = parser.next();
            }
        } catch (Exception e) {
            // Only logs; entries added before the failure stay in the returned list.
            Log.e(TAG, "e = " + e);
        }

        return blacklistInfos;
    }
}
