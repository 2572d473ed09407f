/*
 * Shows amiibo cards in a four-column grid with each card's collected state, a category filter, a
 * text search and a progress line. onActivityCreated attaches the adapter to the empty amiibos
 * list and reads the cards in the background: loadAnimals merges two raw JSON card sets with the
 * app's animals, and onPostExecute stores them in animals, builds amiibos from the saved
 * collection and refreshes the progress text. filterByCategory rebuilds amiibos from the full
 * animals list on each call, so category choices don't stack. A "UPDATE_ACHIEV" string on the
 * event bus refreshes the progress for the current category.
 */
package jalvelor.amiibo;

import android.support.v4.app.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Amiibo;
import galdafen.jalvelor.gson.Animal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentAmiibo extends Fragment {
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;

    private TextView achieveText;
    private TextView emptyText;

    private RecyclerView amiiboList;
    private GridLayoutManager layoutManager;
    private AmiiboAdapter adapter;
    /**
     * The full card list, filled in onPostExecute; amiibos is rebuilt from it by loadAmiibos.
     */
    private ArrayList<Animal> animals = new ArrayList<>();
    private ArrayList<Amiibo> amiibos = new ArrayList<>();
    /**
     * Category last passed to updateAchieveText, reused when the progress text is refreshed after
     * loading or on a bus event.
     */
    private int currentFilter = 0;

    
    /**
     * Appends without clearing, so callers start from an empty list; the collection is reloaded on
     * each call so newly collected cards show, with each card's flag looked up by its no.
     */
    private void loadAmiibos() {
        AchievementTracker tracker = AppPreferences.loadAmiiboCollection(AnimalApplication.getInstance());
        for (Animal animal : animals) {
            amiibos.add(new Amiibo(animal, tracker.isCollected(Integer.valueOf(animal.no))));
        }
    }

    private void updateAchieveText(int filter) {
        currentFilter = filter;
        AchievementTracker tracker = AppPreferences.loadAmiiboCollection(AnimalApplication.getInstance());
        achieveText.setText(tracker.getProgressText(animals, filter));
    }

    private ArrayList<Animal> loadAnimals() {
        ArrayList<Animal> npcs = null;
        
        InputStream inputStream = getResources().openRawResource(R.raw.npcs_amiibo);
        if (inputStream != null) {
            // The whole resource is read into one string and parsed by Gson; the TypeToken
            // supplies the generic List<Animal> type that a plain class literal can't express. The
            // reader is closed by try-with-resources.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                StringBuilder text = new StringBuilder();
                
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                
                com.google.gson.Gson g = new com.google.gson.Gson();
                Type sType = new com.google.gson.reflect.TypeToken<List<Animal>>() {}.getType();
                npcs = g.fromJson(text.toString(), sType);
                
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The NPC file is split into four runs of 17, 17, 17 and 16 cards.
        List<Animal> snooty  = npcs.subList(0, 17);
        List<Animal> cranky  = npcs.subList(17, 34);
        List<Animal> smug    = npcs.subList(34, 51);
        List<Animal> jock    = npcs.subList(51, 67);
        
        AppPreferences.loadAmiiboCollection(AnimalApplication.getInstance());
        
        ArrayList<Animal> list = new ArrayList<>();
        list.addAll(AnimalApplication.getInstance().getAnimals());

        // Each run goes in at a fixed index of the growing list, so the app's list must be long
        // enough: after the first insert it has N+17 entries and index 100 needs N at least 83,
        // and by the last insert N+51 entries must reach 300, so N must be at least 249 or addAll
        // throws IndexOutOfBoundsException.
        list.addAll(0, snooty);
        list.addAll(100, cranky);
        list.addAll(200, smug);
        list.addAll(300, jock);

        // Removes category 7 cards from the NPC runs and the app's animals alike.
        for (Iterator<Animal> iterator = list.iterator(); iterator.hasNext();) {
            Animal animal = iterator.next();
            if (AnimalUtils.matchesCategory(7, animal.cardno)) {
                iterator.remove();
            }
        }

        InputStream figureStream = getResources().openRawResource(R.raw.figure_amiibo);

        ArrayList<Animal> figures = null;
        if (figureStream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(figureStream))) {
                String line;
                StringBuilder text = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }

                com.google.gson.Gson g = new com.google.gson.Gson();
                Type sType = new com.google.gson.reflect.TypeToken<List<Animal>>() {}.getType();
                figures = g.fromJson(text.toString(), sType);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Figures are appended after the category 7 pass, so none of them are removed by it.
        list.addAll(list.size(), figures);

        return list;
    }
    
    /**
     * 필터링 수행시 호출
     * @param filterString
     */
    public void filter(String filterString) {
        Logger.debug("FragmentAmiibo", "filterString:"+filterString);
        // The adapter is null until onActivityCreated; after filtering, an empty result hides the
        // grid and shows the empty text instead.
        if(adapter != null) {
            adapter.setFilter(filterString);
            final boolean isEmpty = adapter.getItemCount() == 0;
            amiiboList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 카테고리별로 필터링
     * @param index 카테고리 번호
     */
    public void filterByCategory(int index) {
        // The list is cleared and refilled in place rather than replaced, because the adapter was
        // given this list object.
        amiibos.clear();
        loadAmiibos();
        for (Iterator<Amiibo> iterator = amiibos.iterator(); iterator.hasNext(); ) {
            final Amiibo amiibo = iterator.next();
            if(!AnimalUtils.matchesCategory(index, amiibo.animal.cardno)) {
                iterator.remove();
            }
        }
        adapter.applyFilter();
        updateAchieveText(index);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts on the still-empty list. The cards are read in the background, and the
        // lists the adapter reads are filled and the adapter notified in onPostExecute.
        adapter = new AmiiboAdapter(getActivity(), amiibos);
        amiiboList.setAdapter(adapter);
        // The progress dialog can't be cancelled, and with the one-second sleep after loading it
        // stays up at least that long.
        new AsyncTask<Void, Void, ArrayList<Animal>>() {
            @Override
            protected void onPreExecute() {
                final com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
                builder.content(R.string.loading);
                builder.progress(true, 0);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);
                progressDialog = builder.show();
            }

            @Override
            protected ArrayList<Animal> doInBackground(Void... params) {
                ArrayList<Animal> loaded = loadAnimals();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(ArrayList<Animal> loaded) {
                // Runs on the main thread, so the lists the adapter reads change here and the
                // adapter is notified right after.
                animals.addAll(loaded);
                loadAmiibos();
                updateAchieveText(currentFilter);
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Stays registered for the fragment's lifetime, until onDestroy unregisters it.
        AppEvents.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amiibo, container, false);
        
        amiiboList = (RecyclerView) view.findViewById(R.id.list_amiibo);
        
        emptyText   = (TextView) view.findViewById(R.id.txt_empty);
        achieveText = (TextView) view.findViewById(R.id.txt_achieve);
        
        layoutManager = new GridLayoutManager(getActivity(), 4);
        // The span lookup reads the card the adapter shows at each position, which is the filtered
        // list during a search. In the 4-column grid, category 5 and 6 cards take half a row and
        // the rest a quarter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final Amiibo amiibo = adapter.getItem(position);
                if(AnimalUtils.matchesCategory(5, amiibo.animal.cardno)) {
                    return 2;
                }
                if(AnimalUtils.matchesCategory(6, amiibo.animal.cardno)) {
                    return 2;
                }
                return 1;
            }

        });

        amiiboList.setLayoutManager(layoutManager);
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEvents.getInstance().unregister(this);
    }

    /**
     * Any String posted on the bus reaches here; only "UPDATE_ACHIEV" is acted on, and it keeps
     * the current category.
     */
    @com.squareup.otto.Subscribe
    public void onReceiver(String msg) {
        if("UPDATE_ACHIEV".equals(msg)) {
            updateAchieveText(currentFilter);
        }
    }

}
