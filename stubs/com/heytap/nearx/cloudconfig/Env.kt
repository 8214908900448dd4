// Stand-in for the vendor cloud-config SDK's server environment.
package com.heytap.nearx.cloudconfig

enum class Env { RELEASE, TEST }
