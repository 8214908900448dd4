// Stand-in for the vendor network detector (probes the network on the product's cloud config); the
// probing service is not part of this app, so the manager only keeps what it was given.
package com.heytap.nearx.http.detector

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.ExecutorService

class NetworkDetectorManager(
    val context: Context,
    val productId: String,
    val cloudConfigCtrl: CloudConfigCtrl,
    val executor: ExecutorService
)

/** Hears detection results. */
interface DetectListener
