/*
 * Menu entry that is either a header or an item, chosen by which constructor builds it; children
 * and expanded decide which arrow the adapter shows.
 */
package galdafen.jalvelor.mainmenu;

import java.util.ArrayList;

public class MainMenuItem {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 0;

    public ArrayList<MainMenuItem> children = new ArrayList<>();
    public String label;
    public int iconRes;
    public int type;
    public boolean expanded;
    public int value;

    /**
     * Makes a header with no icon, while the three-argument constructor makes a normal item.
     */
    public MainMenuItem(String label, int value) {
        this.type = TYPE_HEADER;
        this.label = label;
        this.value = value;
    }

    public MainMenuItem(String label, int iconRes, int value) {
        this.type = TYPE_ITEM;
        this.label = label;
        this.iconRes = iconRes;
        this.value = value;
    }
}
