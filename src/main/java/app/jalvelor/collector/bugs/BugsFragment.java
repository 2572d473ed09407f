/*
 * Shows a list of bug entries read from a bundled JSON resource, which can be narrowed by month
 * and by search text, with a collection progress line above it. onActivityCreated builds the
 * adapter over filteredBugs, loads allBugs, then fills filteredBugs through applyMonthFilter,
 * which always ends by calling applySearchFilter, so a month change re-runs the current search.
 * The same filteredBugs instance lasts for the fragment's whole life, because the adapter was
 * given it and only its contents change. Between onCreate and onDestroy the fragment is registered
 * on the app event bus, and it refreshes the progress text and the adapter when the collection
 * changes.
 */
package app.jalvelor.collector.bugs;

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
import galdafen.jalvelor.gson.Bugs;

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
public class BugsFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView achievementText;

    private BugsAdapter adapter;
    private String filterString;

    /**
     * Holds the full parsed list, and loadBugs replaces it as a whole.
     */
    private ArrayList<Bugs> allBugs = new ArrayList<>();
    /**
     * This list is handed to the adapter once, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<Bugs> filteredBugs = new ArrayList<>();

    private void updateAchievementText() {
        // Reads the collection from preferences on every call, so the text follows changes saved
        // elsewhere.
        BugCollection tracker = AppPreferences.loadBugsCollection(AnimalApplication.getInstance());
        achievementText.setText(tracker.getProgressText());
    }

    private void applyMonthFilter(String month) {
        int size = allBugs.size();
        filteredBugs.clear();
        for (int i = 0; i < size; i++) {
            Bugs bug = allBugs.get(i);
            // A null or empty month keeps every bug; for example, applyMonthFilter(null) copies
            // all of allBugs.
            if (!TextUtils.isEmpty(month)) {
                // setMonthArray is called before isContainMonth for each bug that is checked.
                bug.setMonthArray();
                if(!bug.isContainMonth(month)) {
                    continue;
                }
            }
            filteredBugs.add(bug);
        }
        // Re-applies the last search text so that a month change keeps the current search.
        applySearchFilter(filterString);
    }

    private void loadBugs() {
        InputStream is = getResources().openRawResource(R.raw.bugs);
        if (is != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder jsonData = new StringBuilder();
                String line = null;
                // Lines are joined without separators, which leaves valid JSON valid.
                while ((line = reader.readLine()) != null) {
                    jsonData.append(line);
                }

                Gson gson = new Gson();
                Type listType = new TypeToken<List<Bugs>>(){}.getType();
                if (allBugs != null && allBugs.size() > 0) {
                    allBugs.clear();
                }
                allBugs = gson.fromJson(jsonData.toString(), listType);

            } catch (IOException e) {
                // On a read failure the stack trace is printed and allBugs keeps its earlier
                // contents.
                e.printStackTrace();
            }
        }
    }

    public void setMonthFilter(String month) {
        applyMonthFilter(month);
    }

    public void applySearchFilter(String filterString) {
        Logger.debug("FragmentBugs", "filterString:" + filterString);
        this.filterString = filterString;
        // Before onActivityCreated the adapter is null, so the text is only stored here and
        // applied later by applyMonthFilter.
        if (adapter != null) {
            adapter.filter(filterString);
            // Zero items after filtering hides the list and shows the empty text instead.
            boolean isEmpty = adapter.getItemCount() == 0;
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new BugsAdapter(getActivity(), filteredBugs);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, and the rows only appear once applyMonthFilter fills
        // filteredBugs on the next line.
        loadBugs();
        applyMonthFilter(null);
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
        // Only this message is handled, and any other String is ignored.
        if ("UPDATE_ACHIEV".equals(message)) {
            updateAchievementText();
            if(adapter != null) {
                adapter.refreshCollection();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return so that changes made while the fragment was paused show up.
        if(adapter != null) {
            adapter.refreshCollection();
        }
    }
}
