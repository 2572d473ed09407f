/*
 * Loads the full Sea list from a raw JSON resource and narrows it by month into filteredList, then
 * lets SeaAdapter apply a name search on top, switching between the list and an empty message.
 * filteredList is the same object the adapter uses as its full list, so filterByMonth rewrites it
 * in place and then re-runs the stored search text to refresh the adapter. The progress text and
 * the adapter's collected set are refreshed on resume and whenever the event bus delivers
 * UPDATE_ACHIEV. Registration with the bus happens in onCreate and ends in onDestroy.
 */
package jalvelor.collector.sea;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Sea;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SeaFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private SeaAdapter adapter;
    private ArrayList<Sea> seaList = new ArrayList<>();
    private ArrayList<Sea> filteredList = new ArrayList<>();
    private String filterText;
    private TextView achievementText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        AppEvents.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collector, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.list_collector);
        emptyText = (TextView)view.findViewById(R.id.txt_empty);

        achievementText = (TextView)view.findViewById(R.id.txt_achieve);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets filteredList itself, which is still empty here. loadSeaData and then
        // filterByMonth(null) fill it with every entry, and the setSearchQuery call at the end of
        // filterByMonth applies any text stored before the adapter existed.
        adapter = new SeaAdapter(getActivity(), filteredList);

        recyclerView.setAdapter(adapter);

        loadSeaData();
        filterByMonth(null);

        updateAchievementText();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads collected state from preferences each time the fragment resumes.
        if (adapter != null)
            adapter.refreshCollection();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        AppEvents.getInstance().unregister(this);
    }

    private void updateAchievementText() {
        CollectionTracker tracker = AppPreferences.loadSeaCollection(AnimalApplication.getInstance());
        achievementText.setText(tracker.getProgressText());
    }

    private void filterByMonth(String monthName) {
        int count = seaList.size();
        filteredList.clear();
        for (int i = 0; i < count; i++) {
            Sea sea = seaList.get(i);

            if (!TextUtils.isEmpty(monthName)) {
                // setMonthArray is called on each entry before isContainMonth is asked, and only
                // when a month is given.
                sea.setMonthArray();
                if (!sea.isContainMonth(monthName)) {
                    continue;
                }
            }

            filteredList.add(sea);
        }

        // Re-applying filterText keeps the current search across month changes, and adapter.filter
        // also triggers the redraw of the refilled list.
        setSearchQuery(filterText);
    }

    private void loadSeaData() {
        InputStream inputStream = getResources().openRawResource(R.raw.sea);
        if (inputStream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, and the whole text is parsed at once as
                    // a JSON array of Sea.
                    builder.append(line);
                }


                Gson gson = new Gson();
                Type type = new TypeToken<List<Sea>>(){}.getType();

                if (seaList != null && seaList.size() > 0) {
                    seaList.clear();
                }

                // seaList is replaced by the list Gson builds; on an IOException it keeps its
                // earlier content, which starts out empty.
                seaList = gson.fromJson(builder.toString(), type);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMonthFilter(String monthName) {
        filterByMonth(monthName);
    }

    public void setSearchQuery(String s) {
        Logger.debug("FragmentSea", "filterString:" + s);

        // Stored even while adapter is null, so filterByMonth can apply it later.
        this.filterText = s;
        if (adapter != null) {
            adapter.filter(s);

            // When isEmpty, the empty text shows and the list hides.
            boolean isEmpty = adapter.getItemCount() == 0;
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }

    }

    @com.squareup.otto.Subscribe
    public void onReceiver(String eventCode) {
        if ("UPDATE_ACHIEV".equals(eventCode)) {
            updateAchievementText();

            if (adapter != null)
                adapter.refreshCollection();
        }
    }
}
