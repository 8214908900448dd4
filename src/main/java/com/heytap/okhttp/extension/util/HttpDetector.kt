/*
 * Keeps one NetworkDetectorManager per product id, cached through weak references so that a
 * manager no longer held elsewhere may be collected and rebuilt on a later request. Lookup and
 * creation are synchronized, so concurrent callers for the same id share one instance while it
 * stays reachable.
 */
package com.heytap.okhttp.extension.util

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.NetworkDetectorManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object HttpDetector {

  private val cache: ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>> by lazy {
    ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>>()
  }

  @Synchronized
  fun getOrCreateManager(
    context: Context,
    productId: String,
    cloudConfigCtrl: CloudConfigCtrl,
    threadPool: ExecutorService = Executors.newSingleThreadExecutor()
  ): NetworkDetectorManager {
    if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
    // A missing or cleared entry falls through to creation.
    cache[productId]?.get()?.let { return it }
    val instance = NetworkDetectorManager(context, productId, cloudConfigCtrl, threadPool)
    cache[productId] = WeakReference(instance)
    return instance
  }

}
