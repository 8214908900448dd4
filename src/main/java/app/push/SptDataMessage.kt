/*
 * Wraps a DataMessage, taking its content and global id as defaults.
 */
package app.push

import app.data.DataMessage

data class SptDataMessage(val dataMessage: DataMessage, val content:String? = dataMessage.getContent(),val globalId:String? = dataMessage.getGlobalId())
