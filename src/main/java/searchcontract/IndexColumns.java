/*
 * Re-exports the platform's raw-data column list, so cursors built for settings search use exactly
 * SearchIndexablesContract's columns.
 */
package searchcontract;

import android.provider.SearchIndexablesContract;

/** The columns of the raw-data rows a settings search asks for. */
public final class IndexColumns {
    public static final String[] rawDataColumns = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
}
