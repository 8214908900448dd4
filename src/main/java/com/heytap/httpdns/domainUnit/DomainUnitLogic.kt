/*
 * Holds what the domain-unit logic works with; the companion gives the default set, which hosts
 * outside any set fall into.
 */
package com.heytap.httpdns.domainUnit

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** Domain units: the server groups hosts into sets; a host outside any set is in the default one. */
class DomainUnitLogic(
    private val config: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    companion object {
        fun defaultDnUnitSet() = ""
    }
}
