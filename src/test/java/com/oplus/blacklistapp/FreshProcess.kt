/*
 * reset() works by reflection on private members. It copies every instance field of a newly
 * constructed AccountManager into the shared instance, empties the settings-database map, clears
 * the sync manager's initialised flag and nulls the HTTP-DNS cache.
 */
package com.oplus.blacklistapp

import app.settingsync.SettingsDatabase
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.oplus.foundation.account.AccountManager
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.lang.reflect.Modifier

/**
 * Before each test's application starts (registered in META-INF/services), the state that the app
 * sets once per process is set back as in a new process: the account manager, the settings
 * databases, the cloud SDK's set-up and the HTTP-DNS answers kept in memory.
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = reset()

    companion object {
        fun reset() {
            // A new object built through the private no-argument constructor supplies the default
            // field values.
            val fresh = AccountManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            // Only instance fields are copied; static fields are left alone.
            for (field in AccountManager::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
                field.isAccessible = true
                field.set(AccountManager.instance, field.get(fresh))
            }
            val instances = SettingsDatabase::class.java.getDeclaredField("instances").apply { isAccessible = true }
            (instances.get(null) as MutableMap<*, *>).clear()
            // Looked up by name; a missing class or field throws here and fails the test setup.
            Class.forName("com.oplus.foundation.cloudsync.SyncManager").getDeclaredField("sdkInitialized")
                .apply { isAccessible = true }.setBoolean(null, false)
            DnsIPServiceLogic::class.java.getDeclaredField("sharedCache").apply { isAccessible = true }.set(null, null)
        }
    }
}
