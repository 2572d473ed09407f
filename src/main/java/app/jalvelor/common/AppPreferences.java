/*
 * Persists app settings and per-town data in one private SharedPreferences file reached through
 * getPreferences. Plain flags and values sit under fixed keys. Town-scoped entries add a suffix
 * taken from a town index: index 0 maps to the bare key, while index n above 0 appends n (town
 * fields) or n plus an underscore (wish items and collections). Structured objects are stored as
 * Gson JSON strings and rebuilt on load, and a new default object is returned when the key is
 * absent or empty. Every write goes through Editor.apply, which updates the in-memory values at
 * once and writes to disk in the background.
 */
package app.jalvelor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.util.Calendar;

import com.google.gson.Gson;
import galdafen.jalvelor.art.CollectionProgress;
import app.jalvelor.collector.bugs.BugCollection;
import galdafen.jalvelor.collector.fish.AchievementTracker;
import jalvelor.collector.sea.CollectionTracker;
import galdafen.jalvelor.wish.WishItem;

public class AppPreferences {

    /**
     * Any int may be stored, but isAdRemoved treats only exactly 1 as removed, so storing 0 or 2
     * both read back as not removed.
     */
    public static void setAdRemove(Context context, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_AD_REMOVE", value);
        editor.apply();
    }

    public static boolean isAdRemoved(Context context) {
        return 1 == getPreferences(context).getInt("PREF_AD_REMOVE", 0);
    }

    /**
     * Records the current wall-clock time in epoch milliseconds; getAdRemoveCheck returns 0 until
     * this has run once.
     */
    public static void setAdRemoveCheck(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong("PREF_AD_REMOVE_CHECK", System.currentTimeMillis());
        editor.apply();
    }

    public static long getAdRemoveCheck(Context context) {
        return getPreferences(context).getLong("PREF_AD_REMOVE_CHECK", 0);
    }

    /**
     * isAdRemovedToday reads the value back as epoch milliseconds, and 0 means no active one-day
     * removal.
     */
    public static void setAdRemoveOneDay(Context context, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong("PREF_AD_REMOVE_ONEDAY", value);
        editor.apply();
    }

    /**
     * Returns true only when the stored timestamp falls on the same calendar year and day of year
     * as now, in the default time zone. A stale timestamp is cleared as a side effect, so this
     * check may also write preferences.
     */
    public static boolean isAdRemovedToday(Context context) {

        long lastday = getPreferences(context).getLong("PREF_AD_REMOVE_ONEDAY", 0);
        // Zero is both the unset default and the value written back on expiry, so it returns early
        // without building calendars.
        if (lastday == 0) {
            return false;
        }


        Calendar prev = Calendar.getInstance();
        prev.setTimeInMillis(lastday);
        Calendar today = Calendar.getInstance();

        Logger.log("TEST", "isAdRemovesOneDay 광고시청날짜:" + prev.get(Calendar.DATE) + " 오늘날짜:" + today.get(Calendar.DATE));

        // Both fields are compared because day of year repeats each year: day 40 of last year
        // would otherwise match day 40 of this year. A value saved at 23:59 yesterday differs in
        // day of year and counts as expired.
        if (prev.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || prev.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            // Resets the stored value so later calls stop at the zero check.
            setAdRemoveOneDay(context, 0);
            return false;
        }

        return true;
    }

    /**
     * The watch-ad offer is hidden while ads are already removed for today.
     */
    public static boolean shouldHideWatchAd(Context context) {
        return isAdRemovedToday(context);
    }

    /**
     * Passing null removes the key, and getAdRemoveToken then returns its null default.
     */
    public static void setAdRemoveToken(Context context, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("PREF_AD_REMOVE_TOKEN", value);
        editor.apply();
    }

    public static String getAdRemoveToken(Context context) {
        String value = getPreferences(context).getString("PREF_AD_REMOVE_TOKEN", null);
        return value;
    }

    public static void setLanguageIndex(Context context, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_LANGUAGE_INDEX", value);
        editor.apply();
    }

