/*
 * Holds a single Otto Bus shared process-wide through getInstance, together with string constants
 * naming app-wide update kinds; the private constructor prevents instantiation.
 */
package galdafen.jalvelor.events;

import com.squareup.otto.Bus;

public class AppEvents {
    public static final String UPDATE_THEME = "UPDATE_THEME";
    public static final String UPDATE_TOWN_INFO = "UPDATE_TOWN_INFO";
    public static final String UPDATE_WISH_LIST = "UPDATE_WISH_LIST";
    public static final String UPDATE_TOWN_CHANGE = "UPDATE_TOWN_CHANGE";
    public static final String UPDATE_ACHIEV = "UPDATE_ACHIEV";

    private static Bus ourInstance = new Bus();

    public static Bus getInstance() {
        return ourInstance;
    }

    private AppEvents() {
    }
}
