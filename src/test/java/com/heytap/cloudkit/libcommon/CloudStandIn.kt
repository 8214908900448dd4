/*
 * Records each request as a Seen, holding the opened body, gzip flag, AES key and signature
 * result, in seen for tests to read after their calls. answer and status can be replaced in each
 * test, and they run on the server's threads with this request already recorded. start binds a
 * free local port and returns the base URL that tests put in the host setting. publicKeyHex is the
 * key the SDK seals with.
 */
package com.heytap.cloudkit.libcommon

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The cloud on 127.0.0.1: opens the request envelope (gzip, then RSA-sealed AES key and IV with
 * the AES-CTR body), rechecks the HMAC signature, and seals [answer]'s JSON with the same AES key
 * when it answers 200; other statuses carry their JSON plain.
 */
class CloudStandIn(private val appId: String, private val pkgId: String, private val appKey: String, private val secret: String) : Dispatcher() {
    /**
     * One recorded request: body is the plain text once gzip and AES have been undone, and key is
     * null when the request was not sealed.
     */
    class Seen(val request: RecordedRequest, val body: String, val gzipped: Boolean, val key: ByteArray?, val signOk: Boolean) {
        val encrypted: Boolean get() = key != null
        val path: String get() = request.path!!
        fun header(name: String): String? = request.getHeader(name)
    }

    /**
     * A fresh 2048-bit pair for each instance, so a test's sealed requests open only with that
     * test's own key.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val publicKeyHex: String = keys.public.encoded.joinToString("") { "%02x".format(it) }
    /**
     * A copy-on-write list, because server threads append to it while tests read it, and
     * concurrent calls append from two connections at once.
     */
    val seen = CopyOnWriteArrayList<Seen>()
    private val server = MockWebServer().also { it.dispatcher = this }

    /** The answer to a request: JSON, or null to drop the connection. */
    var answer: (Seen) -> String? = { """{"code":200}""" }

    /** The HTTP status of the answer; only a 200 answer is sealed. */
    var status: (Seen) -> Int = { 200 }

    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/"
    }

    fun stop() = server.shutdown()

    private fun aes(mode: Int, key: ByteArray, iv: ByteArray, bytes: ByteArray): ByteArray =
        Cipher.getInstance("AES/CTR/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(bytes)

    override fun dispatch(request: RecordedRequest): MockResponse {
        var bytes = request.body.readByteArray()
        val gzipped = request.getHeader("Content-Encoding") == "gzip"
        // Unzipping comes first because the sealed envelope sits inside the gzip layer.
        if (gzipped) bytes = GZIPInputStream(bytes.inputStream()).readBytes()
        val parts = String(bytes).split('.')
        var key: ByteArray? = null
        var iv: ByteArray? = null
        // Sealed bodies are told apart from plain JSON by their shape: three dot-separated parts
        // with a first part over 300 characters, since a 256-byte RSA block takes 344 characters
        // in Base64.
        if (parts.size == 3 && parts[0].length > 300) {
            val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
            key = rsa.doFinal(Base64.getDecoder().decode(parts[0]))
            iv = rsa.doFinal(Base64.getDecoder().decode(parts[1]))
            bytes = aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(parts[2]))
        }
        // The signature covers the MD5 of at most the first 1024 plain bytes, so a long body is
        // signed by its head alone.
        val md5 = MessageDigest.getInstance("MD5").digest(bytes.copyOf(minOf(bytes.size, 1024))).joinToString("") { "%02x".format(it) }
        // The fields are in fixed alphabetical order, and the app key is appended after the
        // algorithm name. resourceId is the second path segment: note for
        // /oos/note/v1/private/getRouteAndRenewal, and unicorn for the init path.
        val signText = "appId=$appId&appPkgId=$pkgId&requestBody=$md5&requestTime=${request.getHeader("CLOUD-KIT-TIMESTAMP")}" +
            "&resourceId=${request.requestUrl!!.pathSegments[1]}&signAlgorithm=HMAC1_SK$appKey"
        val sign = Base64.getEncoder().encodeToString(
            Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA1")) }.doFinal(signText.toByteArray())
        )
        // The request is recorded before answer runs, so answer functions can count seen, as the
        // 9511 step does.
        val seen = Seen(request, String(bytes), gzipped, key, sign == request.getHeader("CLOUD-KIT-SIGN"))
        this.seen.add(seen)
        // A null answer drops the connection at start, which the client sees as a network failure.
        val json = answer(seen) ?: return MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START)
        val code = status(seen)
        // Only 200 answers to sealed requests are sealed, reusing the request's key and IV. The
        // answer is the Base64 ciphertext alone, with no RSA parts.
        val body = if (key != null && code == 200) Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv!!, json.toByteArray())) else json
        return MockResponse().setResponseCode(code).setBody(body)
    }
}
