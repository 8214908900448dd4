/*
 * Mutable holder for one search row. The constructor fills the key, the title id and the two
 * intent fields, while rank, icon id, summaries and entries stay 0 or null until a caller sets
 * them.
 */
package searchdata;

/** One searchable setting: its key, title and the screen that opens it. */
public class SearchRawData {
    public int rank;
    public int titleResId;
    public String summaryOn;
    public String summaryOff;
    public String entries;
    public int iconResId;
    public String intentAction;
    public String intentTargetClass;
    public String key;

    public SearchRawData(String key, int titleResId, String intentAction, String intentTargetClass) {
        this.key = key;
        this.titleResId = titleResId;
        this.intentAction = intentAction;
        this.intentTargetClass = intentTargetClass;
    }
}
