/*
 * Round-trips the generated RequestChat and ResponseChat messages through their wire bytes and
 * reads fields back through their descriptors, by name and, for the selection arguments, by field
 * number 4. Repeated fields come back from getField as lists in the order they were added.
 */
package com.oplus.blacklistapp.framework.grpc

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GrpcInfoTest {
    @Test
    fun chatMessagesSurviveTheWireAndReadThroughTheirDescriptor() {
        val request = GrpcInfo.RequestChat.newBuilder()
            .setUri("content://com.oplus.blacklist/blacklist")
            .addProjection("number").addProjection("name")
            .setSelection("list_type=? OR list_type=?")
            .addAllSelectionArgs(listOf("1", "3"))
            .setSortOrder("_id ASC")
            .build()
        // parseFrom of toByteArray must give an equal message, so every field that was set
        // survives encoding.
        val parsed = GrpcInfo.RequestChat.parseFrom(request.toByteArray())
        assertEquals(request, parsed)
        val fields = GrpcInfo.getRequestChatDescriptor()
        assertEquals("content://com.oplus.blacklist/blacklist", parsed.getField(fields.findFieldByName("uri")))
        assertEquals(listOf("number", "name"), parsed.getField(fields.findFieldByName("projection")))
        assertEquals(listOf("1", "3"), parsed.getField(fields.findFieldByNumber(4)))
        assertEquals("_id ASC", parsed.sortOrder)

        // ResponseChat goes through toByteString instead, covering the second encoding path.
        val response = GrpcInfo.ResponseChat.parseFrom(GrpcInfo.ResponseChat.newBuilder().setResult("2 rows").build().toByteString())
        assertEquals("2 rows", response.getField(GrpcInfo.getResponseChatDescriptor().findFieldByName("result")))
    }
}
