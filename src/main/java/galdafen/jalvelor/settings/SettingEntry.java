package galdafen.jalvelor.settings;

public class SettingEntry {

    public int    index;
    public String title;
    public String value;
    public boolean enabled;

    public SettingEntry(int index, String title) {
        this.index = index;
        this.title = title;
    }

    /**
     * Title/value entry: index is always 1 and the entry starts disabled.
     */
    public SettingEntry(String title, String value) {
        this.index = 1;
        this.title = title;
        this.value = value;
        this.enabled = false;
    }
}
