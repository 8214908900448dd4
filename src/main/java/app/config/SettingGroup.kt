/*
 * Groups Index entries under a name with a separate integer count field.
 */
package app.config

import app.db.Index

class SettingGroup {

    var count = 0

    var name: String? = null

    var items = arrayOf<Index>()

}
