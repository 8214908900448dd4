/*
 * Defines a Binder interface for a number service, plus the plumbing that carries its calls
 * between processes. A caller turns an IBinder into an INumberService with Stub.asInterface and
 * gets either the same-process Stub or a Proxy. The Proxy writes the arguments into a Parcel,
 * sends it with the method's Transactions code and reads the reply. On the service side,
 * Stub.onTransact reads the arguments in the same order, calls the abstract method, and writes a
 * no-exception header followed by the result. ParcelHelper fixes the null-flag layout for
 * Parcelable values and lists, and Default answers every method locally with a fixed value.
 */
package com.calrorix.number.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;

import java.util.List;

/**
 * 号码服务的远程接口
 */
public interface INumberService extends IInterface {

    /**
     * 查询号码是否被屏蔽
     *
     * @param number 电话号码
     * @return true表示该号码被屏蔽，false表示未屏蔽
     */
    boolean isBlocked(String number);

    /**
     * 查询号码的归属地信息
     *
     * @param number 电话号码
     * @return 号码归属地
     */
    String getNumberLocation(String number);

    /**
     * 获取号码列表
     * 
     * @return 号码列表
     */
    List<String> getNumberList();

    /**
     * 上报号码信息
     *
     * @param number 电话号码
     * @param tag 标签
     * @param reportType 上报类型
     * @param eventType 事件类型
     */
    void reportNumber(String number, String tag, int reportType, int eventType);

    /**
     * 保存通话记录
     *
     * @param number 电话号码
     * @param duration 通话时长
     * @param type 通话类型
     * @param location 归属地
     * @param province 省份
     * @param timestamp 时间戳
     */
    void saveRecord(String number, String duration, String type, String location, String province, int timestamp);

    /**
     * 识别号码
     *
     * @param requestData 请求数据
     * @return 识别结果（可能为null）
     * @throws RemoteException 远程调用异常
     */
    RecognitionNumber recognizeNumberBlocking(RequestData requestData) throws RemoteException;

    /**
     * 识别号码（带回调）
     *
     * @param requestData 请求数据
     * @param callback 识别结果回调
     * @return 识别结果（可能为null）
     */
    RecognitionNumber recognizeNumberAsync(RequestData requestData, INumCallback callback);

    /**
     * 清除历史记录
     */
    void clearHistory();

    /**
     * 提交请求（带请求数据）
     * 
     * @param requestData 请求数据
     */
    void submitRequest(RequestData requestData);

    /**
     * 查询号码标签类型
     * 
     * @param number 电话号码
     * @return 号码标签类型
     */
    String getNumberTag(String number);

    /**
     * 过滤号码列表
     * 
     * @param numbers 号码列表
     * @param flags 过滤标志
     * @return 过滤后的号码列表
     */
    List<String> filterNumbers(List<String> numbers, long flags);

    /**
     * 识别号码（带详细请求数据）
     * 
     * @param requestData 请求数据
     * @return 识别结果（可能为null）
     */
    RecognitionNumber recognizeNumber(RequestData requestData);

    /**
     * 更新号码标签列表
     * 
     * @param number 电话号码
     * @param tags 标签列表
     */
    void updateTags(String number, List<String> tags);

    /**
     * 获取图片字节数组
     * 
     * @param imageId 图片ID
     * @return 图片的字节数组
     * @throws RemoteException 远程调用异常
     */
    byte[] getImageBytes(String imageId) throws RemoteException;

    /**
     * 保存号码信息
     * 
     * @param number 电话号码
     * @param name 名称
     * @param tag 标签
     * @param shopId 店铺ID
     * @param type 号码类型
     */
    void saveNumber(String number, String name, String tag, String shopId, int type);

    /**
     * 批量识别号码
     *
     * @param requests 请求数据列表
     * @param callback 识别结果回调
     * @throws RemoteException 远程调用异常
     */
    void batchRecognize(List<RequestData> requests, INumListCallback callback) throws RemoteException;

