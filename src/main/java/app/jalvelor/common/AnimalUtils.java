/*
 * Shared static helpers that the screens call directly; the label tables are the only state they
 * keep. Town and wish-list calls all go through AppPreferences, and a wish is addressed by its
 * slot number and a town index. The label tables stay null until initialize() runs, and each later
 * call rebuilds them in the current language. Compatibility scores come from three fixed name
 * tables compared without case. Every remote picture or sound address is BASE_URL plus a fixed
 * folder and the item's number or id.
 */
package app.jalvelor.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

/**
 * Static helpers: the current town and its wish slots, the localized tab and filter labels, card
 * series, villager compatibility, colours, and the addresses of images and music on the content
 * server.
 */
public class AnimalUtils {

    /** Every image and music address is built on this base. */
    public static final String BASE_URL = "http://content.example/";

    /**
     * Slots 0 to 9 per town; addToWishList scans them in this order when it looks for a free one.
     */
    private static final int WISH_SLOTS = 10;

    /** Month tab labels: R.string.all, then "1" + R.string.month ... "12" + R.string.month. */
    public static String[] monthTabs;
    /** Species filter labels; entry 0 (R.string.all) means no filter. */
    public static String[] firstFilters;
    /** Personality filter labels; entry 0 (R.string.all) means no filter. */
    public static String[] secondFilters;
    /** Art item id (1..33) to "altName,name,description". */
    public static SparseArray<String> artData;

    // ---- town and wish list ----

    private static Context appContext() {
        // Taken from the application object, so callers of the town helpers need not pass a
        // Context.
        return AnimalApplication.getInstance();
    }

    /** The current town; 0 is the first town, whose keys carry no suffix. */
    public static int getCurrentTownIndex() {
        return AppPreferences.getTownIndex(appContext());
    }

    public static void setCurrentTown(int index) {
        AppPreferences.setTownIndex(appContext(), index);
    }

    public static int getTownCount() {
        return AppPreferences.getTownMaximum(appContext());
    }

    public static void deleteTown(int index) {
        AppPreferences.clearTownData(appContext(), index);
    }

    /** Never null: an empty slot comes back as a WishItem without animal. */
    public static WishItem loadWishItem(int pos, int index) {
        return AppPreferences.loadWishItem(appContext(), pos, index);
    }

    /**
     * Saves under item.slot, so the item must carry its slot. Unlike addToWishList, it takes the
     * town index from the caller and posts no event.
     */
    public static void updateWishItem(Context context, WishItem item, int index) {
        AppPreferences.saveWishItem(context, item, item.slot, index);
    }

    /** The slot argument of addToWishList that means "the first free slot". */
    public static int getWishSlot() {
        return -1;
    }

    /**
     * Puts the animal into wish.slot when wish is given, else into slot, else (slot below 0) into
     * the first empty slot of the current town. The slot keeps its achieved flag. The item is saved
     * and then posted on AppEvents, where the wish screens copy it and the pickers close. Nothing
     * happens when every slot is taken.
     */
    public static void addToWishList(Context context, Animal animal, WishItem wish, int slot) {
        // Always the current town, whatever town the given wish was loaded from.
        int index = getCurrentTownIndex();
        // A wish given with a negative slot also goes through the free-slot search below.
        int pos = wish != null ? wish.slot : slot;
        if (pos < 0) {
            // The first empty slot wins: with slots 0 and 1 taken and slot 2 empty, pos becomes 2.
            for (int i = 0; i < WISH_SLOTS; i++) {
                if (AppPreferences.loadWishItem(context, i, index).animal == null) {
                    pos = i;
                    break;
                }
            }
            // Still -1 means all ten slots hold an animal.
            if (pos < 0) {
                return;
            }
        }

        // Loaded again rather than built new, so the slot's other saved fields stay; only slot and
        // animal are overwritten.
        WishItem item = AppPreferences.loadWishItem(context, pos, index);
        item.slot = pos;
        item.animal = animal;
        AppPreferences.saveWishItem(context, item, pos, index);
        // Posted after the save, so a subscriber that reloads from preferences sees the new
        // animal.
        AppEvents.getInstance().post(item);
    }

    // ---- localized tables ----

