// Stand-in for the vendor settings library's search-indexables base: the framework's
// SearchIndexablesProvider, its three queries handed to the short names the app overrides.
package com.oplus.settingslib.provider;

import android.database.Cursor;
import android.provider.SearchIndexablesProvider;

public abstract class OplusSearchIndexablesProvider extends SearchIndexablesProvider {
    /** The keys not to index. */
    public abstract Cursor a(String[] projection);

    /** The raw-data rows. */
    public abstract Cursor b(String[] projection);

    /** The XML resources to index. */
    public abstract Cursor d(String[] projection);

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return a(projection);
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        return b(projection);
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        return d(projection);
    }
}
