// Stand-in for the vendor cloud-config SDK's device info sent with config requests.
package com.heytap.nearx.cloudconfig.device

data class a_2(val registrationID: String = "", val customParams: Map<String, String> = emptyMap())
