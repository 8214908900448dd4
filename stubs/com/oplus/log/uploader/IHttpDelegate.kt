// Stand-in for the vendor log SDK: the app's HTTP calls to the trace server.
package com.oplus.log.uploader

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto
import java.io.File

interface IHttpDelegate {
    fun checkUpload(url: String): UserTraceConfigDto
    fun uploadCode(url: String): ResponseWrapper?
    fun uploadFile(url: String, file: File): ResponseWrapper?
}

/** An HTTP status, and the body when there is one. */
class ResponseWrapper @JvmOverloads constructor(val code: Int, val body: String = "")
