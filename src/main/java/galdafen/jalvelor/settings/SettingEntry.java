/*
 * Holds one settings row as public fields: a view type, a title and, for title/value rows, a value
 * and an enabled flag.
 */
package galdafen.jalvelor.settings;

public class SettingEntry {

    public int    viewType;
    public String title;
    public String value;
    public boolean enabled;

    /**
     * Leaves value null and enabled false, the field defaults.
     */
    public SettingEntry(int viewType, String title) {
        this.viewType = viewType;
        this.title = title;
    }

    /**
     * Title/value entry: viewType is always 1 and the entry starts disabled.
     */
    public SettingEntry(String title, String value) {
        this.viewType = 1;
        this.title = title;
        this.value = value;
        this.enabled = false;
    }
}