    public static int getLanguageIndex(Context context) {
        return getPreferences(context).getInt("PREF_LANGUAGE_INDEX", 0);
    }

    /**
     * Returns 1 when the key has never been written.
     */
    public static int getTownMaximum(Context context) {
        return getPreferences(context).getInt("PREF_TOWN_MAXIMUM", 1);
    }

    public static void setTownIndex(Context context, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_TOWN_INDEX", value);
        editor.apply();
    }

    /**
     * Defaults to 0, which selects the unsuffixed town keys.
     */
    public static int getTownIndex(Context context) {
        return getPreferences(context).getInt("PREF_TOWN_INDEX", 0);
    }

    public static void setTownName(Context context, String value, int index) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // An index of 0 or below yields the bare key, so town 0 uses "PREF_TOWN_NAME" and town 2
        // uses "PREF_TOWN_NAME2", with no separator. The getter and clearTownData build the same
        // key and must stay in step with it.
        String key = "PREF_TOWN_NAME" + (index > 0 ? index : "");
        editor.putString(key, value);
        editor.apply();
    }

    public static String getTownName(Context context, int index) {
        String key = "PREF_TOWN_NAME" + (index > 0 ? index : "");
        return getPreferences(context).getString(key, null);
    }

    /**
     * Same key scheme as setTownName; the getter returns null for a town that never had a value or
     * was cleared.
     */
    public static void setTownMyName(Context context, String value, int index) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = "PREF_TOWN_MY_NAME" + (index > 0 ? index : "");
        editor.putString(key, value);
        editor.apply();
    }

    public static String getTownMyName(Context context, int index) {
        String key = "PREF_TOWN_MY_NAME" + (index > 0 ? index : "");
        return getPreferences(context).getString(key, null);
    }

    public static void setTownMyProfile(Context context, String value, int index) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = "PREF_TOWN_MY_PROFILE" + (index > 0 ? index : "");
        editor.putString(key, value);
        editor.apply();
    }

    public static String getTownMyProfile(Context context, int index) {
        String key = "PREF_TOWN_MY_PROFILE" + (index > 0 ? index : "");
        return getPreferences(context).getString(key, null);
    }

    public static void setTownFriendCode(Context context, String code, int index) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = "PREF_TOWN_FRIEND_CODE" + (index > 0 ? index : "");
        editor.putString(key, code);
        editor.apply();
    }

    public static String getTownFriendCode(Context context, int index) {
        String key = "PREF_TOWN_FRIEND_CODE" + (index > 0 ? index : "");
        return getPreferences(context).getString(key, null);
    }

    public static void setTownDreamCode(Context context, String code, int index) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = "PREF_TOWN_DREAM_CODE" + (index > 0 ? index : "");
        editor.putString(key, code);
        editor.apply();
    }

    public static String getTownDreamCode(Context context, int index) {
        String key = "PREF_TOWN_DREAM_CODE" + (index > 0 ? index : "");
        return getPreferences(context).getString(key, null);
    }

    /**
     * getThemeColor returns its fixed default int whenever this key is unset.
     */
    public static void setThemeColor(Context context, int color) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_THEME_COLOR2", color);
        editor.apply();
    }

    public static int getThemeColor(Context context) {
        return getPreferences(context).getInt("PREF_THEME_COLOR2", -14244198);
    }

    /**
     * Reads the wish entry at slot pos for the given town: town 0 with pos 3 reads
     * "pref_wish_list_item_3", and town 2 with pos 3 reads "pref_wish_list_item_2_3". A missing or
     * empty string yields a new WishItem for that slot instead of null, while malformed JSON makes
     * Gson throw.
     */
    public static WishItem loadWishItem(Context context, int pos, int index) {
        String key = "pref_wish_list_item_" + (index > 0 ? index + "_" : "");
        key += pos;
        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, WishItem.class);
        }
        return new WishItem(pos, null, 0); // default
    }

    /**
     * A null item stores null, which putString treats as removing the key, so the next
     * loadWishItem returns the default item for that slot.
     */
    public static void saveWishItem(Context context, WishItem item, int pos, int index) {
        String key = "pref_wish_list_item_" + (index > 0 ? index + "_" : "");
        key += pos;
        SharedPreferences prefs = getPreferences(context);
        String json = null;
        if (item != null) {
            json = new Gson().toJson(item);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Removes the stored values for one town in a single editor batch: the five town fields, wish
     * slots 0 to 9 and five per-town collections. The loop does not reach wish slots 10 and above,
     * and the tracker written by saveAmiiboCollection has no town suffix, so it remains.
     */
    public static void clearTownData(Context context, int index) {

        //clear town data
        SharedPreferences.Editor editor = getPreferences(context).edit();

        editor.remove("PREF_TOWN_MY_PROFILE" + (index > 0 ? index : ""));
        editor.remove("PREF_TOWN_NAME" + (index > 0 ? index : ""));
        editor.remove("PREF_TOWN_MY_NAME" + (index > 0 ? index : ""));
        editor.remove("PREF_TOWN_FRIEND_CODE" + (index > 0 ? index : ""));
        editor.remove("PREF_TOWN_DREAM_CODE" + (index > 0 ? index : ""));

        String key = "pref_wish_list_item_" + (index > 0 ? index + "_" : "");
        for (int pos = 0; pos < 10; pos++) {
            editor.remove(key + pos);
        }

        //clear town data
        editor.remove("pref_sea_collection_list" + (index > 0 ? index + "_" : ""));
        // These keys use the same index-plus-underscore suffix as the collection save and load
        // methods, so town 2 clears "pref_bugs_collection_list2_".
        editor.remove("pref_bugs_collection_list" + (index > 0 ? index + "_" : ""));
        editor.remove("pref_fish_collection_list" + (index > 0 ? index + "_" : ""));
        editor.remove("pref_pwork_collection_list" + (index > 0 ? index + "_" : ""));
        editor.remove("pref_art_collection_list" + (index > 0 ? index + "_" : ""));

        // The removals queued above take effect together here.
        editor.apply();
    }

    /**
     * The town comes from AnimalUtils.getCurrentTownIndex rather than a parameter, so a save or
     * load applies to whichever town is current at the time of the call. For example, town 1 uses
     * "pref_sea_collection_list1_" and town 0 uses the bare key.
     */
    public static void saveSeaCollection(Context context, CollectionTracker tracker) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_sea_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        // A null tracker leaves json null, and putString with null removes the key, so the next
        // load returns a new empty tracker.
        String json = null;
        if (tracker != null) {
            json = new Gson().toJson(tracker);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns a new CollectionTracker when the key is missing or empty, never null; malformed JSON
     * makes Gson throw instead.
     */
    public static CollectionTracker loadSeaCollection(Context context) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_sea_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, CollectionTracker.class);
        }
        return new CollectionTracker();
    }


    /**
     * Follows the saveSeaCollection pattern under the bugs key, which clearTownData also removes.
     */
    public static void saveBugsCollection(Context context, BugCollection bugCollection) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_bugs_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String json = null;
        if (bugCollection != null) {
            json = new Gson().toJson(bugCollection);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Falls back to a new BugCollection when the current town has nothing stored.
     */
    public static BugCollection loadBugsCollection(Context context) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_bugs_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, BugCollection.class);
        }
        return new BugCollection();
    }


    /**
     * Same pattern under the fish key; a null tracker deletes the stored entry.
     */
    public static void saveFishCollection(Context context, AchievementTracker tracker) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_fish_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String json = null;
        if (tracker != null) {
            json = new Gson().toJson(tracker);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns a new AchievementTracker for a town with no stored fish data.
     */
    public static AchievementTracker loadFishCollection(Context context) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_fish_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, AchievementTracker.class);
        }
        return new AchievementTracker();
    }

    /**
     * Unlike the other collections this key has no town suffix, so all towns share one tracker.
     */
    public static void saveAmiiboCollection(Context context, jalvelor.amiibo.AchievementTracker tracker) {
        String key = "pref_amiibo_collection_list";
        SharedPreferences prefs = getPreferences(context);
        String json = null;
        if (tracker != null) {
            json = new Gson().toJson(tracker);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns a new tracker of the same type when nothing is stored.
     */
    public static jalvelor.amiibo.AchievementTracker loadAmiiboCollection(Context context) {
        String key = "pref_amiibo_collection_list";
        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, jalvelor.amiibo.AchievementTracker.class);
        }
        return new jalvelor.amiibo.AchievementTracker();
    }

    /**
     * Town-scoped under the pwork key, which clearTownData removes for the matching index.
     */
    public static void savePublicWorkCollection(Context context, galdafen.jalvelor.publicwork.CollectionProgress tracker) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_pwork_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String json = null;
        if (tracker != null) {
            json = new Gson().toJson(tracker);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    public static galdafen.jalvelor.publicwork.CollectionProgress loadPublicWorkCollection(Context context) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_pwork_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, galdafen.jalvelor.publicwork.CollectionProgress.class);
        }
        return new galdafen.jalvelor.publicwork.CollectionProgress();
    }

    /**
     * Same scheme for the art tracker; a null argument deletes the stored entry.
     */
    public static void saveArtCollection(Context context, CollectionProgress tracker) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_art_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String json = null;
        if (tracker != null) {
            json = new Gson().toJson(tracker);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Missing or empty data yields a new CollectionProgress.
     */
    public static CollectionProgress loadArtCollection(Context context) {
        int townIndex = AnimalUtils.getCurrentTownIndex();
        String key = "pref_art_collection_list" + (townIndex > 0 ? townIndex + "_" : "");

        SharedPreferences prefs = getPreferences(context);
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            return new Gson().fromJson(string, CollectionProgress.class);
        }
        return new CollectionProgress();

    }

    /**
     * The setters shown here write only 1, so once set, the matching isShowcase checks keep
     * returning true.
     */
    public static void setShowcase(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_SHOWCASE", 1);
        editor.apply();
    }

    public static void setShowcaseScreenshot(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_SHOWCASE_SCREENSHOT", 1);
        editor.apply();
    }

    public static void setShowcaseTownSwitch(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_SHOWCASE_TOWN_SWITCH", 1);
        editor.apply();
    }

    public static boolean isShowcaseEnabled(Context context) {
        return 1 == getPreferences(context).getInt("PREF_SHOWCASE", 0);
    }

    public static boolean isShowcaseScreenshot(Context context) {
        return 1 == getPreferences(context).getInt("PREF_SHOWCASE_SCREENSHOT", 0);
    }

    public static boolean isShowcaseTownSwitch(Context context) {
        return 1 == getPreferences(context).getInt("PREF_SHOWCASE_TOWN_SWITCH", 0);
    }

    /**
     * Each index has its own key, for example "PREF_CAPTURE_INDEX_2" for index 2.
     */
    public static void setCaptureEnabled(Context context, int index, boolean enabled) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("PREF_CAPTURE_INDEX_" + index, enabled ? 1 : 0);
        editor.apply();
    }

    /**
     * Unlike the other flags this one defaults to 1, so an index that was never set reads as
     * enabled.
     */
    public static boolean isCaptureEnabled(Context context, int index) {
        return 1 == getPreferences(context).getInt("PREF_CAPTURE_INDEX_" + index, 1);
    }

    public static void setCaptureDir(Context context, String captureDir) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("PREF_CAPTURE_DIR", captureDir);
        editor.apply();
    }

    /**
     * When the key is unset, the default comes from the external storage root path, evaluated on
     * every call.
     */
    public static String getCaptureDir(Context context) {
        return getPreferences(context).getString("PREF_CAPTURE_DIR", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Every method goes through this one file name in private mode, so all keys above share one
     * namespace and must not collide.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("jalvelor2", Context.MODE_PRIVATE);
    }
}
