/*
 * Shows the current town's ten wishes as a full-size compatibility table. onCreate sets the
 * layout, then initViews creates the table in large mode, tints its headers and adds it to the
 * content frame. After that, fillWishes loads the ten slots and hands them to the table. The order
 * matters, because large mode has to be set before setWishes for the bigger text sizes to be used.
 */
package app.jalvelor.wish.phase;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.wish.WishItem;

import java.util.ArrayList;

public class PhaseTableActivity extends BaseAdActivity {
    private FrameLayout container;

    private CompatibilityTableView compatibilityTable;

    private ArrayList<WishItem> wishes = new ArrayList(10);


    // Builds the large compatibility table and adds it to the content frame.
    protected void initViews() {
        container = (FrameLayout) findViewById(R.id.content);

        compatibilityTable = new CompatibilityTableView(this);
        compatibilityTable.setLargeMode(true);
        compatibilityTable.tintHeaders();

        container.addView(compatibilityTable);
    }

    /**
     * Loads slots 0 to 9 for the current town in slot order; setWishes reads exactly ten items.
     */
    private void fillWishes() {
        for (int i = 0; i < 10; i++) {
            WishItem wish = AnimalUtils.loadWishItem(i, AnimalUtils.getCurrentTownIndex());
            wishes.add(wish);
        }

        compatibilityTable.setWishes(wishes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phase_table_large);

        initViews();
        fillWishes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up button closes the screen.
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
