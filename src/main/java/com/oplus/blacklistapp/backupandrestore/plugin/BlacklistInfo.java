/*
 * Holds one blacklist entry as a plain mutable record. The composer reads these records when it
 * writes XML, and the parser fills them from XML attributes. The nested constant class names the
 * record element and its attributes for both sides, so changing a constant there changes the
 * format for writing and reading together. The string getters turn null into an empty string, so
 * the composer never hands a null attribute value to the serializer.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

public class BlacklistInfo {

    private long mId;
    private String mName;
    private int mBlockType;
    private String mNumber;
    private int mListType;
    private long mPhotoId;
    private String mNote;
    private long mContactId;
    /**
     * Starts at 0, so a record parsed from XML without a function_type attribute keeps 0.
     */
    private int mFunctionType = 0;

    public static class BlacklistXml {
        public static final String FILE_NAME = "blacklist_backup.xml";
        /**
         * Element name for one record; the composer nests these records inside a root element
         * named Blacklist, which is not among these constants.
         */
        public static final String BLACKLIST_RECORD = "BLACKLIST_RECORDS";
        public static final String BLACKLIST_ID = "_id";
        public static final String BLACKLIST_NUMBER = "number";
        public static final String BLACKLIST_NAME = "name";
        public static final String BLACKLIST_BLOCK_TYPE = "block_type";
        public static final String BLACKLIST_LISTTYPE = "list_type";
        public static final String BLACKLIST_PHOTOID = "photo_id";
        public static final String BLACKLIST_NOTE = "note";
        public static final String BLACKLIST_CONTACTID = "contactID";
        public static final String BLACKLIST_FUNCTION_TYPE = "function_type";
    }

    public int getBlockType() {
        return mBlockType;
    }

    public long getContactId() {
        return mContactId;
    }

    public int getFunctionType() {
        return mFunctionType;
    }

    public long getId() {
        return mId;
    }

    public int getListType() {
        return mListType;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getNote() {
        return mNote == null ? "" : mNote;
    }

    public String getNumber() {
        return mNumber == null ? "" : mNumber;
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    public void setBlockType(int blockType) {
        this.mBlockType = blockType;
    }

    public void setContactId(long contactID) {
        this.mContactId = contactID;
    }

    public void setFunctionType(int functionType) {
        mFunctionType = functionType;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setListType(int listType) {
        this.mListType = listType;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNote(String Note) {
        this.mNote = Note;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setPhotoId(long photoId) {
        this.mPhotoId = photoId;
    }

}
