// Stand-in for the third-party ("allnet") HTTP-DNS resolver, which this app does not ship: it
// answers no lookups (mode 0) and only logs what it is told.
package com.heytap.httpdns.allnetHttpDns

import android.content.Context
import android.util.Log
import com.heytap.httpdns.AllnetResult
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import java.util.concurrent.ExecutorService

object AllnetHttpDnsLogic {
    fun setEnv(env: ApiEnv) {
        Log.d("AllnetHttpDns", "env $env")
    }

    fun initialize(context: Context, appKey: String, appSecret: String, region: String, executor: ExecutorService, resource: DeviceResource) {
        Log.d("AllnetHttpDns", "no allnet resolver in $region")
    }

    fun reportResult(appId: String, url: String, ip: String, result: AllnetResult) {
        Log.d("AllnetHttpDns", "$url $ip ${result.success}")
    }

    fun dnsMode(): Int = 0
}
