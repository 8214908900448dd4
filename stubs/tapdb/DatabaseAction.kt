// Stand-in for the vendor database library: work run in one transaction.
package tapdb

import com.heytap.baselib.database.ITapDatabase

interface DatabaseAction {
    /** True commits the transaction. */
    fun execute(db: ITapDatabase): Boolean
}
