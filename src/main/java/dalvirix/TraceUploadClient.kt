/*
 * Implements the log uploader's HTTP delegate with plain HttpURLConnection calls: a GET that
 * fetches JSON and turns it into a UserTraceConfigDto, a POST with no body that reports only the
 * status code, and a POST that streams a file as raw bytes and returns the status plus the
 * response text. Each method opens its own connection, catches any Exception by printing the stack
 * trace, and closes its streams and disconnects in finally, so no connection state is kept between
 * calls.
 */
package dalvirix

import android.util.Log
import com.oplus.log.uploader.IHttpDelegate
import com.oplus.log.uploader.ResponseWrapper
import com.oplus.nearx.track.internal.utils.LogHelper
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto
import json.JsonData
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class TraceUploadClient : IHttpDelegate {

    /**
     * Whatever text was collected is always passed to parseTraceConfig; if any step throws, result
     * keeps its initial empty value and is parsed anyway.
     */
    override fun checkUpload(url: String): UserTraceConfigDto {
        LogHelper.getLogger().d(
            "HLog",
            "checkUpload url:$url"
        )
        // These are declared nullable outside try so that finally can release only what was opened
        // before a failure.
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var result = ""

        try {
            conn = URL(url).openConnection() as HttpURLConnection
            // 设置通用的请求属性
            conn.requestMethod = "GET"
            // The 5000 ms limit covers only establishing the connection.
            conn.connectTimeout = 5000
            conn.setRequestProperty("Accept", "application/json")
            conn.connect()
            // Reading responseCode and responseMessage waits for the status line; the values are
            // only logged.
            Log.d(
                "ysd",
                "executeByGET_code:" + conn.responseCode.toString() + ",message:" + conn.responseMessage
            )

            inputStream = conn.inputStream
            val buffer = StringBuilder()
            // No charset is given, so the platform default decodes the body; readLine drops line
            // terminators, so "{\n\"a\":1\n}" is joined into "{\"a\":1}".
            val br = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while ((br.readLine().also { line = it }) != null) {
                buffer.append(line)
            }
            result = buffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (inputStream != null) {
                inputStream.close()
            }
            conn?.disconnect()
        }
        return parseTraceConfig(result)
    }

    /**
     * Sends a POST with no body written and returns just the HTTP status; any exception yields
     * null once finally has disconnected.
     */
    override fun uploadCode(url: String): ResponseWrapper? {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Charset", "UTF-8")
            conn.setRequestProperty("Accept", "application/json")
            conn.connect()
            // The status is read before finally runs, so disconnect never cuts off the returned
            // value.
            return ResponseWrapper(conn.responseCode)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
        return null
    }

    override fun uploadFile(url: String, file: File): ResponseWrapper? {
        var conn: HttpURLConnection? = null
        var dataOutputStream: DataOutputStream? = null
        var fis: FileInputStream? = null
        var inputStream: InputStream? = null
        var responseString = ""
        // try is used as an expression: it yields a ResponseWrapper, or null from catch, and
        // finally runs after either one.
        return try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Charset", "UTF-8")
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            conn.setRequestProperty("Accept", "application/json")
            dataOutputStream = DataOutputStream(conn.outputStream)
            fis = FileInputStream(file)
            // The file is copied in 1024-byte chunks, writing only the bytes each read returned; a
            // 2500-byte file goes out as 1024, 1024 and 452 bytes.
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            var length: Int
            while ((fis.read(buffer).also { length = it }) != -1) {
                dataOutputStream.write(buffer, 0, length)
            }
            dataOutputStream.flush()
            // The response is read only after the whole file has been written and flushed.
            inputStream = conn.inputStream
            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(inputStream))
            var line: String? = null
            while (br.readLine().also { line = it } != null) {
                sb.append(line)
            }
            responseString = sb.toString()
            // The status code is read after the body has been fully consumed.
            ResponseWrapper(conn.responseCode, responseString)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        } finally {
            fis?.close()
            dataOutputStream?.close()
            inputStream?.close()
            conn?.disconnect()
        }
    }

    /**
     * 解析服务器回执数据
     */
    fun parseTraceConfig(jsonStr: String): UserTraceConfigDto {
        LogHelper.getLogger().d(
            "HLog",
            "parseUserTraceConfigDto:$jsonStr"
        )
        val mUserTraceConfigDto = UserTraceConfigDto()
        // Each setter copies one key from the parsed map with the type the DTO expects (Long,
        // String or Int), so the key names must match the server's JSON exactly.
        val map = JsonData.parse(jsonStr)
        mUserTraceConfigDto.setTraceId(map.getLong("traceId"))
        mUserTraceConfigDto.setImei(map.getString("imei"))
        mUserTraceConfigDto.setBeginTime(map.getLong("beginTime"))
        mUserTraceConfigDto.setEndTime(map.getLong("endTime"))
        mUserTraceConfigDto.setForce(map.getInt("force"))
        mUserTraceConfigDto.setTracePkg(map.getString("tracePkg"))
        mUserTraceConfigDto.setOpenId(map.getString("openId"))
        mUserTraceConfigDto.setRegistrationId(map.getString("registrationId"))
        return mUserTraceConfigDto
    }
}
