/*
 * Checks the app's search indexables provider the way a settings search reaches it: by its intent
 * action, then its standard query paths, with each row read as a column map. The cases cover the
 * raw rows and the screen they open, the non-indexable keys, the XML resource path, and the single
 * placeholder row on an overseas large-screen device.
 */
package com.oplus.blacklistapp.business.globalsearch

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.SearchIndexablesContract
import android.provider.Settings
import app.featureoption.FeatureOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SearchProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The provider found as Settings finds it: by its intent action, then its authority. */
    private fun query(path: String): Cursor? {
        // single() fails the test unless exactly one provider in this package answers the
        // interface action.
        val provider = app.packageManager.queryIntentContentProviders(
            Intent(SearchIndexablesContract.PROVIDER_INTERFACE).setPackage(app.packageName), 0,
        ).single().providerInfo
        return app.contentResolver.query(Uri.parse("content://${provider.authority}/$path"), null, null, null, null)
    }

    /**
     * Reads every row into a map from column name to string, closing the cursor through use once
     * the list is built.
     */
    private fun Cursor.rows(): List<Map<String, String?>> = use {
        generateSequence { if (it.moveToNext()) it.columnNames.associateWith { c -> it.getString(it.getColumnIndexOrThrow(c)) } else null }.toList()
    }

    @Test
    fun rawDataGivesTheRowsWithTheirTextsAndTargets() {
        val rows = query(SearchIndexablesContract.INDEXABLES_RAW_PATH)!!.rows()
        // Ten fixed rows and one notification row: no foreign-number or call-forwarding feature here.
        assertEquals(11, rows.size)
        val rules = rows.single { it["key"] == "blacklist_block_rule_settings" }
        assertEquals("Block rules", rules["title"])
        assertEquals("Blocked calls and messages;Block calls and messages;Block rules", rules["screenTitle"])
        assertEquals("block, intercept, harassment", rules["keywords"])
        assertEquals(app.packageName, rules["intentTargetPackage"])
        // The row's action, package and class must together resolve to a real activity, so a
        // search hit opens a screen.
        val target = Intent(rules["intentAction"]).setClassName(rules["intentTargetPackage"]!!, rules["intentTargetClass"]!!)
        assertNotNull(app.packageManager.resolveActivity(target, 0))
        assertEquals("", rows.single { it["key"] == "blacklist_harass_intercept_calls" }["keywords"])
    }

    @Test
    fun nonIndexableKeysAndXmlResourcesAnswerAsWritten() {
        assertEquals(listOf("blacklist_null"), query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH)!!.rows().map { it["key"] })
        // This path answers with no cursor at all, not an empty one.
        assertNull(query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH))
    }

    @Test
    @Config(qualifiers = "xlarge")
    fun restrictedDeviceGetsOnePlaceholderRow() {
        // entries lives on the provider class and outlives one test, so a copy is put back in
        // finally together with isOverseas.
        val saved = ArrayList(BlackSearchIndexablesProvider.entries)
        FeatureOption.isOverseas = true
        try {
            assertEquals(listOf("blacklist_null"), query(SearchIndexablesContract.INDEXABLES_RAW_PATH)!!.rows().map { it["key"] })
        } finally {
            FeatureOption.isOverseas = false
            BlackSearchIndexablesProvider.entries.clear()
            BlackSearchIndexablesProvider.entries.addAll(saved)
        }
    }
}
