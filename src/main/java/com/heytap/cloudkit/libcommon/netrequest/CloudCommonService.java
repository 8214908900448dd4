/*
 * Declares the Retrofit calls for the SDK's common endpoints: server config, initialization, user
 * space info, and IO route plus slice rules. Each method only builds a Call whose payload is
 * wrapped in CloudBaseResponse, the shape CloudHttpProxy.execute takes, so nothing is sent until
 * that Call is executed. All four methods carry the v1 encryption marker. The config call also
 * carries CloudNotInit, and the space call carries CloudCheckToken(true). In getRouteAndSliceRule
 * the operationCategory argument fills the {dataType} placeholder, so container "album" with
 * operationCategory "image" posts to /oos/album/v1/image/getRouteAndRenewal, and Retrofit
 * URL-encodes the path values by default.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import retrofit2.http.POST;
import retrofit2.http.Path;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudCheckToken;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNotInit;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudIORouteData;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudInitRequest;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.cloudkit.libcommon.netrequest.bean.GetRouteAndSliceRuleRequest;
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;

import retrofit2.http.Body;

import androidx.annotation.Keep;

import retrofit2.Call;

@Keep
public interface CloudCommonService {

    /**
     * Each path starts with a slash, so Retrofit resolves it from the base URL's host root and
     * drops any path part of the base URL.
     */
    @CloudNeedEncrypt(version = "v1")
    @CloudNotInit
    @POST("/basic/unicorn/sdk/v1/config")
    Call<CloudBaseResponse<CloudServerConfig>> requestConfig();

    /**
     * 请求初始化
     *
     * @param request request
     * @return CloudBaseResponse
     */
    @CloudNeedEncrypt(version = "v1")
    @POST("/basic/unicorn/sdk/v1/init")
    Call<CloudBaseResponse<String>> requestInit(@Body CloudInitRequest request);


    /**
     * 获取用户空间信息
     *
     * @return CloudSpaceInfo
     */
    @CloudCheckToken(true)
    @CloudNeedEncrypt(version = "v1")
    @POST("/quota/space/v1/getSpaceInfo")
    Call<CloudBaseResponse<CloudSpaceInfo>> getCloudSpaceInfo();


    /**
     * 获取路由表和分片规则
     *
     * @param container         容器类型
     * @param operationCategory 数据类型
     * @return CloudIORouteData
     */
    @CloudNeedEncrypt(version = "v1")
    @POST("/oos/{container}/v1/{dataType}/getRouteAndRenewal")
    Call<CloudBaseResponse<CloudIORouteData>> getRouteAndSliceRule(@Path(value = "container") String container,
                                                                  @Path(value = "dataType") String operationCategory,
                                                                  @Body GetRouteAndSliceRuleRequest request);
}
