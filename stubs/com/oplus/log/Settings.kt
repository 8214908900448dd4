// Stand-in for the vendor log SDK: the ids it sends with a log check.
package com.oplus.log

class Settings {
    interface IImeiProvider {
        fun getImei(): String?
    }

    interface IOpenIdProvider {
        fun getDuid(): String?
        fun getGuid(): String?
        fun getOuid(): String?
    }
}
