/*
 * Robolectric tests of the number-recognition service's binder interface and of RequestData
 * parceling. The first test stores one number and an image file, then reaches the service only
 * through INumberService.Stub.Proxy, so every call is marshalled as it would be across processes.
 * It checks lookups, image bytes and the batch callback. The second test writes a request into a
 * Parcel, reads it back, and compares the two text forms.
 */
package com.calrorix.number.service

import android.os.Parcel
import com.calrorix.number.entrys.RecognitionNumber
import com.calrorix.number.entrys.RequestData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NumberServiceBindingTest {
    @Test
    fun clientCallsTheServiceThroughTheProxy() {
        val images = File(RuntimeEnvironment.getApplication().filesDir, "images").apply { mkdirs() }
        File(images, "shop-7").writeBytes(byteArrayOf(1, 2, 3))
        val service = NumberRecognitionService(images)
        // Number 95555 gets name Bank, tag bank, image key shop-7 and type 2, and the checks below
        // read these back through the proxy.
        service.saveNumber("95555", "Bank", "bank", "shop-7", 2)
        // What onServiceConnected hands a client in another process: the binder, wrapped in the proxy.
        val client: INumberService = INumberService.Stub.Proxy(service.asBinder())

        val known = client.recognizeNumberBlocking(RequestData.Builder().setNumber("95555").setNetAccessable(true).build())!!
        assertEquals(listOf("95555", "Bank", "bank", 2), listOf(known.number, known.name, known.tag, known.type))
        // An unknown number is answered with null rather than an empty result.
        assertNull(client.recognizeNumberBlocking(RequestData.Builder().setNumber("10086").build()))
        assertArrayEquals(byteArrayOf(1, 2, 3), client.getImageBytes("shop-7"))
        // No file named shop-8 exists in the images folder, so null comes back.
        assertNull(client.getImageBytes("shop-8"))

        var results: List<RecognitionNumber?>? = null
        // The assertion right after this call expects the callback to have run by the time
        // batchRecognize returns.
        client.batchRecognize(
            listOf(RequestData.Builder().setNumber("10086").build(), RequestData.Builder().setNumber("95555").build()),
            object : INumListCallback.Stub() {
                override fun onResult(list: List<RecognitionNumber>) {
                    results = list
                }
            })
        // Results keep request order: the unknown 10086 gives null, and 95555 gives Bank.
        assertEquals(listOf(null, "Bank"), results!!.map { it?.name })
    }

    @Test
    fun requestDataSurvivesAParcel() {
        val request = RequestData.Builder().setNumber("+8613800138000").setDataType(1).setOperationType(2)
            .setMsgBody("hi").setNetAccessable(true).setTimeout(3000L).build()
        request.slotId = 1
        request.shopId = "s1"
        request.recordTime = 42L
        val parcel = Parcel.obtain()
        request.writeToParcel(parcel, 0)
        // Rewinding is needed here, or createFromParcel would start reading past the written data.
        parcel.setDataPosition(0)
        val back = RequestData.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(request.toString(), back.toString())
        // The text form masks the number. +8613800138000 keeps its first three and last four
        // characters, so both sides show +86****8000.
        assertEquals("+86****8000", back.toString().substringAfter("mNumber='").substringBefore("'"))
    }
}
