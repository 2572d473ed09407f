/*
 * Shows the cities from the application object in a list whose rows are bound by MusicCityAdapter,
 * under a toolbar whose up button closes the screen. onCreate sets the layout, finds the list and
 * then builds the adapter, and onDestroy tells that adapter to stop its ad polling.
 */
package galdafen.jalvelor.music.city;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import galdafen.jalvelor.gson.MusicCity;

import java.util.ArrayList;

public class MusicCityActivity extends BaseAdActivity {

    private RecyclerView recyclerView;

    private MusicCityAdapter adapter;

    private ArrayList<MusicCity> cities = new ArrayList<>();

    /**
     * Replaces the empty starting list with the application's list and hands that same list to the
     * adapter; recyclerView must already be found, which is why onCreate calls initViews first.
     */
    private void loadCities() {
        this.cities = AnimalApplication.getInstance().getMusicCities();

        this.adapter = new MusicCityAdapter(this, cities);
        this.recyclerView.setAdapter(this.adapter);
    }

    protected void initViews() {
        this.recyclerView = findViewById(R.id.list_music);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_city);

        this.initToolbar(R.id.toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setTitle(R.string.city_music);

        this.initViews();
        this.loadCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.stopAdPolling();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
