/*
 * Runs the cloud's start-up calls synchronously on the caller's thread through Retrofit's execute,
 * so neither may run on the main thread. A successful init stores the session value and its time
 * in CloudHeaderInterceptor, where later signed headers read them. A successful config call stores
 * the server config in CloudConfigHolder.
 */
package netinit;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudInitRequest;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudTimeUtil;

import config.CloudConfigHolder;
import logging.LogUtil;
import netservice.CloudServiceFactory;
import retrofit2.Response;

/** The cloud's start-up calls: init (a new SCHR session value) and the server config. */
public class CloudRetrofitWrapper {

    /** Sends init (to host when given); a good answer's data becomes the SCHR header value. Null on failure. */
    public static Response<CloudBaseResponse<String>> requestInit(String tag, CloudCommonService service, String host) {
        try {
            // An empty or null host uses the passed service; any other host gets a new service
            // built over the same shared client.
            CloudCommonService target = TextUtils.isEmpty(host) ? service : CloudServiceFactory.create(CloudCommonService.class, host);
            Response<CloudBaseResponse<String>> response = target.requestInit(new CloudInitRequest()).execute();
            CloudBaseResponse<String> body = response.body();
            // All four conditions must hold: HTTP 200, a body, body code 200 and non-empty data.
            // Otherwise the session value stays as it was, but the response is still returned.
            if (response.code() == CloudHttpStatusCode.HTTP_OK && body != null && body.code == CloudHttpStatusCode.HTTP_OK
                    && !TextUtils.isEmpty(body.data)) {
                CloudHeaderInterceptor.setSchrValue(body.data);
                CloudHeaderInterceptor.setInitTime(CloudTimeUtil.getCurrentTime());
            }
            return response;
        } catch (Exception e) {
            LogUtil.error(tag, "requestInit exception " + e);
            return null;
        }
    }

    /** Fetches the server config and keeps it in CloudConfigHolder; the answer is returned as is. */
    public static CloudBaseResponse<CloudServerConfig> requestConfig(String tag) {
        CloudBaseResponse<CloudServerConfig> response = CloudHttpProxy.execute(CloudServiceFactory.create(CloudCommonService.class).requestConfig());
        // On failure the config held before is kept.
        if (response.code == CloudHttpStatusCode.HTTP_OK && response.data != null) {
            CloudConfigHolder.setServerConfig(response.data);
        } else {
            LogUtil.error(tag, "requestConfig failed " + response);
        }
        return response;
    }
}
