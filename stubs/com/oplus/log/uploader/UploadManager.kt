// Stand-in for the vendor log SDK: the listeners of a log check and of an upload.
package com.oplus.log.uploader

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto

class UploadManager {
    interface UploadCheckerListener {
        fun onDontNeedUpload(reason: String?)
        fun onNeedUpload(userTraceConfigDto: UserTraceConfigDto?)
    }

    interface UploaderListener {
        fun onUploaderFailed(reason: String?)
        fun onUploaderSuccess()
    }
}
