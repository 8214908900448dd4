package com.heytap.cloudkit.libcommon.netrequest.taphttp;

import androidx.annotation.Keep;

/**
 * Description cloudTapHttp包  speedlistener回调监听
 */
@Keep
public interface CloudSpeedListener {

    /**
     * 下载的speed
     */
    void downSpeedCallback(double newSpeedBps,double averageSpeedBps);

    /**
     * 上传的speed
     */
    void upSpeedCallback(double newSpeedBps,double averageSpeedBps);
}
