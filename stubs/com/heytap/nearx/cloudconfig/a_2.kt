// Stand-in for the vendor cloud-config SDK's area-host entity: the upload hosts of one area.
package com.heytap.nearx.cloudconfig

data class a_2(val areaCode: String = "", val bizHost: String = "", val techHost: String = "")
