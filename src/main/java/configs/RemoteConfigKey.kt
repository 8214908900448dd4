package configs

/** Where an app's config lives on the cloud-config service: product and config code. */
data class RemoteConfigKey(val appId: Long, val productId: String, val configCode: String)
