package config

object ProviderConfig {
    /** The number-area provider of the number-recognition app. */
    const val AREA_AUTHORITY = "com.calrorix.number.area"
}
