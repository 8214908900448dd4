/*
 * Holds the cloud's last magic value and the IO routes fetched per module and data type, used for
 * request headers and for choosing the IO host. refreshRouterAndSliceRule stores a fetched route
 * under its module and type. The getters read that slot and fall back to the configured host or an
 * empty string while none is stored.
 */
package cache;

import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudIORouteData;
import com.heytap.cloudkit.libcommon.netrequest.bean.GetRouteAndSliceRuleRequest;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.CloudConfigHolder;
import netservice.CloudServiceFactory;

/**
 * What the cloud handed out: the magic value of the last good answer and the IO route of each
 * module and data type. Values are never null (they go into request headers).
 */
public class CloudCacheUtil {
    private static volatile String magic = "";
    /**
     * Keyed by the module, a slash and the type's getType value; one route per pair.
     */
    private static final Map<String, CloudIORouteData> ROUTES = new ConcurrentHashMap<>();

    public static void cacheMgc(String value) {
        magic = value;
    }

    /**
     * The module and type are ignored: every caller gets the one shared value.
     */
    public static String getMagic(String module, CloudDataType type) {
        return magic;
    }

    private static CloudIORouteData route(String module, CloudDataType type) {
        // A null module or type finds no route, so the getters fall back.
        return module == null || type == null ? null : ROUTES.get(module + "/" + type.getType());
    }

    /** The module's IO host; the cloud host until a route is known. */
    public static String getIoUrl(String module, CloudDataType type) {
        CloudIORouteData route = route(module, type);
        return route != null && route.ioUrl != null ? route.ioUrl : CloudConfigHolder.getAppConfig().getHost();
    }

    public static String getOosPayload(String module, CloudDataType type) {
        CloudIORouteData route = route(module, type);
        return route == null || route.oosPayload == null ? "" : route.oosPayload;
    }

    public static String getOosDek(String module, CloudDataType type) {
        CloudIORouteData route = route(module, type);
        return route == null || route.oosDek == null ? "" : route.oosDek;
    }

    /** Asks the cloud for the module's IO route again; true when a new route was stored. */
    public static boolean refreshRouterAndSliceRule(String module, CloudDataType type) {
        // type must not be null here, unlike in the getters.
        CloudBaseResponse<CloudIORouteData> response = CloudHttpProxy.execute(CloudServiceFactory.create(CloudCommonService.class)
                .getRouteAndSliceRule(module, type.getType(), new GetRouteAndSliceRuleRequest()));
        // On a failed call or empty data, the stored route stays as it was.
        if (response.code != CloudHttpStatusCode.HTTP_OK || response.data == null) {
            return false;
        }
        ROUTES.put(module + "/" + type.getType(), response.data);
        return true;
    }
}
