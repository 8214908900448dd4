// Stand-in for the vendor cloud-config SDK's build info sent with config requests.
package com.heytap.nearx.cloudconfig.device

data class ApkBuildInfo(val channel: String, val hotaVersion: String, val region: String)
