/*
 * Each call builds a new Retrofit with Gson conversion over CloudHttpManager's shared calls
 * client, so every service goes through its interceptor chain.
 */
package netservice;

import config.CloudConfigHolder;
import http.CloudHttpManager;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit services over the cloud client, at the configured cloud host. */
public class CloudServiceFactory {
    public static <T> T create(Class<T> service) {
        return create(service, CloudConfigHolder.getAppConfig().getHost());
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash.
     */
    public static <T> T create(Class<T> service, String host) {
        return new Retrofit.Builder()
                .baseUrl(host)
                .client(CloudHttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
