/*
 * Stores HTTP-DNS data in one SQLite file per process and suffix: a white list of hosts, and
 * resolved addresses keyed by host, carrier, ip and port. getInstance hands out the shared helper.
 * The white-list methods replace the list or add to it, and the ip_info methods load a host's
 * answers for one carrier, replace them or record their failures. Replacing writes run inside a
 * transaction, so a failure midway leaves the old rows.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.cache.LogAdapter
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The HTTP-DNS store (SQLite): the white list and the answers per host and carrier. */
class HttpDnsDao private constructor(context: Context, private val logger: LogAdapter, name: String) :
    SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // host is the primary key, so each host appears once; with CONFLICT_IGNORE in insertHosts,
        // a repeated host is skipped.
        db.execSQL("CREATE TABLE white_list (host TEXT PRIMARY KEY)")
        // One row per host, carrier, ip and port; fail_count, fail_time and fail_msg hold failure
        // state, and expire the end of validity.
        db.execSQL(
            "CREATE TABLE ip_info (host TEXT, carrier TEXT, ip TEXT, port INTEGER, dns_type INTEGER, ttl INTEGER, weight INTEGER, " +
                "dn_unit_set TEXT, fail_count INTEGER, fail_time INTEGER, fail_msg TEXT, expire INTEGER, PRIMARY KEY (host, carrier, ip, port))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun queryWhiteList(): List<DomainWhiteEntity> = readableDatabase.query("white_list", arrayOf("host"), null, null, null, null, null).use {
        // Reads rows until moveToNext reports the end; use closes the cursor even if reading
        // throws. An empty table gives an empty list.
        generateSequence { if (it.moveToNext()) DomainWhiteEntity(it.getString(0)) else null }.toList()
    }

    /** The white list becomes exactly this list. */
    fun updateWhiteList(list: List<DomainWhiteEntity>) = writableDatabase.run {
        // The delete and the inserts commit together; if an insert throws, endTransaction runs
        // without success and rolls back, leaving the previous list.
        beginTransaction()
        try {
            delete("white_list", null, null)
            insertHosts(list)
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Adds hosts one by one without a transaction and keeps the existing ones; a host already
     * present is ignored.
     */
    fun insertWhiteList(list: List<DomainWhiteEntity>) = writableDatabase.insertHosts(list)

    private fun SQLiteDatabase.insertHosts(list: List<DomainWhiteEntity>) = list.forEach {
        insertWithOnConflict("white_list", null, ContentValues().apply { put("host", it.host) }, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /** Keeps the failure state of these answers. */
    fun updateIpInfoList(list: List<IpInfo>) = list.forEach {
        // Only the failure columns change, on the row matching all four key parts; an answer with
        // no stored row updates nothing and is not inserted.
        writableDatabase.update(
            "ip_info",
            ContentValues().apply { put("fail_count", it.failCount); put("fail_time", it.failTime); put("fail_msg", it.failMsg) },
            "host=? AND carrier=? AND ip=? AND port=?", arrayOf(it.host, it.carrier, it.ip, it.port.toString())
        )
    }

    fun queryIpInfo(host: String, carrier: String): List<IpInfo> =
        readableDatabase.query("ip_info", null, "host=? AND carrier=?", arrayOf(host, carrier), null, null, null).use { c ->
            generateSequence {
                if (!c.moveToNext()) return@generateSequence null
                // Columns are looked up by name, so their order in the table does not matter; a
                // missing column throws.
                val ip = c.getString(c.getColumnIndexOrThrow("ip"))
                // The stored text becomes an InetAddress again; both the single address and the
                // one-element list carry it.
                val address = InetAddress.getByName(ip)
                IpInfo(
                    host, c.getInt(c.getColumnIndexOrThrow("dns_type")), c.getLong(c.getColumnIndexOrThrow("ttl")), carrier, ip,
                    c.getInt(c.getColumnIndexOrThrow("port")), c.getInt(c.getColumnIndexOrThrow("weight")),
                    c.getString(c.getColumnIndexOrThrow("dn_unit_set")), c.getInt(c.getColumnIndexOrThrow("fail_count")),
                    c.getLong(c.getColumnIndexOrThrow("fail_time")), c.getString(c.getColumnIndexOrThrow("fail_msg")),
                    c.getLong(c.getColumnIndexOrThrow("expire")), address, CopyOnWriteArrayList(listOf(address))
                )
            }.toList()
        }

    /** The answers of a host for a carrier become exactly these. */
    fun saveIpInfo(host: String, carrier: String, list: List<IpInfo>) = writableDatabase.run {
        beginTransaction()
        try {
            // Deleting first makes the table hold only the given answers, and an empty list clears
            // the host for that carrier. A repeated ip and port in the list hits the primary key;
            // insert then returns -1 and skips it, so the first one wins.
            delete("ip_info", "host=? AND carrier=?", arrayOf(host, carrier))
            list.forEach {
                insert("ip_info", null, ContentValues().apply {
                    put("host", host); put("carrier", carrier); put("ip", it.ip); put("port", it.port); put("dns_type", it.dnsType)
                    put("ttl", it.ttl); put("weight", it.weight); put("dn_unit_set", it.dnUnitSet); put("fail_count", it.failCount)
                    put("fail_time", it.failTime); put("fail_msg", it.failMsg); put("expire", it.expire)
                })
            }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    companion object {
        private val instances = ConcurrentHashMap<String, Pair<Context, HttpDnsDao>>()

        /** One store per process and app id, for the current app context. */
        @JvmStatic
        fun getInstance(context: Context, logger: LogAdapter, processName: String, suffix: String): HttpDnsDao {
            // Keyed to the application context, so callers passing different contexts of one app
            // share a helper.
            val app = context.applicationContext
            // Example: process "app:push" with suffix "_a" gives "net_okhttp_app_push_a.db".
            val name = "net_okhttp_" + processName.replace(':', '_') + suffix + ".db"
            // compute runs atomically per name. The old helper is kept while it was built for this
            // same context object (===); otherwise a new one replaces it. On reuse, the logger
            // passed here is ignored.
            return instances.compute(name) { _, old -> if (old?.first === app) old else app to HttpDnsDao(app, logger, name) }!!.second
        }
    }
}