    /**
     * 上报通话信息
     *
     * @param number 电话号码
     * @param tag 标签
     * @param prompt 提示内容
     * @param shopId 店铺ID
     * @param type 通话类型
     */
    void reportCall(String number, String tag, int prompt, int shopId, int type);

    /**
     * 识别号码（回调接口）
     * 
     * @param requestData 请求数据
     * @param callback 识别结果回调
     */
    void recognizeAsync(RequestData requestData, INumCallback callback);

    /**
     * 识别号码（带额外参数和回调）
     * 
     * @param requestData 请求数据
     * @param extras 额外参数
     * @param callback 识别结果回调
     * @return 识别结果（可能为null）
     */
    RecognitionNumber recognizeWithExtras(RequestData requestData, Bundle extras, INumCallback callback);

    /**
     * 获取服务状态
     * 
     * @return 状态信息
     */
    Bundle getStatus();

    /**
     * Binder服务端存根
     */
    abstract class Stub extends Binder implements INumberService {

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets asInterface
         * find it through queryLocalInterface when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INumberService interface,
         * generating a proxy if needed.
         */
        public static INumberService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in this process that attached
            // an interface under DESCRIPTOR, and calls then go straight to that object without any
            // parceling. A remote binder gives null here and is wrapped in a Proxy.
            IInterface query = obj.queryLocalInterface(DESCRIPTOR);
            if (query != null && query instanceof INumberService) {
                return (INumberService) query;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For method codes, the token the caller wrote with writeInterfaceToken is checked
            // first, and enforceInterface throws SecurityException if it differs from DESCRIPTOR.
            // Framework codes such as INTERFACE_TRANSACTION lie outside this range and skip the
            // check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION asks only for the descriptor, which is answered without
            // calling any service method.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Every case reads its arguments in the order the caller wrote them. It also writes
            // writeNoException before any result, because the Proxy calls readException before it
            // reads a value.
            switch (code) {
                case Transactions.isBlocked: {
                    // The boolean goes back as an int, 1 for true and 0 for false.
                    int result = isBlocked(data.readString()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case Transactions.getNumberLocation: {
                    String result = getNumberLocation(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case Transactions.getNumberList: {
                    List<String> result = getNumberList();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    break;
                }
                case Transactions.reportNumber:
                    // Java evaluates arguments left to right, so the reads happen in parameter
                    // order: number, tag, reportType, eventType.
                    reportNumber(data.readString(), data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case Transactions.saveRecord:
                    saveRecord(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case Transactions.recognizeNumberBlocking: {
                    // The request arrives as a presence flag plus fields, and a 0 flag passes null
                    // to the method. The result is written with flags value 1,
                    // PARCELABLE_WRITE_RETURN_VALUE. A null result becomes a single 0 flag, which
                    // the Proxy reads back as null.
                    RecognitionNumber result = recognizeNumberBlocking(
                            (RequestData) ParcelHelper.readParcelable(data, RequestData.CREATOR));
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, result, 1);
                    break;
                }
                case Transactions.recognizeNumberAsync: {
                    // The callback arrives as a raw binder and is converted to an INumCallback
                    // before the call. The return value is parceled the same way as in the
                    // blocking case.
                    RecognitionNumber result = recognizeNumberAsync(
                            (RequestData) ParcelHelper.readParcelable(data, RequestData.CREATOR),
                            INumCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, result, 1);
                    break;
                }
                case Transactions.clearHistory:
                    clearHistory();
                    reply.writeNoException();
                    break;
                case Transactions.submitRequest:
                    submitRequest((RequestData) ParcelHelper.readParcelable(data, RequestData.CREATOR));
                    reply.writeNoException();
                    break;
                case Transactions.getNumberTag: {
                    String result = getNumberTag(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case Transactions.filterNumbers: {
                    // createStringArrayList must run before readLong because the list is the first
                    // argument in the data parcel.
                    List<String> result = filterNumbers(data.createStringArrayList(), data.readLong());
                    reply.writeNoException();
                    reply.writeStringList(result);
                    break;
                }
                case Transactions.recognizeNumber: {
                    RecognitionNumber result = recognizeNumber(
                            (RequestData) ParcelHelper.readParcelable(data, RequestData.CREATOR));
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, result, 1);
                    break;
                }
                case Transactions.updateTags:
                    updateTags(data.readString(), data.createStringArrayList());
                    reply.writeNoException();
                    break;
                case Transactions.getImageBytes: {
                    // writeByteArray records the length before the bytes, or -1 for a null array,
                    // which createByteArray on the Proxy side turns back into null.
                    byte[] result = getImageBytes(data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    break;
                }
                case Transactions.saveNumber:
                    saveNumber(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    break;
                case Transactions.batchRecognize:
                    // createTypedArrayList reads a size, where -1 means null, and then a presence
                    // int followed by the fields for each element. That is the layout
                    // writeNullableParcelableList produces in the Proxy's batchRecognize.
                    batchRecognize(data.createTypedArrayList(RequestData.CREATOR),
                            INumListCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case Transactions.reportCall:
                    reportCall(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case Transactions.recognizeAsync:
                    recognizeAsync((RequestData) ParcelHelper.readParcelable(data, RequestData.CREATOR),
                            INumCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case Transactions.recognizeWithExtras: {
                    // Arguments are read as request, then extras, then callback, so a caller must
                    // write them in that order, with the same null flags for the first two.
                    RecognitionNumber result = recognizeWithExtras(
                            (RequestData) ParcelHelper.readParcelable(data, RequestData.CREATOR),
                            (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR),
                            INumCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, result, 1);
                    break;
                }
                case Transactions.getStatus: {
                    Bundle result = getStatus();
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, result, 1);
                    break;
                }
                default:
                    // Unrecognized codes go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            // Returning true tells the Binder framework that the code was handled and the reply is
            // complete.
            return true;
        }

        /**
         * Both ends must use the identical string: the Proxy writes it as the interface token, and
         * both onTransact and asInterface compare against it.
         */
        protected static final String DESCRIPTOR = "com.calrorix.number.service.INumberService";

        /**
         * 客户端代理，通过Binder调用远程服务
         */
        public static class Proxy implements INumberService {

            /** 远程Binder */
            public IBinder remote;

            public Proxy(IBinder remote) {
                // remote is the binder passed to asInterface and the target of every transact call
                // below.
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public RecognitionNumber recognizeNumberBlocking(RequestData requestData) throws RemoteException {
                // Parcels come from a shared pool and are recycled in the finally block, which
                // runs even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                RecognitionNumber _result;
                try {
                    // The interface token must be written first, because onTransact checks it with
                    // enforceInterface before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 写入方法参数requestData
                    ParcelHelper.writeParcelable(_data, requestData, 0);

                    // Flags 0 make a synchronous call, so transact returns only after the
                    // service's onTransact has filled _reply.
                    remote.transact(Transactions.recognizeNumberBlocking, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply.
                    // Otherwise it consumes the no-exception header, so the next read lands on the
                    // result.
                    _reply.readException();
                    // 读取方法返回值result
                    _result = (RecognitionNumber) ParcelHelper.readParcelable(_reply, RecognitionNumber.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getImageBytes(String url) throws RemoteException {
                byte[] _result;
                // Follows the same steps as recognizeNumberBlocking, but sends a plain String and
                // reads back a length-prefixed byte array, which is null when the service returned
                // null.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 写入方法参数url
                    _data.writeString(url);

                    remote.transact(Transactions.getImageBytes, _data, _reply, 0);
                    _reply.readException();
                    // 读取方法返回值
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void batchRecognize(List<RequestData> requestData, INumListCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 写入方法参数requestData
                    ParcelHelper.writeParcelableList(_data, requestData, 0);
                    // writeStrongInterface writes the callback's binder, or a null binder when
                    // callback is null. It must come after the list because the service reads the
                    // list first.
                    _data.writeStrongInterface(callback);

                    // batchRecognize returns void, so after readException nothing more is read
                    // from the reply.
                    remote.transact(Transactions.batchRecognize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // 此代理只实现了以上远程调用，其余方法不可用

            @Override
            public boolean isBlocked(String number) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getNumberLocation(String number) {
                throw new UnsupportedOperationException();
            }

            @Override
            public List<String> getNumberList() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void reportNumber(String number, String tag, int reportType, int eventType) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void saveRecord(String number, String duration, String type, String location, String province, int timestamp) {
                throw new UnsupportedOperationException();
            }

            @Override
            public RecognitionNumber recognizeNumberAsync(RequestData requestData, INumCallback callback) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void clearHistory() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void submitRequest(RequestData requestData) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getNumberTag(String number) {
                throw new UnsupportedOperationException();
            }

            @Override
            public List<String> filterNumbers(List<String> numbers, long flags) {
                throw new UnsupportedOperationException();
            }

            @Override
            public RecognitionNumber recognizeNumber(RequestData requestData) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void updateTags(String number, List<String> tags) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void saveNumber(String number, String name, String tag, String shopId, int type) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void reportCall(String number, String tag, int prompt, int shopId, int type) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void recognizeAsync(RequestData requestData, INumCallback callback) {
                throw new UnsupportedOperationException();
            }

            @Override
            public RecognitionNumber recognizeWithExtras(RequestData requestData, Bundle extras, INumCallback callback) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle getStatus() {
                throw new UnsupportedOperationException();
            }
        }
    }

    static class Default implements INumberService {

        @Override
        public boolean isBlocked(String number) {
            return false;
        }

        @Override
        public String getNumberLocation(String number) {
            return "";
        }

        @Override
        public List<String> getNumberList() {
            // List.of() is immutable, so a caller that tries to add to the returned list gets
            // UnsupportedOperationException.
            return List.of();
        }

        @Override
        public void reportNumber(String number, String tag, int reportType, int eventType) {

        }

        @Override
        public void saveRecord(String number, String duration, String type, String location, String province, int timestamp) {

        }

        @Override
        public RecognitionNumber recognizeNumberBlocking(RequestData requestData) {
            return null;
        }

        @Override
        public RecognitionNumber recognizeNumberAsync(RequestData requestData, INumCallback callback) {
            return null;
        }

        @Override
        public void clearHistory() {

        }

        @Override
        public void submitRequest(RequestData requestData) {

        }

        @Override
        public String getNumberTag(String number) {
            return "";
        }

        @Override
        public List<String> filterNumbers(List<String> numbers, long flags) {
            return List.of();
        }

        @Override
        public RecognitionNumber recognizeNumber(RequestData requestData) {
            return null;
        }

        @Override
        public void updateTags(String number, List<String> tags) {

        }

        @Override
        public byte[] getImageBytes(String imageId) {
            return null;
        }

        @Override
        public void saveNumber(String number, String name, String tag, String shopId, int type) {

        }

        @Override
        public void batchRecognize(List<RequestData> requestData, INumListCallback callback) {

        }

        @Override
        public void reportCall(String number, String tag, int prompt, int shopId, int type) {

        }

        @Override
        public void recognizeAsync(RequestData requestData, INumCallback callback) {

        }

        @Override
        public RecognitionNumber recognizeWithExtras(RequestData requestData, Bundle extras, INumCallback callback) {
            return null;
        }

        @Override
        public Bundle getStatus() {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // No Binder stands behind this object, so it returns null and cannot be sent to
            // another process.
            return null;
        }
    }

    /** 每个方法的事务编号 */
    class Transactions {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so isBlocked is 1 and getStatus
         * is 20. Both ends must map each method to the same code, or onTransact runs a different
         * case and misreads the arguments.
         */
        public static final int isBlocked = Binder.FIRST_CALL_TRANSACTION + 0;
        public static final int getNumberLocation = Binder.FIRST_CALL_TRANSACTION + 1;
        public static final int getNumberList = Binder.FIRST_CALL_TRANSACTION + 2;
        public static final int reportNumber = Binder.FIRST_CALL_TRANSACTION + 3;
        public static final int saveRecord = Binder.FIRST_CALL_TRANSACTION + 4;
        public static final int recognizeNumberBlocking = Binder.FIRST_CALL_TRANSACTION + 5;
        public static final int recognizeNumberAsync = Binder.FIRST_CALL_TRANSACTION + 6;
        public static final int clearHistory = Binder.FIRST_CALL_TRANSACTION + 7;
        public static final int submitRequest = Binder.FIRST_CALL_TRANSACTION + 8;
        public static final int getNumberTag = Binder.FIRST_CALL_TRANSACTION + 9;
        public static final int filterNumbers = Binder.FIRST_CALL_TRANSACTION + 10;
        public static final int recognizeNumber = Binder.FIRST_CALL_TRANSACTION + 11;
        public static final int updateTags = Binder.FIRST_CALL_TRANSACTION + 12;
        public static final int getImageBytes = Binder.FIRST_CALL_TRANSACTION + 13;
        public static final int saveNumber = Binder.FIRST_CALL_TRANSACTION + 14;
        public static final int batchRecognize = Binder.FIRST_CALL_TRANSACTION + 15;
        public static final int reportCall = Binder.FIRST_CALL_TRANSACTION + 16;
        public static final int recognizeAsync = Binder.FIRST_CALL_TRANSACTION + 17;
        public static final int recognizeWithExtras = Binder.FIRST_CALL_TRANSACTION + 18;
        public static final int getStatus = Binder.FIRST_CALL_TRANSACTION + 19;
    }

    /**
     * Parcel辅助类
     * 处理Parcelable对象的序列化和反序列化
     */
    public class ParcelHelper {
        public static <T> T readNullableParcelable(android.os.Parcel in, Parcelable.Creator<T> creator) {
            // The leading int is a presence flag. A nonzero value means the object's fields follow
            // and are handed to creator; 0 means null, and nothing more is read.
            return (in.readInt() != 0) ? creator.createFromParcel(in) : null;
        }

        public static <T extends android.os.Parcelable> void writeNullableParcelableList(
                android.os.Parcel out, List<T> list, int parcelableFlags) {
            if (list == null) {
                // -1 marks a null list so it can be told apart from an empty one, which writes
                // size 0 and no elements. A two-item list whose second item is null writes 2, then
                // 1 and the first item's fields, then 0.
                out.writeInt(-1);
            } else {
                int size = list.size();
                out.writeInt(size);
                for (int i = 0; i < size; i++) {
                    writeNullableParcelable(out, list.get(i), parcelableFlags);
                }
            }
        }

        public static <T extends android.os.Parcelable> void writeNullableParcelable(
                android.os.Parcel out, T parcelable, int parcelableFlags) {
            if (parcelable != null) {
                // Writing 1 before the fields pairs with the nonzero test in
                // readNullableParcelable.
                out.writeInt(1);
                parcelable.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Takes a raw Creator and returns Object, so each caller casts the result to the type its
         * creator builds. A mismatched creator surfaces as a ClassCastException at that cast.
         */
        public static Object readParcelable(Parcel _reply, Parcelable.Creator creator) {
            return readNullableParcelable(_reply, creator);
        }
        public static void writeParcelable(Parcel _data, Parcelable requestData, int parcelableFlags) {
            ParcelHelper.writeNullableParcelable(_data, requestData, parcelableFlags);
        }
        /**
         * Accepts a raw List, so element types are not checked at compile time, and an element
         * that is not Parcelable fails with ClassCastException when it is written.
         */
        public static void writeParcelableList(Parcel _data, List listData, int parcelableFlags) {
            ParcelHelper.writeNullableParcelableList(_data, listData, parcelableFlags);
        }
    }
}
