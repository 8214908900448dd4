package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import com.google.gson.reflect.TypeToken;

/**
 * json反序列化Object统一类型处理，用来解析错误码code
 */
class ObjectResponseType extends TypeToken<CloudBaseResponse<Object>> {
}
