/*
 * Tracks a multi-selection over cursor rows in one of three modes: none, include (selectedIds are
 * the checked rows) or exclude (selectedIds are the unchecked rows). Each new cursor goes through
 * checkSelectMaybeChanged, which prunes selectedIds to ids still present off the main thread and
 * applies count and the pruned set on Main before calling back. queryItems turns stored ids into
 * items through a content provider, batching IN lists or combining NOT IN with in-memory
 * filtering. A CancelFlag per pruning run lets the next call drop stale results.
 */
package com.oplus.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 多选数据收集
 */
class CursorSelectManager {

    /**
     * Row count of the last cursor applied; only the exclude branch of selectedCount reads it.
     */
    var count: Int = 0 // 总个数
        private set

    /**
     * Meaning depends on selectMode; checkSelectMaybeChanged replaces the set rather than mutating
     * it, so a reference read earlier keeps the old one.
     */
    var selectedIds = hashSetOf<Long>() // 选中的id
        private set

    private var selectMode = 0

    // 上次监听操作
    private var cancelFlag: CancelFlag? = null

    /**
     * 设置对应的选择mode
     * @param mode 0:正常模式 1:include模式 2:exclude模式
     */
    fun setSelectMode(mode: Int) {
        // mode 改变 选择的数据就清
        this.selectMode = mode
        // Ids from one mode mean the opposite in the other, so they cannot carry over.
        selectedIds.clear()
    }

    fun getSelectMode(): Int = selectMode

    interface CursorConverter {
        fun <T> mapCursor(cursor: Cursor): T
    }

    /**
     * idIndex is the position of the id column in projections, read only when excluded ids are
     * filtered in memory.
     */
    data class QueryArgs (
        val uri: Uri,
        val selection: String?,
        val projections: Array<String>,
        val idIndex: Int,
    )

    /**
     * 根据不同的选择模式来查询, id较多时分批处理.
     */
    fun <T> queryItems (context: Context,
                        mode: Int,
                        manageSelectIds: HashSet<Long>,
                        queryArgs: QueryArgs,
                        cursorToItem: CursorConverter
    ): HashSet<T> {
        /**
         * Uses the passed mode, not selectMode; mode 0 or an unknown value returns an empty set
         * without querying.
         */
        when (mode) {
            MANAGE_SELECT_EXCLUDE -> {
                return queryExcludingIds(context, manageSelectIds, queryArgs, cursorToItem)
            }

            MANAGE_SELECT_INCLUDE -> {
                return queryIncludingIds(context, manageSelectIds, queryArgs, cursorToItem)
            }

            else -> {
                return hashSetOf()
            }
        }
    }

    /**
     * 取消标记
     */
    class CancelFlag {
        private var cancelled = false

        fun cancel() {
            cancelled = true
        }

        fun isCancelled(): Boolean = cancelled
    }

    val selectedCount: Int
        get() {
            return when (selectMode) {
                MANAGE_SELECT_INCLUDE -> selectedIds.size
                // Example: count 10 with 3 unchecked ids gives 7 selected.
                MANAGE_SELECT_EXCLUDE -> count - selectedIds.size
                else -> 0
            }
        }

    /**
     * 是否选中, 兼容正反选模式
     * @param id 数据库id
     */
    fun isChecked(id: Long): Boolean {
        return when(selectMode) {
            MANAGE_SELECT_INCLUDE -> selectedIds.contains(id)
            MANAGE_SELECT_EXCLUDE -> !selectedIds.contains(id)
            else -> false
        }
    }

    // 添加选中id
    fun addSelectedId(id: Long) = selectedIds.add(id)

    // 移除选中id
    fun removeSelectedId(id: Long) = selectedIds.remove(id)

    fun isSelected(id: Long) = selectedIds.contains(id)

