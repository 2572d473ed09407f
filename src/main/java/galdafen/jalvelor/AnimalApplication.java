/*
 * Keeps one application-wide instance that loads the app's reference lists (animals, NPCs, public
 * works and two music lists) and hands them out to screens. Animals, NPCs and public works are
 * read from a file in storage when it exists and otherwise from a bundled raw resource; the music
 * lists always come from raw resources, and every source except public works is parsed with Gson.
 * changeLanguage picks a locale from the saved preference or the system, applies it to the app's
 * resources and then reloads every list, and it runs from onCreate, from configuration changes and
 * from a system locale broadcast. Up to four WebViews are cached by index so chat screens can
 * reuse a loaded page.
 */
package galdafen.jalvelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.gson.MusicCity;
import galdafen.jalvelor.gson.MusicTK;
import galdafen.jalvelor.gson.Npc;
import galdafen.jalvelor.publicwork.PublicWork;
import galdafen.jalvelor.wish.WishItem;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AnimalApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Set only in onCreate and null before it; loadImage, refreshWishList and the other screens
     * that call getInstance rely on onCreate having run first.
     */
    private static AnimalApplication instance = null;

    /**
     * Refilled in place by loadAnimals, so a list obtained earlier from getAnimals sees the new
     * contents after a reload; order is plain cards, then the "+", "s" and "f" groups.
     */
    private ArrayList<Animal> animals = new ArrayList<>();
    /**
     * NPCs wrapped as Animal objects so they can be used wherever an Animal is expected.
     */
    private ArrayList<Animal> npcAnimals = new ArrayList<>();
    private ArrayList<PublicWork> publicWorks = new ArrayList<>();
    private ArrayList<MusicTK> musicTks = new ArrayList<>();
    private ArrayList<MusicCity> musicCities = new ArrayList<>();

    /**
     * Starts as the resource locale in onCreate and is overwritten by changeLanguage; when the
     * saved index is outside 0 to 4 the previous value is kept and applied again.
     */
    private Locale currentLocale;

    /**
     * Slots 0 to 2 each have their own field; every other index, negative ones included, shares
     * the fourth.
     */
    private WebView firstWebView, secondWebView, thirdWebView, fourthWebView;

    /**
     * Returns the request unfinished so the caller can add options and choose the target; the
     * placeholder is shown until the image arrives.
     */
    public static RequestCreator loadImage(String url) {
        RequestCreator creator = Picasso.with(getInstance()).load(url);
        creator.placeholder(R.drawable.newleaf);
        return creator;
    }

    public static AnimalApplication getInstance() {
        return instance;
    }

    /**
     * Animals are loaded before refreshWishList because it rebinds saved wish items to the freshly
     * loaded Animal objects.
     */
    private void loadAllData() {
        AnimalUtils.initialize();

        loadAnimals();
        loadNpcs();
        loadPublicWorks();
        loadMusicTks();
        loadMusicCities();
        refreshWishList();
    }

    private void refreshWishList() {

        ArrayList<WishItem> wishItems = new ArrayList<>();
        boolean hasItem = false;
        // Ten slots of the current town are read; null results are kept so that index i in the
        // second loop still matches slot i.
        for (int i=0; i<10; i++) {
            WishItem wishItem = AnimalUtils.loadWishItem(i, AnimalUtils.getCurrentTownIndex());
            wishItems.add(wishItem);
            if (wishItem != null && wishItem.animal != null) {
                hasItem = true;
            }
        }

        // Nothing is saved and no event is posted when all ten slots are empty or hold no animal.
        if (hasItem) {
            ArrayList<Animal> animals = AnimalApplication.getInstance().getAnimals();

            for (int i=0; i<10; i++) {
                WishItem wishItem = wishItems.get(i);
                if (wishItem != null && wishItem.animal != null) {
                    // swap in the freshly loaded animal with the same number
                    for (Animal animal : animals) {
                        if (wishItem.animal.no == animal.no) {
                            wishItem.animal = animal;
                            break;
                        }
                    }
                    // Saved even when no animal with the same number was found, in which case the
                    // stored animal is kept as it was.
                    AppPreferences.saveWishItem(AnimalApplication.getInstance(), wishItem, i, AnimalUtils.getCurrentTownIndex());
                }
            }

            // Posted once, after all slots are saved, so listeners read a complete wish list.
            AppEvents.getInstance().post("UPDATE_WISH_LIST");
        }
    }

    public WebView getWebView(int index) {
        switch (index) {
            case 0:
                return firstWebView;
            case 1:
                return secondWebView;
            case 2:
                return thirdWebView;
            default:
                return fourthWebView;
        }
    }

    /**
     * Index 0 follows the system locale, 1 to 4 select fixed locales, and any other value leaves
     * currentLocale unchanged; the result is written into the app's resource configuration and
     * then every list is reloaded through loadAllData.
     */
    public void changeLanguage() {
        int index = AppPreferences.getLanguageIndex(this);
        switch (index) {
            case 1:
                currentLocale = Locale.JAPAN;
                break;
            case 2:
                currentLocale = Locale.ENGLISH;
                break;
            case 3:
                currentLocale = Locale.KOREA;
                break;
            case 4:
                currentLocale = Locale.FRANCE;
                break;
            case 0:
                // On N and later the first entry of the system locale list is used; if reading it
                // fails the older single locale field is tried, and finally the JVM default
                // locale.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                    } else {
                        currentLocale = Resources.getSystem().getConfiguration().locale;
                    }
                } catch(Exception e) {
                    try {
                        currentLocale = Resources.getSystem().getConfiguration().locale;
                    } catch(Exception ex) {
                        currentLocale = Locale.getDefault();
                    }
                }
                break;
        }

        // The configuration object from getResources is changed in place and only takes effect
        // through the updateConfiguration call below.
        Configuration config = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(currentLocale);
        } else {
            config.locale = currentLocale;
        }

        Logger.debug("AnimalApplication", "changeLanguage:" + currentLocale + " index:" + index);
        getResources().updateConfiguration(config, null);

        loadAllData();
    }

    /**
     * Index handling matches getWebView, so a view stored under index 5 is returned for index 3 as
     * well.
     */
    public void setWebView(WebView webView, int index) {
        switch (index) {
            case 0:
                firstWebView = webView;
                break;
            case 1:
                secondWebView = webView;
                break;
            case 2:
                thirdWebView = webView;
                break;
            default:
                fourthWebView = webView;
                break;
        }
    }

    /**
     * Each cached view loads a blank page before its reference is dropped, so it stops showing the
     * chat page; the next chat screen then builds a new view.
     */
    public void releaseWebViews() {
        if (firstWebView != null) {
            firstWebView.loadUrl("about:blank");
        }
        if (secondWebView != null) {
            secondWebView.loadUrl("about:blank");
        }
        if (thirdWebView != null) {
            thirdWebView.loadUrl("about:blank");
        }
        if (fourthWebView != null) {
            fourthWebView.loadUrl("about:blank");
        }
        firstWebView = null;
        secondWebView = null;
        thirdWebView = null;
        fourthWebView = null;
    }

    public ArrayList<Animal> getAnimals() {
        return animals;
    }

    public ArrayList<MusicCity> getMusicCities() {
        return musicCities;
    }

    public ArrayList<MusicTK> getMusicTks() {
        return musicTks;
    }

    public ArrayList<Animal> getNpcAnimals() {
        return npcAnimals;
    }

    public ArrayList<PublicWork> getPublicWorks() {
        return publicWorks;
    }

    /**
     * One accent colour from preferences is used for all dialog button and link colours and for
     * widget tinting; it is applied once in onCreate.
     */
    public void applyDialogTheme() {
        int accentColor = AppPreferences.getThemeColor(this);
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().linkColor = DialogUtils.getActionTextStateList(this, accentColor);

        ThemeSingleton.get().widgetColor = accentColor;
    }

    /**
     * Any failure while opening the file or resource is swallowed, leaving is null, so the current
     * animals list stays as it is.
     */
    public void loadAnimals() {
        InputStream is = null;

        File file = AnimalUtils.getAnimalsFile();

        try {
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = getResources().openRawResource(R.raw.animals_plus);
            }
        } catch (Exception e) {

        }

        if (is != null) {

            StringBuilder sb;
            String line;
            // Lines are joined without separators, which is fine for JSON because the line breaks
            // are only whitespace.
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                Gson gson = new Gson();

                Type listType = new TypeToken<List<Animal>>() {
                }.getType();

                // Cleared before parsing, so a parse or sort failure leaves animals empty rather
                // than holding the previous list.
                if (animals != null && animals.size() > 0) {
                    animals.clear();
                }

                ArrayList<Animal> tempAnimals = gson.fromJson(sb.toString(), listType);

                ArrayList<Animal> normalAnimals = new ArrayList<>();
                ArrayList<Animal> plusAnimals = new ArrayList<>();
                ArrayList<Animal> sAnimals = new ArrayList<>();
                ArrayList<Animal> fAnimals = new ArrayList<>();

                // Categories are tested in the order 5, 6, 7 and the first match wins; anything
                // matching none goes to the plain group.
                for (Animal animal : tempAnimals) {
                    if (AnimalUtils.matchesCategory(5, animal.cardno)) {
                        plusAnimals.add(animal);
                    } else if (AnimalUtils.matchesCategory(6, animal.cardno)) {
                        sAnimals.add(animal);
                    } else if (AnimalUtils.matchesCategory(7, animal.cardno)) {
                        fAnimals.add(animal);
                    } else {
                        normalAnimals.add(animal);
                    }
                }

                Collections.sort(normalAnimals, new CardNoComparator(0));
                Collections.sort(plusAnimals, new CardNoComparator(5));
                Collections.sort(sAnimals, new CardNoComparator(6));
                Collections.sort(fAnimals, new CardNoComparator(7));

                // Groups are appended in a fixed order, so indexes into animals follow plain cards
                // first and the "f" group last.
                animals.addAll(normalAnimals);
                animals.addAll(plusAnimals);
                animals.addAll(sAnimals);
                animals.addAll(fAnimals);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts by card number as an integer after removing the group's marker, so "9" sorts before
     * "10" (9 < 10), where string order would put "10" first. Any other non-digit character makes
     * parseInt throw NumberFormatException, which leaves Collections.sort and is caught in
     * loadAnimals.
     */
    static class CardNoComparator implements Comparator<Animal> {

        /**
         * Must match the category the list was split by in loadAnimals; 0 or any value other than
         * 5, 6 or 7 parses the card number unchanged.
         */
        int sortGroup;

        public CardNoComparator(int type) {
            this.sortGroup = type;
        }

        @Override
        public int compare(Animal a1, Animal a2) {
            int cardNo1 = 0;
            int cardNo2 = 0;
            // groups 5, 6 and 7 carry a "+", "s" or "f" marker in the card number
            if (sortGroup == 5) {
                cardNo1 = Integer.parseInt(a1.cardno.replace("+", ""));
                cardNo2 = Integer.parseInt(a2.cardno.replace("+", ""));
            } else if (sortGroup == 6) {
                cardNo1 = Integer.parseInt(a1.cardno.replace("s", ""));
                cardNo2 = Integer.parseInt(a2.cardno.replace("s", ""));
            } else if (sortGroup == 7) {
                cardNo1 = Integer.parseInt(a1.cardno.replace("f", ""));
                cardNo2 = Integer.parseInt(a2.cardno.replace("f", ""));
            } else {
                cardNo1 = Integer.parseInt(a1.cardno);
                cardNo2 = Integer.parseInt(a2.cardno);
            }

            if (cardNo1 < cardNo2) {
                return -1;
            } else if (cardNo1 > cardNo2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Replaces the list reference with the parsed result, so a list obtained earlier from
     * getMusicCities keeps its old contents.
     */
    public void loadMusicCities() {
        InputStream is = getResources().openRawResource(R.raw.music_city);

        if (is != null) {
            StringBuilder sb;
            String line;
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                Gson gson = new Gson();

                Type listType = new TypeToken<List<MusicCity>>() {
                }.getType();

                if (musicCities != null && musicCities.size() > 0) {
                    musicCities.clear();
                }

                musicCities = gson.fromJson(sb.toString(), listType);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like loadMusicCities: always the raw resource, and the field is replaced with a new
     * list rather than refilled.
     */
    public void loadMusicTks() {
        InputStream is = getResources().openRawResource(R.raw.music_tk);

        if (is != null) {
            StringBuilder sb;
            String line;
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                Gson gson = new Gson();

                Type listType = new TypeToken<List<MusicTK>>() {
                }.getType();

                if (musicTks != null && musicTks.size() > 0) {
                    musicTks.clear();
                }

                musicTks = gson.fromJson(sb.toString(), listType);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike loadAnimals, the list is cleared only after parsing succeeds, so a malformed file
     * keeps the previous NPCs.
     */
    public void loadNpcs() {
        InputStream is = null;

        File file = AnimalUtils.getNpcsFile();

        try {
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = getResources().openRawResource(R.raw.npcs);
            }
        } catch (Exception e) {

        }

        if (is != null) {

            StringBuilder sb;
            String line;
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                Gson gson = new Gson();

                Type listType = new TypeToken<List<Npc>>() {
                }.getType();

                ArrayList<Npc> tempNpcs = gson.fromJson(sb.toString(), listType);

                if (npcAnimals != null && npcAnimals.size() > 0) {
                    npcAnimals.clear();
                }

                for (Npc npc : tempNpcs) {
                    Animal animal = new Animal(npc);
                    npcAnimals.add(animal);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One PublicWork is built from each line, with no JSON step; the list is cleared first, so a
     * read error part way through keeps only the lines read so far.
     */
    public void loadPublicWorks() {

        InputStream is = null;

        File file = AnimalUtils.getPublicWorkFile();

        try {
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = getResources().openRawResource(R.raw.public_work);
            }
        } catch (Exception e) {

        }

        if (is != null) {

            String line;
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
                publicWorks.clear();
                while ((line = rd.readLine()) != null) {
                    PublicWork work = new PublicWork(line);
                    publicWorks.add(work);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any configuration change runs changeLanguage, which applies the saved language again and
     * reloads every list.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        Logger.debug("AnimalApplication", "onConfigurationChanged:" + currentLocale + ":" + config.locale);
        changeLanguage();
    }

    /**
     * instance is set before changeLanguage because the reload path calls getInstance;
     * currentLocale is seeded first so an unknown saved index keeps the resource locale.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        currentLocale = getResources().getConfiguration().locale;
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        applyDialogTheme();
        changeLanguage();

        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Registered once for the life of the process; system locale broadcasts rerun
        // changeLanguage.
        registerReceiver(localeChangeReceiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.info("AnimalApplication", "onTerminate");
        // Undoes the registration made in onCreate.
        unregisterReceiver(localeChangeReceiver);
    }

    /**
     * The system locale read here is kept only when the saved index is outside 0 to 4, because
     * changeLanguage recomputes currentLocale from the preference right away.
     */
    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("AnimalApplication", "onReceive:" + intent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                currentLocale = Resources.getSystem().getConfiguration().locale;
            }
            changeLanguage();
        }
    };

}
