// Stand-in for the number-recognition app's service (another app; an app binds it by the
// descriptor com.calrorix.number.service.INumberService): it recognizes the numbers saved to it and
// serves the images kept in its image folder. Calls the blacklist app never makes are not served.
package com.calrorix.number.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NumberRecognitionService extends INumberService.Stub {
    private final Map<String, RecognitionNumber> mNumbers = new ConcurrentHashMap<>();
    private final File mImageDir;

    public NumberRecognitionService(File imageDir) {
        mImageDir = imageDir;
    }

    @Override
    public void saveNumber(String number, String name, String tag, String shopId, int type) {
        mNumbers.put(number, new RecognitionNumber(number, name, tag, type));
    }

    /** The known entry for the request's number, or null for a number it does not know. */
    @Override
    public RecognitionNumber recognizeNumberBlocking(RequestData requestData) {
        return requestData == null || requestData.number == null ? null : mNumbers.get(requestData.number);
    }

    @Override
    public byte[] getImageBytes(String imageId) throws RemoteException {
        File file = new File(mImageDir, imageId);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void batchRecognize(List<RequestData> requests, INumListCallback callback) throws RemoteException {
        List<RecognitionNumber> results = new ArrayList<>();
        for (RequestData request : requests) {
            results.add(recognizeNumberBlocking(request));
        }
        callback.onResult(results);
    }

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
