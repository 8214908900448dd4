/*
 * Sends one app's stored balance counts to the upload service. run reads the main host from the
 * app's remote config and the backup host from the global config, then uploadBalanceData reads
 * three completeness lists from the DAO, assembles them into one body and calls upload. upload
 * wraps the body with a head, posts it to the main host with a fallback to the backup host, and
 * succeeds only when the request succeeds and the response JSON code is 200. Stored rows are
 * removed only after that success, and the hosts are instance state that run must set before
 * uploading.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigState
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import com.oplus.nearx.track.internal.utils.BalanceDataAssembler
import com.oplus.nearx.track.internal.utils.EventConverter
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.logW
import com.oplus.nearx.track.internal.utils.stackTraceMessage
import json.JsonData
import org.json.JSONObject

/**
 *@Description 上传任务
 */
internal class BalanceUploadTask(
    private val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: RemoteConfigState,
    private val balanceUploadRequest: TrackUploadRequest
) : Runnable {

    // 当前上传hosts
    private var uploadHost = ""

    //当前备用上传hosts
    private var backUploadHost = ""

    internal fun upload(
        appId: Long,
        body: JSONObject
    ): Boolean {
        // The head depends on the remote balance head switch, so the same body can be sent with
        // different heads.
        val head = TrackParseUtil.packBalanceHead(appId, remoteConfigManager.getBalanceHeadSwitch())
        val dataUpload = JSONObject()
        dataUpload.put("head", head)
        dataUpload.put("body", body)

        // globalDomain ends up as whichever host was last tried, so the response log names the
        // host that actually answered.
        var globalDomain = uploadHost
        // A blank main host goes straight to the backup host without trying the main one; run has
        // already ruled out both being blank.
        var response = if (globalDomain.isBlank()) {
            logW.info(
                "TrackBalance",
                "appId=[$appId] globalDomain is not configured, use backUploadHost=$backUploadHost"
            )
            globalDomain = backUploadHost
            val data = dataUpload.toString()
            balanceUploadRequest.sendRequest(globalDomain, data)
        } else {
            val data = dataUpload.toString()
            val resp = balanceUploadRequest.sendRequest(globalDomain, data)

            if (!resp.isSuccess) {
                logW.info(
                    "TrackBalance",
                    "appId[$appId] balance uploadHost=$uploadHost request error ${resp.message}, use backUploadHost=$backUploadHost"
                )
                // The backup gets a single retry, and only when it is set; otherwise the failed
                // first response is kept and judged below.
                if (backUploadHost.isNotBlank()) {
                    globalDomain = backUploadHost
                    balanceUploadRequest.sendRequest(globalDomain, dataUpload.toString())
                } else {
                    resp
                }
            } else {
                resp
            }
        }
        logW.info(
            "TrackBalance",
            "appId[$appId] balance upload success\t $body"
        )
        logW.info(
            "TrackBalance",
            "appId[$appId] balance upload data:\n ${EventConverter.copyWithoutClientId(dataUpload)}"
        )

        var success = false
        // The response body is read as UTF-8 text both for logging and for parsing the service's
        // own code.
        val bodyContent = response.body.toString(Charsets.UTF_8)
        val responseContent =
            "code=[${response.code}], msg=[${response.message}], body=[$bodyContent], uploadHost = [${globalDomain}]"

        try {
            // Both checks must pass: an HTTP success whose body is {"code":500} gives false, and a
            // body that is not JSON or lacks code throws, is logged, and leaves success false.
            success = response.isSuccess && JsonData.parse(bodyContent).getInt("code") == 200
        } catch (e: Exception) {
            logW.warn("TrackBalance", e.stackTraceMessage())
        }
        logW.info(
            "TrackBalance",
            "appId[$appId] balance data upload success:$success    responseContent:$responseContent"
        )

        return success
    }

    private fun uploadBalanceData() {
        // Either gate failing returns before the database is read, so counts stay stored for a
        // later run.
        if (!AppContextHolder.isCtaOpen()) {
            logW.info(
                "TrackBalance",
                "appId[${appId}] isCtaOpen(): false"
            )
            return
        }

        if (!AppContextHolder.isUploadProcess()) {
            logW.info(
                "TrackBalance",
                "upload: appId[${appId}] current process isn't upload process"
            )
            return
        }

        // 查询未上送的数据
        val completenesses: List<BalanceCompleteness>? = balanceEventDao.getCompletenessList()
        val realtimeCompletenesses: List<BalanceRealtimeCompleteness>? = balanceEventDao.getRealtimeCompletenessList()
        val hashCompleteness: List<BalanceHashCompleteness>? = balanceEventDao.getHashCompletenessList()
        // 无统计数据则不执行上传操作
        if (completenesses.isNullOrEmpty() && realtimeCompletenesses.isNullOrEmpty() && hashCompleteness.isNullOrEmpty()) {
            logW.warn(
                "TrackBalance",
                "appId[$appId] balance data is null, don't upload"
            )
            return
        }
        // At least one list holds data here, but the others may still be null or empty and are
        // passed to the assembler as they are.
        val dataBody =
            BalanceDataAssembler.assemble(completenesses, realtimeCompletenesses, hashCompleteness)
        // 上传上传失败则不更新数据库信息
        val result = upload(appId, dataBody)
        if (result) {
            // 上传成功，清空已上传事件
            balanceEventDao.removeEvents(completenesses)
            balanceEventDao.removeEvents(realtimeCompletenesses)
            balanceEventDao.removeEvents(hashCompleteness)
            logW.info(
                "TrackBalance",
                "appId[${appId}] balance upload&&clear success\t $dataBody"
            )
        }
    }

    override fun run() {
        // 更新可用上传域名
        uploadHost = remoteConfigManager.getBizUploadHost()
        backUploadHost = RemoteGlobalConfigManager.backupUploadHost

        // With neither host set, remote config checks for updates and nothing is sent. Stored counts stay in
        // the database.
        if (uploadHost.isBlank() && backUploadHost.isBlank()) {
            remoteConfigManager.checkUpdate()
            logW.warn("TrackBalance", "appId[$appId] uploadHost and backUploadHost is blank")
            return
        }

        uploadBalanceData()
    }
}
