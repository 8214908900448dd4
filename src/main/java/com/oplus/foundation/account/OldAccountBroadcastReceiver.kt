/*
 * Subclasses UCAccountBroadcastReceiver unchanged, so it handles the same login and logout
 * broadcasts.
 */
package com.oplus.foundation.account

class OldAccountBroadcastReceiver : UCAccountBroadcastReceiver()
