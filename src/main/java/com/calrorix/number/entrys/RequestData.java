/*
 * Holds the parameters of one number request as public fields and carries them between processes
 * as an Android Parcelable. Values can be set directly, through the static setters, or through
 * Builder, whose build creates an instance and copies every Builder field in through those
 * setters. writeToParcel and the Parcel constructor write and read the thirteen fields in one
 * fixed order, so the two must always change together. toString builds a one-line dump of all
 * fields for logs.
 */
package com.calrorix.number.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.StringJoiner;

import logging.NumberMasker;

/**
 * 请求数据实体类
 * 封装号码服务请求的参数
 */
public class RequestData implements Parcelable {

    /**
     * 电话号码
     */
    public String number;
    
    /**
     * 数据类型
     */
    public int dataType;
    
    /**
     * 操作类型
     */
    public int operationType;
    
    /**
     * 通话时长
     */
    public int duration;
    
    /**
     * 短信内容
     */
    public String msgBody;
    
    /**
     * 是否允许网络访问
     */
    public boolean netAccessable;
    
    /**
     * 超时时间
     */
    public long timeout;
    
    /**
     * 响铃时间
     */
    public int ringTime;
    
    /**
     * 录音时间
     */
    public long recordTime;
    
    /**
     * SIM卡槽ID
     */
    public int slotId;
    
    /**
     * 店铺ID
     */
    public String shopId;
    
    /**
     * 菜单最后时间
     */
    public long menuLastTime;
    
    /**
     * 场景类型
     */
    public int sceneType;

    /**
     * 空构造函数
     */
    public RequestData() {
    }

    // ==================== 静态设置方法 ====================

    /**
     * 设置号码
     * @param data 目标实例
     * @param number 电话号码
     */
    public static void setNumber(RequestData data, String number) {
        // Each static setter writes one field of the given instance and returns nothing; data must
        // not be null, or the assignment throws NullPointerException.
        data.number = number;
    }

    /**
     * 设置数据类型
     * @param data 目标实例
     * @param dataType 数据类型
     */
    public static void setDataType(RequestData data, int dataType) {
        data.dataType = dataType;
    }

    /**
     * 设置操作类型
     * @param data 目标实例
     * @param operationType 操作类型
     */
    public static void setOperationType(RequestData data, int operationType) {
        data.operationType = operationType;
    }

    /**
     * 设置通话时长
     * @param data 目标实例
     * @param duration 通话时长
     */
    public static void setDuration(RequestData data, int duration) {
        data.duration = duration;
    }

    /**
     * 设置短信内容
     * @param data 目标实例
     * @param msgBody 短信内容
     */
    public static void setMsgBody(RequestData data, String msgBody) {
        data.msgBody = msgBody;
    }

    /**
     * 设置是否允许网络访问
     * @param data 目标实例
     * @param netAccessable 是否允许网络访问
     */
    public static void setNetAccessable(RequestData data, boolean netAccessable) {
        data.netAccessable = netAccessable;
    }

    /**
     * 设置超时时间
     * @param data 目标实例
     * @param timeout 超时时间
     */
    public static void setTimeout(RequestData data, long timeout) {
        data.timeout = timeout;
    }

    /**
     * 设置响铃时间
     * @param data 目标实例
     * @param ringTime 响铃时间
     */
    public static void setRingTime(RequestData data, int ringTime) {
        data.ringTime = ringTime;
    }

    /**
     * 设置录音时间
     * @param data 目标实例
     * @param recordTime 录音时间
     */
    public static void setRecordTime(RequestData data, long recordTime) {
        data.recordTime = recordTime;
    }

    /**
     * 设置SIM卡槽ID
     * @param data 目标实例
     * @param slotId SIM卡槽ID
     */
    public static void setSlotId(RequestData data, int slotId) {
        data.slotId = slotId;
    }

    /**
     * 设置店铺ID
     * @param data 目标实例
     * @param shopId 店铺ID
     */
    public static void setShopId(RequestData data, String shopId) {
        data.shopId = shopId;
    }

    /**
     * 设置菜单最后时间
     * @param data 目标实例
     * @param menuLastTime 菜单最后时间
     */
    public static void setMenuLastTime(RequestData data, long menuLastTime) {
        data.menuLastTime = menuLastTime;
    }

    /**
     * 设置场景类型
     * @param data 目标实例
     * @param sceneType 场景类型
     */
    public static void setSceneType(RequestData data, int sceneType) {
        data.sceneType = sceneType;
    }

