package com.oplus.nearx.track.internal.storage.db.common.entity

import app.db.Table

/** An app id that has used the SDK on this device. */
@Table(tableName = "app_ids")
class AppIds(var _id: Long = 0, var appId: Long = 0)
