// Stand-in for the vendor data-wash framework's callback: values it asks the app for and the database it hands over.
package datawash;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface DataWashCallback {
    Object getValue(String key);

    void washData(SQLiteDatabase db, Context context);
}