    /** Fills the label tables from the app's resources in the current language. */
    public static void initialize() {
        Resources res = appContext().getResources();
        String all = res.getString(R.string.all);
        String month = res.getString(R.string.month);

        // The index is the month number: monthTabs[3] is "3" followed by the month word, and index
        // 0 is the all entry.
        monthTabs = new String[13];
        monthTabs[0] = all;
        for (int i = 1; i <= 12; i++) {
            monthTabs[i] = i + month;
        }

        // After withAll, filter index k+1 is resource entry k, so the species at resource position
        // 0 is filter 1.
        firstFilters = withAll(all, res.getStringArray(R.array.species));
        secondFilters = withAll(all, res.getStringArray(R.array.personalities));

        String[] art = res.getStringArray(R.array.art_data);
        artData = new SparseArray<>();
        // Keys start at 1, so the first resource entry is stored under id 1.
        for (int i = 1; i <= art.length; i++) {
            artData.put(i, art[i - 1]);
        }
    }

    /**
     * Returns a new array one longer than labels with all in front; labels itself is left as is.
     */
    private static String[] withAll(String all, String[] labels) {
        String[] result = new String[labels.length + 1];
        result[0] = all;
        System.arraycopy(labels, 0, result, 1, labels.length);
        return result;
    }

    /** A downloaded animal list that replaces R.raw.animals_plus when present. */
    public static File getAnimalsFile() {
        // Only a path is built here; nothing is created or checked on disk.
        return new File(appContext().getFilesDir(), "animals_plus.json");
    }

    /** A downloaded NPC list that replaces R.raw.npcs when present. */
    public static File getNpcsFile() {
        return new File(appContext().getFilesDir(), "npcs.json");
    }

    /** A downloaded public work list that replaces R.raw.public_work when present. */
    public static File getPublicWorkFile() {
        return new File(appContext().getFilesDir(), "public_work.txt");
    }

    // ---- card series ----

    /**
     * Category 0 matches every card; 1 to 4 the numbered series n (plain numbers 100(n-1)+1 to
     * 100n); 5, 6 and 7 the cards marked "+", "s" and "f".
     */
    public static boolean matchesCategory(int category, String cardno) {
        // Example: category 2 accepts "150" (100 < 150 <= 200) and rejects "+3", which fails the
        // digits test.
        switch (category) {
            case 0:
                return true;
            // Cases 5 to 7 look for the marker anywhere in the number, so a number with two
            // markers matches both categories.
            case 5:
                return cardno.contains("+");
            case 6:
                return cardno.contains("s");
            case 7:
                return cardno.contains("f");
            default:
                // A marked number never falls into a numbered series, because only all-digit
                // strings get past this test.
                if (!cardno.matches("\\d+")) {
                    return false;
                }
                int number = Integer.parseInt(cardno);
                return number > 100 * (category - 1) && number <= 100 * category;
        }
    }

    /** The badge drawn behind the card number. */
    public static int getCardBackground(String cardno) {
        // Tested in the order +, s, f, so the first marker found picks the badge.
        if (matchesCategory(5, cardno)) {
            return R.drawable.card_plus;
        } else if (matchesCategory(6, cardno)) {
            return R.drawable.card_s;
        } else if (matchesCategory(7, cardno)) {
            return R.drawable.card_f;
        }
        return R.drawable.card_normal;
    }

    // ---- compatibility ----

    private static final String[] PERSONALITIES = {
            "Lazy", "Jock", "Cranky", "Smug", "Normal", "Peppy", "Snooty", "Uchi"
    };

    // Symmetric, 1 (clash) to 6 (best friends), in the order of PERSONALITIES.
    private static final int[][] PERSONALITY_POINTS = {
            {5, 1, 3, 3, 6, 4, 2, 5},
            {1, 4, 2, 2, 3, 6, 1, 5},
            {3, 2, 3, 1, 4, 1, 6, 4},
            {3, 2, 1, 3, 5, 4, 5, 2},
            {6, 3, 4, 5, 5, 4, 3, 3},
            {4, 6, 1, 4, 4, 5, 2, 3},
            {2, 1, 6, 5, 3, 2, 3, 1},
            {5, 5, 4, 2, 3, 3, 1, 4}
    };

    // In zodiac order, so index % 4 is the element: 0 fire, 1 earth, 2 air, 3 water.
    private static final String[] CONSTELLATIONS = {
            "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
            "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"
    };

    /**
     * speciesPoints checks each pair in both orders, so every pair is listed only once.
     */
    private static final String[][] PREDATOR_PREY = {
            {"Cat", "Mouse"}, {"Cat", "Bird"}, {"Cat", "Hamster"}, {"Wolf", "Sheep"}, {"Wolf", "Goat"},
            {"Wolf", "Rabbit"}, {"Lion", "Deer"}, {"Tiger", "Deer"}, {"Eagle", "Mouse"},
            {"Eagle", "Rabbit"}, {"Alligator", "Duck"}
    };

