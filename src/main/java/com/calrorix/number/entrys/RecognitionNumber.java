/*
 * Carries one recognition result across binder calls. writeToParcel writes number, name, tag and
 * type in that order, and the Parcel constructor reads them back in the same order, which Java's
 * left-to-right argument evaluation guarantees. A new field must go at the same place on both
 * sides.
 */
package com.calrorix.number.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 号码识别结果: the number with the name, tag and type that the recognition service knows for it.
 */
public class RecognitionNumber implements Parcelable {
    public String number;
    public String name;
    public String tag;
    public int type;

    public RecognitionNumber(String number, String name, String tag, int type) {
        this.number = number;
        this.name = name;
        this.tag = tag;
        this.type = type;
    }

    protected RecognitionNumber(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<RecognitionNumber> CREATOR = new Creator<RecognitionNumber>() {
        @Override
        public RecognitionNumber createFromParcel(Parcel in) {
            return new RecognitionNumber(in);
        }

        @Override
        public RecognitionNumber[] newArray(int size) {
            return new RecognitionNumber[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeInt(type);
    }
}
