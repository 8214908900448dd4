package com.oplus.nearx.track.internal.storage.db.common.entity

import app.db.Table

/** An app's own head values: its channel and custom head (a JSON object). */
@Table(tableName = "app_config")
class AppConfig(var _id: Long = 0, var appId: Long = 0, var channel: String? = null, var customHead: String? = null)
