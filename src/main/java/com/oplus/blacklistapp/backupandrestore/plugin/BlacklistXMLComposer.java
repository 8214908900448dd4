/*
 * Builds the backup XML as text in memory: one root Blacklist element that holds one
 * BLACKLIST_RECORDS element for each accepted entry. The serializer and StringWriter are instance
 * state shared by all four methods, so the calls must run in order. startCompose creates both
 * objects and opens the document, addOneBlacklistLog runs once per entry, endCompose closes the
 * root and the document, and getXmlInfo returns the text. Each step logs its failures and returns
 * false instead of throwing.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

import android.util.Log;
import android.util.Xml;

import com.oplus.blacklistapp.backupandrestore.plugin.BlacklistInfo.BlacklistXml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class BlacklistXMLComposer {
    private final static String TAG = "Blacklist";

    private XmlSerializer mSerializer = null;
    private StringWriter mStringWriter = null;

    /**
     * Writes the entry as one empty element whose fields are all attributes, with numbers in
     * decimal; returns true only when the element was written.
     */
    public boolean addOneBlacklistLog(BlacklistInfo blacklist) {

        boolean result = false;

        try {
            // Only list types 1 and 3 are written. For any other type, such as 2, the serializer
            // is not touched and the method returns false.
            if (blacklist.getListType() == 1 || blacklist.getListType() == 3) {
                mSerializer.startTag("",
                        BlacklistXml.BLACKLIST_RECORD);
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_ID, Long.toString(blacklist.getId()));
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_NAME, blacklist.getName());
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_NUMBER, blacklist.getNumber());
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_BLOCK_TYPE,
                        Integer.toString(blacklist.getBlockType()));
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_PHOTOID, Long.toString(blacklist.getPhotoId()));
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_CONTACTID, Long.toString(blacklist.getContactId()));
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_LISTTYPE,
                        Integer.toString(blacklist.getListType()));
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_NOTE,
                        blacklist.getNote());
                mSerializer.attribute("",
                        BlacklistXml.BLACKLIST_FUNCTION_TYPE,
                        Integer.toString(blacklist.getFunctionType()));
                mSerializer.endTag("",
                        BlacklistXml.BLACKLIST_RECORD);
                result = true;
            }
        } catch (IllegalArgumentException e) {
            // Each caught error leaves result false, so callers see a failure without an
            // exception.
            Log.e(TAG, "e = " + e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "e = " + e);
        } catch (IOException e) {
            Log.e(TAG, "e = " + e);
        }
        return result;
    }

    public boolean endCompose() {

        boolean result = false;
        try {
            // Closes the root element that startCompose opened; the name must match the one passed
            // there.
            mSerializer.endTag("", "Blacklist");
            mSerializer.endDocument();
            result = true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "e = " + e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "e = " + e);
        } catch (IOException e) {
            Log.e(TAG, "e = " + e);
        }
        return result;
    }

    /**
     * Returns null before startCompose. The text is only complete after endCompose, because
     * endDocument finishes the serializer's output.
     */
    public String getXmlInfo(){
        if (mStringWriter != null) {
            return mStringWriter.toString();
        }
        return null;
    }

    public boolean startCompose() {

        boolean result = false;

        // Each call replaces the serializer and writer, so any earlier output is dropped.
        mSerializer = Xml.newSerializer();
        mStringWriter = new StringWriter();
        try {
            mSerializer.setOutput(mStringWriter);
            mSerializer.startDocument(null, false);
            mSerializer.startTag("", "Blacklist");
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "e = " + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "e = " + e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "e = " + e);
        }
        return result;
    }

}
