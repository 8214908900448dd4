/*
 * Hands out two lazily built OkHttp clients that the whole cloud layer shares. Both are rebuilt
 * together whenever the context in CloudConfigHolder differs from the one they were made with.
 * Each client gets its own builder, so the two never share interceptor instances. The file-IO
 * client differs only in having speed limiting switched on in its dispatcher. Both getters are
 * synchronized on the singleton, so the context check and the building happen under one lock.
 */
package http;

import android.content.Context;

import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.DeniedTimeInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.EncryptRequestInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.GzipRequestInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.HostRedirectInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.HttpRetryInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.IoHeaderInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.PrivateTokenInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.RateLimitInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.RefreshInitInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.RefreshIoRouteInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.ReplaceHostInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.RespDecryptInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.ShutDownInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.TimeReplaceInterceptor;

import com.heytap.cloudkit.libcommon.netrequest.TapHttpControl;
import com.heytap.okhttp.extension.HeyConfig;
import com.heytap.okhttp.extension.TapHttpClientFactory;
import com.heytap.okhttp.extension.TapOkHttpClient;

import config.CloudConfigHolder;
import okhttp3.OkHttpClient;

/**
 * Builds the cloud's OkHttp clients (one for calls, one for file IO with speed control) for the
 * current app context, each with the network extension installed from TapHttpControl's config. Interceptors, outermost first: local answers (shut-down, deny window, rate
 * limit), retry, host and IO headers, the signed CLOUD-KIT headers, the business-code replays
 * (301, 402, 428, 9511), then encryption and gzip of the body, and decryption of the answer
 * innermost, so every interceptor above it reads plain JSON and the signature covers the plain body.
 */
public class CloudHttpManager {
    /**
     * An eager singleton whose fields are read and written only under the getters' lock.
     */
    private static final CloudHttpManager INSTANCE = new CloudHttpManager();
    /**
     * The context both clients were built for. It is compared by identity, so any different
     * Context object triggers a rebuild.
     */
    private Context clientContext;
    private OkHttpClient httpClient;
    private OkHttpClient limitIoHttpClient;

    public static CloudHttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * A later call after a context change may return a different client, and a client held from
     * earlier keeps the old context.
     */
    public synchronized OkHttpClient getHttpClient() {
        ensureClients();
        return httpClient;
    }

    public synchronized OkHttpClient getLimitIoHttpClient() {
        ensureClients();
        return limitIoHttpClient;
    }

    /**
     * First use or a changed context builds both clients; otherwise the existing pair is returned
     * untouched.
     */
    private void ensureClients() {
        Context context = CloudConfigHolder.getContext();
        if (httpClient != null && context == clientContext) {
            return;
        }
        clientContext = context;
        httpClient = TapHttpClientFactory.create(newBuilder(context), heyConfig(context));
        TapOkHttpClient limitIo = TapHttpClientFactory.create(newBuilder(context), heyConfig(context));
        // Only the IO client has throttling switched on here.
        limitIo.getSpeedDispatcher().enableSpeedLimit(true);
        limitIoHttpClient = limitIo;
    }

    /**
     * Builds the network-extension config from TapHttpControl. A result of any other type becomes
     * null, which is handed to the factory as is.
     */
    private static HeyConfig heyConfig(Context context) {
        Object config = TapHttpControl.with(context).build();
        return config instanceof HeyConfig ? (HeyConfig) config : null;
    }

    /**
     * Makes a fresh builder with fresh interceptors for each client. Application interceptors run
     * in the order added, so reordering them changes which ones see encrypted or plain bodies and
     * which local checks answer before a retry.
     */
    private static OkHttpClient.Builder newBuilder(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new ShutDownInterceptor())
                .addInterceptor(new DeniedTimeInterceptor())
                .addInterceptor(new RateLimitInterceptor())
                .addInterceptor(new HttpRetryInterceptor())
                .addInterceptor(new ReplaceHostInterceptor())
                .addInterceptor(new IoHeaderInterceptor())
                .addInterceptor(new PrivateTokenInterceptor())
                .addInterceptor(new CloudHeaderInterceptor(context))
                .addInterceptor(new HostRedirectInterceptor())
                .addInterceptor(new TimeReplaceInterceptor())
                .addInterceptor(new RefreshInitInterceptor())
                .addInterceptor(new RefreshIoRouteInterceptor())
                .addInterceptor(new EncryptRequestInterceptor())
                .addInterceptor(new GzipRequestInterceptor())
                .addInterceptor(new RespDecryptInterceptor());
    }
}
