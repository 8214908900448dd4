/*
 * Robolectric tests check app helpers against the application context. CursorSelectManager queries
 * the special-name provider in include and exclude modes and is then checked for its selection
 * after a requery. ListCacheLoader is checked for caching, and feature, region and device checks
 * are checked for what they answer on a default test device. Small UI, preference, parcel and
 * thread helpers are checked through exact inputs and outputs.
 */
package com.oplus.utils

import android.content.ContentValues
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Parcel
import android.view.Gravity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.preference.PreferenceManager
import app.R
import app.cache.CacheCore
import app.cache.ListCacheLoader
import app.featureoption.FeatureOption
import app.featureoption.NumberRegionSupport
import app.featureoption.VirtualFeatureChecker
import app.haptic.parcel.HapticParcelCreator
import app.util.ThreadPoolUtil
import com.appaac.haptic.sync.HapticSync
import com.oplus.blacklist.database.DatabaseConstants
import com.oplus.blacklistapp.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import torrilin.PackageNames
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The query asks only for _id, so column 0 is always the row id.
     */
    private val idConverter = object : CursorSelectManager.CursorConverter {
        @Suppress("UNCHECKED_CAST")
        override fun <T> mapCursor(cursor: Cursor): T = cursor.getLong(0) as T
    }

    @Test
    fun cursorSelectionQueriesIncludedAndExcludedIdsInBatches() {
        val uri = DatabaseConstants.SpecialName.URI_SN_LIST
        // Inserts 1200 rows, which take ids 1 to 1200 in the test's fresh database.
        app.contentResolver.bulkInsert(uri, Array(1200) { ContentValues().apply { put("SpecialName", "n$it") } })
        val all = (1L..1200L).toHashSet()
        val args = CursorSelectManager.QueryArgs(uri, null, arrayOf("_id"), 0)
        val manager = CursorSelectManager()
        // More ids than one IN clause takes: all are found.
        assertEquals(all, manager.queryItems<Long>(app, 1, HashSet(all), args, idConverter))
        val excluded = (1L..1100L).toHashSet()
        // Mode 2 treats the set as ids to leave out: excluding 1–1100 leaves 1101–1200.
        assertEquals((1101L..1200L).toSet(), manager.queryItems<Long>(app, 2, excluded, args, idConverter))

        // After a requery, only the selected ids still present stay selected.
        manager.setSelectMode(1)
        manager.addSelectedId(5)
        // 9999 is not a row id, so the requery below must drop it.
        manager.addSelectedId(9999)
        val owner = object : LifecycleOwner {
            // The owner is RESUMED, so the work tied to its lifecycle runs and reaches the
            // callback.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        val cursor = app.contentResolver.query(uri, arrayOf("_id"), null, null, null)!!
        var done = false
        manager.checkSelectMaybeChanged(owner.lifecycle, hashSetOf(5L, 9999L), cursor, 0) { done = true }
        Screens.waitFor { done }
        assertEquals(setOf(5L), manager.selectedIds)
        assertTrue(manager.isChecked(5) && !manager.isChecked(6))
        assertEquals(1, manager.selectedCount)
        cursor.close()
    }

    @Test
    fun listLoaderCachesWhatItLoadsUnderItsKey() {
        val core = CacheCore<String>()
        var requests = 0
        val loader = ListCacheLoader(core, { requests++; listOf("a", "b") }, Executors.newSingleThreadExecutor())
        // Nothing is cached yet, so this plain load returns an empty list.
        assertEquals(emptyList<String>(), loader.loadList("k"))
        assertEquals(listOf("a", "b"), loader.withKey("k").loadList("k"))
        assertEquals(listOf("a", "b"), loader.loadList("k"))
        // The loader ran only once; the third call was answered from the cache filled under "k".
        assertEquals(1, requests)
    }

    @Test
    fun featureAndDeviceAnswers() {
        // The service locator holds the app's package provider from the app's start.
        assertEquals(app.packageName, PackageNames.getAppPackage())
        assertTrue(PackageNames.isAllowed("com.android.contacts"))
        assertFalse(VirtualFeatureChecker.isSecondaryDevice)
        assertFalse(FeatureOption.isTaiwanRegion())
        assertFalse(NumberRegionSupport.isOtherAppRegionMatched())
        assertFalse(OplusVersionUtils.isOplusVersionSupported())
        assertTrue(UserUtils.isUserUnlocked(app))
        // The theme is set before getThemeColor reads it, so its primary color is the one
        // returned.
        assertEquals(app.getColor(R.color.primary), ColorUtils.getThemeColor(app.also { it.setTheme(R.style.AppTheme) }))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun smallHelpersAnswerAsWritten() {
        assertEquals(Gravity.CENTER, GravityUtils.getDialogGravity(app, null))
        assertEquals(Gravity.BOTTOM, GravityUtils.getDialogGravity(app, Configuration().apply { smallestScreenWidthDp = 360 }))
        assertEquals(4, BitmapUtils.calculateInSampleSize(1000, 200))

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("open_days_0", 62).commit()
        // The stored 62 replaces the 65 in the bundle, and a key with no stored value is removed
        // from it.
        val read = PreferenceBundleUtils.readPreferencesIntoBundle(app, Bundle().apply {
            putInt("open_days_0", 65)
            putInt("open_days_1", 65)
        })
        assertEquals(62, read.getInt("open_days_0"))
        assertFalse(read.containsKey("open_days_1"))

        // An int then a long are written, and the position is rewound to 0 so the creator reads
        // from the start; effectId comes from the int.
        val parcel = Parcel.obtain().apply { writeInt(7); writeLong(42L); setDataPosition(0) }
        val creator = HapticParcelCreator()
        assertEquals(7, (creator.createFromParcel(parcel) as HapticSync).effectId)
        assertEquals(3, creator.newArray(3).size)

        val ran = CountDownLatch(1)
        BlackListCoroutineUtils.startCoroutineForRunnable { ran.countDown() }
        // Waits at most 2 s for the launched block to run.
        assertTrue(ran.await(2, TimeUnit.SECONDS))

        // a tracked task cancelled while it waits in a queue ends quietly when its worker runs it
        ThreadPoolUtil.TrackedFutureTask(false, Callable { 1 }).apply { cancel(false); run() }
    }
}
