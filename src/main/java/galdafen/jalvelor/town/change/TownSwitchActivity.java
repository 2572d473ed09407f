/*
 * Lists town slots for the user to pick from and closes once a pick changes the current town. The
 * adapter does the switching and posts the change event; this activity only builds the slot list
 * and finishes.
 */
package galdafen.jalvelor.town.change;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import app.jalvelor.common.AnimalUtils;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;

import java.util.ArrayList;

public class TownSwitchActivity extends BaseAdActivity {

    private RecyclerView       recyclerView;
    private TownAdapter        adapter;
    private ArrayList<Integer> townIds = new ArrayList<>();

    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // always list at least 10 town slots
        int townCount = AnimalUtils.getTownCount();
        if (townCount < 10) {
            townCount = 10;
        }

        // Slots are indices from 0, so three stored towns still give slots 0 to 9, while twelve
        // give 0 to 11.
        for (int i = 0; i < townCount; i++) {
            townIds.add(i);
        }
        adapter = new TownAdapter(TownSwitchActivity.this, townIds);
        recyclerView.setAdapter(adapter);

        // Called by the adapter only after a tap changed the current town, so the screen closes
        // then.
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_town_change);

        initToolbar(R.id.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs after setContentView so findViewById can find the RecyclerView.
        initViews();
        setTitle(R.string.town_switch);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
