/*
 * Abstract base for cursor-backed list adapters that inflate one layout per row and add selection,
 * checkbox display, loading, pausing, caching and sync control. It also implements Runnable and
 * ItemFinder, so run and the finder methods are left to subclasses, like every control method
 * declared here.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

import app.cache.init.ItemFinder;

import com.oplus.utils.FileEntry;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SelectableCursorAdapter extends ResourceCursorAdapter implements Runnable, ItemFinder {

    public SelectableCursorAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
    }
    /**
     * autoRequery is passed unchanged to the ResourceCursorAdapter constructor.
     */
    public SelectableCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    public abstract void stopSync();
    public abstract void refresh();
    public abstract void clearSelection();
    public abstract HashMap<FileEntry, Boolean> getCheckedItems();
    public abstract boolean isSelecting();
    public abstract void setShowCheckbox(boolean showCheckbox);
    public abstract void setSelectMode(boolean selectMode);
    /**
     * Builds a FileEntry from the row the cursor is currently positioned on.
     */
    public abstract FileEntry toItem(Cursor cursor);
    public abstract void setLoading(boolean loading);
    /**
     * The cache maps Long keys to FileEntry in a ConcurrentHashMap, so it can be shared across
     * threads.
     */
    public abstract void setCache(ConcurrentHashMap<Long, FileEntry> cache);
    public abstract void setPaused(boolean paused);
    public abstract void reload();
}