    /**
     * 实现 checkSelect 是否需要改变的逻辑
     */
    fun checkSelectMaybeChanged(
        lifecycle: Lifecycle,
        oldSelectSet: HashSet<Long>,

        cursor: Cursor?,
        idIndex: Int,
        runnable: Runnable
    ) {
        // 每次调用，都让旧的监听失效
        cancelFlag?.cancel()

        // Nothing to prune: the count is taken directly (0 for a null cursor), the selection is
        // dropped and the callback runs synchronously on the calling thread.
        if (selectMode ==  MANAGE_SELECT_NONE || cursor == null || cursor.count == 0 || selectedIds.isEmpty()) {
            count = cursor?.count?: 0
            selectedIds.clear()
            runnable.run()
            return

        } else {
            val cancelFlag = CancelFlag()
            lifecycle.coroutineScope.launch(Dispatchers.IO) {
                // 耗时的逻辑
                val validIds = collectValid(oldSelectSet, cursor, idIndex, cancelFlag)
                // A newer call cancelled this run; the cursor is closed here since its results
                // will never be applied.
                if (validIds == null || cancelFlag.isCancelled()) {
                    IOUtils.closeQuietly(cursor)
                    return@launch
                }
                // Checked again on Main because another call may have cancelled the flag while
                // this block was being posted.
                lifecycle.coroutineScope.launch(Dispatchers.Main) {
                    if (cancelFlag.isCancelled()) {
                        IOUtils.closeQuietly(cursor)
                        return@launch
                    }
                    this@CursorSelectManager.count = cursor.count
                    this@CursorSelectManager.selectedIds = validIds
                    runnable.run()
                }
            }
            this.cancelFlag = cancelFlag
        }
    }

    /**
     * Keeps ids of oldSelectSet still present in the cursor, removing each found id from the
     * caller's set. Example: old {4, 9} over rows 4, 5, 9 yields {4, 9} and stops at row 9.
     * Returns null if cancelled mid-scan.
     */
    private fun collectValid(oldSelectSet: HashSet<Long>, cursor: Cursor, idIndex: Int, cancelFlag: CancelFlag): HashSet<Long>? {
        cursor.moveToPosition(-1)
        val newSet = hashSetOf<Long>()
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idIndex)
            if (oldSelectSet.contains(id)) {
                newSet.add(id)
                oldSelectSet.remove(id)

                // 旧的选中id已全部找到, 则直接break掉
                if (oldSelectSet.size == 0) {
                    break
                }
            }

