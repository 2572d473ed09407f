/*
 * Shows the current town's ten wish slots in a reorderable list and writes them back when the
 * screen is destroyed. onCreate sets up the layout and toolbar, then initViews builds the adapter
 * over the shared wishes list, and only afterwards does fillWishes load the slots into that same
 * list. The activity itself is the drag listener handed to the adapter and forwards each drag
 * start to the ItemTouchHelper. On destroy the adapter saves every slot and an "UPDATE_WISH_LIST"
 * event is posted on the app event bus.
 */
package app.jalvelor.wish.management;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.OnStartDragListener;
import app.jalvelor.common.SelectionAdapterWrapper;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.wish.WishItem;

import java.util.ArrayList;

public class WishManagementActivity extends BaseAdActivity implements OnStartDragListener {
    private RecyclerView recyclerView;

    /**
     * Owned here and shared by reference with the adapter, so items added by fillWishes appear in
     * the list without being copied; the capacity matches the ten slots.
     */
    private ArrayList<WishItem> wishes = new ArrayList(10);
    private WishManagementAdapter adapter;
    private SelectionAdapterWrapper adapterWrapper;
    private ItemTouchHelper itemTouchHelper;

    // Sets up the wish list, its adapter and drag-and-drop reordering.
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list_wish_management);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));

        adapter = new WishManagementAdapter(this, wishes, this);
        recyclerView.setAdapter(adapter);

        // The touch helper takes its callback from the wrapper around the adapter, and selection
        // is turned off on the wrapper once it is attached.
        adapterWrapper = new SelectionAdapterWrapper(adapter);
        itemTouchHelper = new ItemTouchHelper(adapterWrapper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapterWrapper.setSelectionEnabled(false);
    }

    /**
     * Appends slots 0 to 9 for the current town. The adapter was created over an empty list, so
     * the full notify is needed before any rows appear.
     */
    private void fillWishes() {
        for (int i = 0; i < 10; i++) {
            WishItem wish = AnimalUtils.loadWishItem(i, AnimalUtils.getCurrentTownIndex());
            wishes.add(wish);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The null check covers a drag request arriving before initViews has created the helper.
        if (itemTouchHelper != null)
            itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wish_management);
        initToolbar(R.id.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.wishlist);

        initViews();
        fillWishes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // saveWishes also unregisters the adapter from the event bus, so it receives no WishItem
        // events after this point.
        if( adapter != null )
            adapter.saveWishes();

        AppEvents.getInstance().post("UPDATE_WISH_LIST");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
