package galdafen.jalvelor.events;

import b.i.b.b_2;

/**
 * Event name constants and one shared instance created at class load. The private constructor
 * prevents other instances.
 */
public class AppEvents {
    public static final String UPDATE_THEME = "UPDATE_THEME";
    public static final String UPDATE_TOWN_INFO = "UPDATE_TOWN_INFO";
    public static final String UPDATE_WISH_LIST = "UPDATE_WISH_LIST";
    public static final String UPDATE_TOWN_CHANGE = "UPDATE_TOWN_CHANGE";
    public static final String UPDATE_ACHIEV = "UPDATE_ACHIEV";

    private static b_2 ourInstance = new b_2();

    public static b_2 getInstance() {
        return ourInstance;
    }

    private AppEvents() {
    }
}