            if (cancelFlag.isCancelled()) {
                return null
            }
        }
        // Rewound so later readers start from the first row.
        cursor.moveToPosition(-1)
        return newSet
    }

    /**
     * Runs one IN query for a batch of ids, ANDed onto any existing selection; provider failures
     * are logged and whatever rows were mapped so far are returned.
     */
    private fun <T> queryBatchIn(context: Context,
                                 idsStringBuilder: StringBuilder,
                                 queryArgs: QueryArgs,
                                 cursorToItem: CursorConverter): ArrayList<T> {
        val resultList = arrayListOf<T>()
        try {
            // The unstable client and the cursor are both closed by use; a null client gives an
            // empty list.
            context.contentResolver.acquireUnstableContentProviderClient(queryArgs.uri)
                ?.use { client ->
                    // 这样可以携带之前的过滤条件
                    val query = queryArgs.selection?.let { selection ->
                        selection + " AND _id IN (${idsStringBuilder})"
                    }
                        ?: "_id IN (${idsStringBuilder})"

                    val cursor = client.query(queryArgs.uri,
                        queryArgs.projections,
                        query, null, "")

                    cursor?.use {
                        // 遍历游标结果
                        while (it.moveToNext()) {
                            resultList.add(cursorToItem.mapCursor<T>(it))
                        }
                    }
                }
        } catch (e: Throwable) {
            Log.e(TAG, "getBatchSelectItems e = ${e}")
        }

        return resultList
    }

    private fun <T> queryIncludingIds(context: Context, manageSelectIds: HashSet<Long>, queryArgs: QueryArgs, cursorToItem: CursorConverter): HashSet<T> {
        val orderedIds = manageSelectIds.toList()

        /**
         * IN ?有数量超出限制之外
         * 可以使用IN (item1,item2,item3,item4) 注意这里外面是小括号,中间是逗号
         */
        val idsStringBuilder = StringBuilder() // 用于存储分段的ID值
        val resultSet = hashSetOf<T>()
        var idCount = 0 // 用于跟踪当前IN语句中的ID数量

        // 遍历数组中的ID值
        for (index in orderedIds.indices) {
            // 如果是第一个ID，不需要添加逗号
            if (idsStringBuilder.isEmpty()) {
                idsStringBuilder.append(orderedIds[index])
            } else {
                idsStringBuilder.append(",${orderedIds[index]}")
            }

            // 计数达到999后，执行一次查询
            if (idCount++ >= 999) {
                // Reached when idCount was already 999 before this id, so each flushed batch holds
                // 1000 ids; 2500 ids run as 1000, 1000 and 500.
                resultSet.addAll(queryBatchIn(context, idsStringBuilder, queryArgs, cursorToItem))
                idsStringBuilder.setLength(0)
                idCount = 0
            }
        }

        // 处理剩余的ID，如果有的话
        if (idsStringBuilder.isNotEmpty()) {
            resultSet.addAll(queryBatchIn(context, idsStringBuilder, queryArgs, cursorToItem))
        }
        return resultSet
    }

    /**
     * Up to 999 ids go into a NOT IN clause; the rest stay in idsToExcludeList and are filtered
     * per row. Example: 1500 ids put 999 into the clause and check the other 501 against each row.
     */
    private fun <T> queryExcludingIds(context: Context, ids: HashSet<Long>, queryArgs: QueryArgs, cursorToItem: CursorConverter): HashSet<T> {
        try {
            val idsToExcludeList = ids.toMutableList()

            context.contentResolver.acquireUnstableContentProviderClient(queryArgs.uri)?.use { client ->

                var query = queryArgs.selection

                val maxIds = 999 // 单次NOT IN语句中的ID数量上限
                // Captured before the removals, so it holds the original total checked below.
                val idCount = idsToExcludeList.size // 获取数组中ID的数量

                if (idsToExcludeList.isNotEmpty()) {
                    val idsStringBuilder = StringBuilder() // 用于存储分段的ID值

                    // 添加第一个ID到IN语句中，以逗号分隔
                    idsStringBuilder.append(idsToExcludeList.removeAt(0))

                    // 如果有多个ID，构建IN语句
                    for (idIndex in 1 until minOf(maxIds, idCount)) {
                        // Always takes index 0, so the list shrinks to the ids not placed in the
                        // clause.
                        idsStringBuilder.append(",").append(idsToExcludeList.removeAt(0))
                    }

                    // 在查询条件中排除这些ID
                    query = query?.plus(" AND _id NOT IN (${idsStringBuilder})")
                        ?: "_id NOT IN (${idsStringBuilder})"
                }

                val cursor = client.query(queryArgs.uri,
                    queryArgs.projections,
                    query,
                    null,
                    "")

                cursor?.use {
                    val resultHashSet = hashSetOf<T>()
                    // Leftover ids are filtered here; each matched id is removed so later lookups
                    // scan a shorter list.
                    if (idCount > maxIds) {
                        // 遍历游标结果
                        while (it.moveToNext()) {
                            val id = it.getLong(queryArgs.idIndex)
                            if (!idsToExcludeList.contains(id)) {
                                resultHashSet.add(cursorToItem.mapCursor<T>(it))
                            } else {
                                idsToExcludeList.remove(id)
                            }
                        }
                    } else {
                        while (it.moveToNext()) {
                            resultHashSet.add(cursorToItem.mapCursor<T>(it))
                        }
                    }
                    return resultHashSet
                }
                // Reached only when the provider returned a null cursor.
                return hashSetOf()
            }
        }
        catch (e: Throwable) {
            Log.e(TAG, "getAllModeSelectItems e = ${e}")
        }

        // A null client or a logged exception ends here with an empty set.
        return hashSetOf()
    }

    companion object {
        private const val TAG = "CursorSelectManager"
        private const val MANAGE_SELECT_NONE = 0
        private const val MANAGE_SELECT_INCLUDE = 1
        private const val MANAGE_SELECT_EXCLUDE = 2
    }

}
