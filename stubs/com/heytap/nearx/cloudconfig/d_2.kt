// Stand-in for the vendor cloud-config SDK's default storage provider (values are kept in memory here).
package com.heytap.nearx.cloudconfig

class d_2

typealias DefaultProvider = d_2