    /**
     * RequestData构建器
     */
    public static class Builder {
        /**
         * Builder fields start at Java defaults (null, 0, false). Only six of them have chained
         * setters, so duration, ringTime, recordTime, slotId, shopId, menuLastTime and sceneType
         * reach build as those defaults unless the public field is assigned directly.
         */
        public String number;
        public int dataType;
        public int operationType;
        public int duration;
        public String msgBody;
        public boolean netAccessable;
        public long timeout;
        public int ringTime;
        public long recordTime;
        public int slotId;
        public String shopId;
        public long menuLastTime;
        public int sceneType;

        /**
         * Each setter returns this so calls can be chained, for example new
         * Builder().setNumber(n).setTimeout(t).build().
         */
        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setDataType(int dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setOperationType(int operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder setMsgBody(String msgBody) {
            this.msgBody = msgBody;
            return this;
        }

        public Builder setNetAccessable(boolean netAccessable) {
            this.netAccessable = netAccessable;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public RequestData build() {
            // A new RequestData is made on every call, so one Builder can produce several
            // independent instances, and later changes to the Builder leave instances already
            // built untouched.
            RequestData requestData = new RequestData();
            RequestData.setNumber(requestData, number);
            RequestData.setDataType(requestData, dataType);
            RequestData.setOperationType(requestData, operationType);
            RequestData.setDuration(requestData, duration);
            RequestData.setMsgBody(requestData, msgBody);
            RequestData.setNetAccessable(requestData, netAccessable);
            RequestData.setTimeout(requestData, timeout);
            RequestData.setRingTime(requestData, ringTime);
            RequestData.setRecordTime(requestData, recordTime);
            RequestData.setSlotId(requestData, slotId);
            RequestData.setShopId(requestData, shopId);
            RequestData.setMenuLastTime(requestData, menuLastTime);
            RequestData.setSceneType(requestData, sceneType);
            return requestData;
        }
    }

    @Override
    public String toString() {
        // StringJoiner puts ", " between entries and wraps them as RequestData[...]. number passes
        // through NumberMasker.mask, while msgBody and shopId are printed as they are, and a null
        // String field prints as null inside the quotes.
        return new StringJoiner(", ", RequestData.class.getSimpleName() + "[", "]")
                .add("mNumber='" + NumberMasker.mask(number) + "'")
                .add("mDataType=" + dataType)
                .add("mOperationType=" + operationType)
                .add("mDuration=" + duration)
                .add("mMsgBody='" + msgBody + "'")
                .add("mNetAccessable=" + netAccessable)
                .add("mTimeout=" + timeout)
                .add("mRingTime=" + ringTime)
                .add("mRecordTime=" + recordTime)
                .add("mSlotId=" + slotId)
                .add("mShopId='" + shopId + "'")
                .add("mMenuLastTime=" + menuLastTime)
                .add("mSceneType=" + sceneType)
                .toString();
    }

    // ==================== Parcelable实现 ====================

    public RequestData(Parcel in) {
        // Reads must follow writeToParcel's exact order and types: String, three ints, String,
        // byte, long, int, long, int, String, long, int. A single shifted read makes every later
        // field pick up the wrong bytes.
        number = in.readString();
        dataType = in.readInt();
        operationType = in.readInt();
        duration = in.readInt();
        msgBody = in.readString();
        // The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        netAccessable = in.readByte() != 0;
        timeout = in.readLong();
        ringTime = in.readInt();
        recordTime = in.readLong();
        slotId = in.readInt();
        shopId = in.readString();
        menuLastTime = in.readLong();
        sceneType = in.readInt();
    }

    /**
     * Android's Parcel code looks up this static CREATOR field to rebuild instances.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Creator<RequestData> CREATOR = new Creator<RequestData>() {
        @Override
        public RequestData createFromParcel(Parcel in) {
            return new RequestData(in);
        }

        @Override
        public RequestData[] newArray(int size) {
            return new RequestData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not consulted, so the same bytes are written whether the caller passes 0 or the
        // return-value flag 1.
        dest.writeString(number);
        dest.writeInt(dataType);
        dest.writeInt(operationType);
        dest.writeInt(duration);
        dest.writeString(msgBody);
        dest.writeByte((byte) (netAccessable ? 1 : 0));
        dest.writeLong(timeout);
        dest.writeInt(ringTime);
        dest.writeLong(recordTime);
        dest.writeInt(slotId);
        dest.writeString(shopId);
        dest.writeLong(menuLastTime);
        dest.writeInt(sceneType);
    }
}