    /**
     * Score of a pair, the sum of three parts (2 to 17, most pairs 7 to 14):
     * personality 1..6 from PERSONALITY_POINTS; star sign by element, 6 same element, 5 fire-air
     * or earth-water, 3 fire-earth or air-water, 1 fire-water or earth-air; species 5 when the
     * same, 0 for a predator and its prey, else 3. An unknown personality or sign counts 3.
     * The same for both orders.
     */
    public static int getCompatibility(Animal a, Animal b) {
        // Example: a Lazy Aries and a Normal Leo of different, unrelated species score 6 + 6 + 3 =
        // 15.
        return personalityPoints(a.personality, b.personality)
                + signPoints(a.constellation, b.constellation)
                + speciesPoints(a.species, b.species);
    }

    /**
     * Compares without case and returns -1 when the value is absent; a null value never matches,
     * so it also gives -1.
     */
    private static int indexOf(String[] table, String value) {
        for (int i = 0; i < table.length; i++) {
            if (table[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    private static int personalityPoints(String p1, String p2) {
        int i = indexOf(PERSONALITIES, p1);
        int j = indexOf(PERSONALITIES, p2);
        // If either side is unknown, the neutral 3 is returned instead of indexing the table.
        return i < 0 || j < 0 ? 3 : PERSONALITY_POINTS[i][j];
    }

    private static int signPoints(String s1, String s2) {
        int i = indexOf(CONSTELLATIONS, s1);
        int j = indexOf(CONSTELLATIONS, s2);
        if (i < 0 || j < 0) {
            return 3;
        }
        // Example: Aries (0) and Cancer (3) give elements 0 and 3; they differ by 3, not 2, and
        // add up to 3, so fire-water scores 1.
        int e1 = i % 4;
        int e2 = j % 4;
        if (e1 == e2) {
            return 6;
        } else if (Math.abs(e1 - e2) == 2) {
            // A difference of 2 pairs fire with air and earth with water.
            return 5;
        } else if (e1 + e2 == 3) {
            // A sum of 3 with different elements is fire-water (0,3) or earth-air (1,2).
            return 1;
        }
        // Only fire-earth (0,1) and air-water (2,3) reach this line.
        return 3;
    }

    private static int speciesPoints(String s1, String s2) {
        // A missing species counts the neutral 3, like an unknown personality.
        if (s1 == null || s2 == null) {
            return 3;
        }
        // The same species is tested before the predator list, so it always scores 5.
        if (s1.equalsIgnoreCase(s2)) {
            return 5;
        }
        for (String[] pair : PREDATOR_PREY) {
            if ((pair[0].equalsIgnoreCase(s1) && pair[1].equalsIgnoreCase(s2))
                    || (pair[0].equalsIgnoreCase(s2) && pair[1].equalsIgnoreCase(s1))) {
                return 0;
            }
        }
        return 3;
    }

    /**
     * Every other villager (by name; NPCs are not in the list) ranked by getCompatibility with the
     * given one, best first. Returns copies with `point` set, so the shared list is left as is.
     */
    public static ArrayList<Animal> getRecommendedAnimals(Animal animal) {
        ArrayList<Animal> result = new ArrayList<>();
        for (Animal other : AnimalApplication.getInstance().getAnimals()) {
            // When the given animal has no name, nothing is skipped, so it can appear in its own
            // ranking.
            if (other.name != null && other.name.equals(animal.name)) {
                continue;
            }
            // The shared list's objects are never written; the score goes on the copy.
            Animal copy = copyOf(other);
            copy.point = getCompatibility(animal, other);
            result.add(copy);
        }
        Collections.sort(result, new Comparator<Animal>() {
            @Override
            public int compare(Animal a1, Animal a2) {
                // Sorts by point, highest first. Scores stay within 2..17, so the subtraction
                // cannot overflow. Collections.sort is stable, so equal scores keep the list
                // order.
                return a2.point - a1.point;
            }
        });
        return result;
    }

    /**
     * Only the fields listed here are carried over; any other field of Animal keeps its default
     * value on the copy.
     */
    private static Animal copyOf(Animal a) {
        Animal copy = new Animal();
        copy.no = a.no;
        copy.name = a.name;
        copy.species = a.species;
        copy.gender = a.gender;
        copy.img = a.img;
        copy.coffee = a.coffee;
        copy.personality = a.personality;
        copy.day = a.day;
        copy.month = a.month;
        copy.constellation = a.constellation;
        copy.speaking = a.speaking;
        copy.cardno = a.cardno;
        copy.point = a.point;
        return copy;
    }

    // ---- units, dates, colours ----

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 16 dp at a density of 1.5 gives 24 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Date and time in the default locale's medium/short style. */
    public static String formatDate(long millis) {
        // A new formatter on each call, using the default locale at that moment.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    /** The colour with its brightness lowered by a fifth, for the status bar. */
    public static int darkenColor(int color) {
        // Only the V of HSV drops: a value of 1.0 becomes 0.8. Hue and saturation are unchanged,
        // and the original alpha is put back.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The colour at half opacity, for hint text. */
    public static int getHintColor(int color) {
        // The alpha is replaced, not scaled: 0xFF336699 and 0x10336699 both give 0x80336699.
        return (color & 0x00FFFFFF) | 0x80000000;
    }

    /** The colour at 80% opacity, for the title band of list rows. */
    public static int adjustColor(int color) {
        // 0xCC is 204 of 255, so any input alpha becomes 80%.
        return (color & 0x00FFFFFF) | 0xCC000000;
    }

    // ---- addresses on the content server ----

    public static String bugIcon(int no) {
        // The folder is fixed for each collection; only the number changes in the address.
        return BASE_URL + "bugs/icon/" + no + ".png";
    }

    public static String bugArt(int no) {
        return BASE_URL + "bugs/art/" + no + ".png";
    }

    public static String bugArtFallback(int no) {
        return BASE_URL + "bugs/art_fallback/" + no + ".png";
    }

    public static String getListImage(int no) {
        return BASE_URL + "fish/list/" + no + ".png";
    }

    public static String getDetailPreview(int no) {
        return BASE_URL + "fish/preview/" + no + ".png";
    }

    public static String getDetailImage(int no) {
        return BASE_URL + "fish/detail/" + no + ".png";
    }

    public static String getThumbUrl(int no) {
        return BASE_URL + "sea/thumb/" + no + ".png";
    }

    public static String getArtUrl(int no) {
        return BASE_URL + "sea/art/" + no + ".png";
    }

    public static String getArtFallbackUrl(int no) {
        return BASE_URL + "sea/art_fallback/" + no + ".png";
    }

    /** Villager picture. */
    public static String getImageUrl(Animal animal) {
        return BASE_URL + "animals/" + animal.no + ".png";
    }

    public static String npcImage(Animal animal) {
        return BASE_URL + "npcs/" + animal.no + ".png";
    }

    /** Public work thumbnail. */
    public static String getImageUrl(String itemId) {
        return BASE_URL + "publicwork/" + itemId + ".png";
    }

    /** K.K. song album art. */
    public static String getImageUrl(int no) {
        // The overloads choose the folder by argument type, so an int villager number passed here
        // lands in the music folder, not in animals/.
        return BASE_URL + "music/tk/art/" + no + ".png";
    }

    /** Amiibo card picture, by card number ("12", "+3", "s1", "f2"). */
    public static String getAmiboUrl(Animal animal) {
        // cardno is joined in without encoding, so "+3" stays a literal plus in the path.
        return BASE_URL + "amiibo/" + animal.cardno + ".png";
    }

    public static String getFtImageUrl(Animal animal) {
        return BASE_URL + "animals/ft/" + animal.no + ".png";
    }

    public static String getFallbackFtImageUrl(Animal animal) {
        return BASE_URL + "animals/ft_fallback/" + animal.no + ".png";
    }

    /** The picture address that comes with the data. */
    public static String getFallbackUrl(Animal animal) {
        // Returned exactly as stored in the data, with no check; isValidUrl can tell whether it is
        // usable.
        return animal.img;
    }

    /** True for a non-empty, well-formed http or https address with a host. */
    public static boolean isValidUrl(String url) {
        // Null or empty fails before any parsing.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !TextUtils.isEmpty(parsed.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static String getArtImageUrl(int id) {
        return BASE_URL + "art/" + id + ".png";
    }

    /** Screenshot help illustration, pages 1 to 5. */
    public static String getInfoImageUrl(int page) {
        return BASE_URL + "screenshot/info/" + page + ".png";
    }

    /** K.K. song audio. */
    public static String getMusicUrl(int no) {
        return BASE_URL + "music/tk/" + no + ".ogg";
    }

    /** Town music; part is "normal", "rainy" or "snowy". */
    public static String getCityMusicUrl(int no, String part) {
        // Example: no 3 with part "rainy" gives music/city/3_rainy.ogg under BASE_URL.
        return BASE_URL + "music/city/" + no + "_" + part + ".ogg";
    }
}
