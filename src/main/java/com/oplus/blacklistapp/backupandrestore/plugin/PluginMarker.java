/*
 * Declares an empty final class with no fields or methods.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

public final class PluginMarker{
}
