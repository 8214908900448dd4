/*
 * Holds a configuration entry's version, label, type, enabled flag and description.
 */
package app.config

class ConfigItem {

    var version = 1

    var label: String? = null

    var type: Class<*>? = null

    var enabled = false

    var description: String? = null

}
