// Stand-in for the vendor cloud-config SDK's area-host service.
package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.observable.Observable

interface b_2 {
    fun a(): Observable<List<a_2>>
}
