/*
 * Shows the fish list from a bundled JSON resource, narrowed first by month and then by search
 * text, with a collection progress line above it. onActivityCreated gives FishAdapter the
 * filteredFishes instance, loads allFishes, then fills filteredFishes through applyMonthFilter,
 * which always ends by calling applySearchFilter. Because the adapter keeps that list by
 * reference, refilling it in place is enough for the adapter to see a new month. Between onCreate
 * and onDestroy the fragment listens on the app event bus for the "UPDATE_ACHIEV" message that
 * FishDetailDialog posts after a toggle.
 */
package galdafen.jalvelor.collector.fish;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Fish;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc A simple {@link Fragment} subclass.
 */
public class FishFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView achievementText;

    private FishAdapter adapter;
    private String filterString;

    /**
     * Holds the full parsed list, and loadFishes replaces it as a whole.
     */
    private ArrayList<Fish> allFishes = new ArrayList<>();
    /**
     * FishAdapter keeps this instance as its source list, so it must be cleared and refilled and
     * never reassigned.
     */
    private ArrayList<Fish> filteredFishes = new ArrayList<>();

    private void updateAchievementText() {
        // Reads preferences on every call, so the text reflects the latest saved toggle.
        AchievementTracker tracker = AppPreferences.loadFishCollection(AnimalApplication.getInstance());
        achievementText.setText(tracker.getAchievementText());
    }

    private void applyMonthFilter(String month) {
        int size = allFishes.size();
        filteredFishes.clear();
        for (int i = 0; i < size; i++) {
            Fish fish = allFishes.get(i);
            // A null or empty month keeps every fish; for example, the applyMonthFilter(null) call
            // in onActivityCreated copies all of them.
            if (!TextUtils.isEmpty(month)) {
                // setMonthArray is called before isContainMonth for each fish that is checked.
                fish.setMonthArray();
                if(!fish.isContainMonth(month)) {
                    continue;
                }
            }
            filteredFishes.add(fish);
        }
        // Re-applies the stored search text so that switching tabs keeps an active search; for
        // example, switching months with "ba" typed re-filters the new month by "ba".
        applySearchFilter(filterString);
    }

    private void loadFishes() {
        InputStream is = getResources().openRawResource(R.raw.fish);
        if (is != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder jsonData = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which leaves valid JSON valid.
                    jsonData.append(line);
                }

                Gson gson = new Gson();
                Type listType = new TypeToken<List<Fish>>(){}.getType();
                if (allFishes != null && allFishes.size() > 0) {
                    allFishes.clear();
                }
                // Gson builds an ArrayList for a List type, which matches the type of this field.
                allFishes = gson.fromJson(jsonData.toString(), listType);

            } catch (IOException e) {
                // On a read failure allFishes keeps its earlier contents and only the stack trace
                // is printed.
                e.printStackTrace();
            }
        }
    }

    public void setMonthFilter(String month) {
        applyMonthFilter(month);
    }

    public void applySearchFilter(String filterString) {
        Logger.debug("FragmentFish", "filterString:" + filterString);
        this.filterString = filterString;
        // The adapter is null until onActivityCreated, so early calls from FishActivity only store
        // the text, and the later applyMonthFilter applies it.
        if (adapter != null) {
            adapter.filter(filterString);
            // FishAdapter counts fishes when there is no search text and its own matches
            // otherwise, so an empty month, or a search with no match, shows the empty text.
            boolean isEmpty = adapter.getItemCount() == 0;
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FishAdapter(getActivity(), filteredFishes);
        recyclerView.setAdapter(adapter);
        // The adapter already holds filteredFishes, which stays empty until the next line fills it
        // from the loaded data.
        loadFishes();
        applyMonthFilter(null);
        // The progress text comes from preferences, not from the displayed list.
        updateAchievementText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Pairs with the unregister call in onDestroy; while registered, onReceiver gets posted
        // String events.
        AppEvents.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collector, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_collector);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        achievementText = (TextView) view.findViewById(R.id.txt_achieve);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEvents.getInstance().unregister(this);
    }

    @Subscribe
    public void onReceiver(String message) {
        if ("UPDATE_ACHIEV".equals(message)) {
            updateAchievementText();
            if(adapter != null) {
                // Reloads collected state so the border colors match the toggle just saved.
                adapter.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            // Catches collection changes made while this fragment was not resumed.
            adapter.refresh();
        }
    }
}
