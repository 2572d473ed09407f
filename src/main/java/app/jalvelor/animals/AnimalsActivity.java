/*
 * Shows the animal list in an AnimalsFragment and narrows it by three inputs: a search query, a
 * tab from each of two filter rows, and one of eight mutually exclusive buttons. Search text goes
 * straight to the fragment's applyFilter. Tab and button changes both call filterAnimals with the
 * current firstFilter, secondFilter and selectedIndex, so each change reapplies all three. A
 * WishItem from the launching intent is handed to the fragment. The activity registers on the
 * AppEvents bus in initData, unregisters in onDestroy, and closes itself when a WishItem event
 * arrives.
 */
package app.jalvelor.animals;

import android.support.v4.app.FragmentTransaction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.wish.WishItem;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * 전체 동물 목록 보여주기
 */
public class AnimalsActivity extends BaseAdActivity
        implements TabLayout.OnTabSelectedListener,
        View.OnClickListener {

    private MaterialSearchView searchView;
    /**
     * tabs holds the first filter row and tabs2 the second; each tab's tag tells onTabSelected
     * which row it came from.
     */
    private TabLayout tabs, tabs2;
    private Button defaultAmiboButton, amibo1Button, amibo2Button, amibo3Button,
            amibo4Button, amiboPButton, amiboSButton, amiboFButton;
    /**
     * Created in initViews; every filter call from this activity goes to this instance.
     */
    private AnimalsFragment listFragment;

    /**
     * Null means no filter on that row. onTabSelected sets null when the first title of the row is
     * chosen.
     */
    private String firstFilter, secondFilter;

    /**
     * The selected button's index, 0 to 7, in the order onClick assigns. It starts at 0, matching
     * the default button that initData marks selected.
     */
    private int selectedIndex = 0;
    /**
     * Stays null when the intent carries no extras. It is passed to the fragment as it is.
     */
    private WishItem wish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animals);

        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.animalList);

        // The order of these two calls matters. initData uses listFragment, both tab rows
        // and defaultAmiboButton, which initViews creates. It dereferences the button
        // without a null check.
        initViews();
        initData();
    }

    /**
     * Builds the search view, both tab rows, the eight buttons and the list fragment, then
     * puts the fragment in R.id.content in place of any restored one.
     */
    protected void initViews() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // Text changes filter live on each keystroke. Submit returns true to mark the event
        // handled, while change returns false.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listFragment.applyFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listFragment.applyFilter(newText);
                return false;
            }
        });
        searchView.setHintTextColor(Color.GRAY);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs2 = (TabLayout) findViewById(R.id.tabs2);

        // Tag 0 marks the first row and tag 1 the second; onTabSelected reads it to decide which
        // filter to update.
        for (String title : AnimalUtils.firstFilters) {
            TabLayout.Tab tab = tabs.newTab();
            tab.setText(title);
            tab.setTag(Integer.valueOf(0));
            tabs.addTab(tab);
        }
        for (String title : AnimalUtils.secondFilters) {
            TabLayout.Tab tab = tabs2.newTab();
            tab.setText(title);
            tab.setTag(Integer.valueOf(1));
            tabs2.addTab(tab);
        }

        // The listeners are added after the tabs, and both filter fields start null, so the
        // filters stay null until the user picks a tab.
        tabs.addOnTabSelectedListener(this);
        tabs2.addOnTabSelectedListener(this);

        defaultAmiboButton = (Button) findViewById(R.id.btn_amibo_default);
        amibo1Button = (Button) findViewById(R.id.btn_amibo_1);
        amibo2Button = (Button) findViewById(R.id.btn_amibo_2);
        amibo3Button = (Button) findViewById(R.id.btn_amibo_3);
        amibo4Button = (Button) findViewById(R.id.btn_amibo_4);

        amiboPButton = (Button) findViewById(R.id.btn_amibo_p);
        amiboSButton = (Button) findViewById(R.id.btn_amibo_s);
        amiboFButton = (Button) findViewById(R.id.btn_amibo_f);

        // All eight buttons share onClick, which maps the view id to an index.
        defaultAmiboButton.setOnClickListener(this);
        amibo1Button.setOnClickListener(this);
        amibo2Button.setOnClickListener(this);
        amibo3Button.setOnClickListener(this);
        amibo4Button.setOnClickListener(this);

        amiboPButton.setOnClickListener(this);
        amiboSButton.setOnClickListener(this);
        amiboFButton.setOnClickListener(this);

        listFragment = new AnimalsFragment();
        // Replacing drops a list restored with a rebuilt activity, so only this one gets the
        // filters and the wish.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, listFragment);
        fragmentTransaction.commit();
    }

    private void initData() {
        Intent myIntent = getIntent();
        // When the launching intent has extras, wish comes from its "wish" extra and the title
        // switches from animalList to animalSelect.
        if(myIntent != null && myIntent.getExtras() != null){
            wish = (WishItem) myIntent.getSerializableExtra("wish");
            setTitle(R.string.animalSelect);
        }

        // commit in initViews only schedules the transaction, so the fragment gets the wish here
        // without being attached yet.
        if(listFragment != null){
            listFragment.setWish(wish);
        }

        if(tabs!=null){
            // Both tab rows take the theme's widget color, the same one the adapters use to tint
            // the select button.
            tabs.setBackgroundColor(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        }

        if(tabs2!=null){
            tabs2.setBackgroundColor(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        }

        // Registration lets addWishItem receive events; onDestroy undoes it.
        AppEvents.getInstance().register(this);

        // Marks the default button without calling selectButton, so no filterAnimals call happens
        // at startup.
        defaultAmiboButton.setSelected(true);
    }

    /**
     * Otto calls this for each WishItem posted on the AppEvents bus while this activity is
     * registered; the activity then finishes.
     */
    @Subscribe
    public void addWishItem(WishItem wish){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes what initViews and initData attached: both tab listeners and the bus
        // registration.
        tabs.removeOnTabSelectedListener(this);
        tabs2.removeOnTabSelectedListener(this);
        AppEvents.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // A back press while the search is open only closes the search; the next one leaves the
        // activity.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Ties the search view to the menu's search action so that tapping the action opens the
        // search.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity; the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.debug("AnimalsActivity", "onTabSelected:" + tab.getText());

        // The tag set in initViews names the row: 0 for tabs, anything else for tabs2.
        int type = (Integer) tab.getTag();
        String title = tab.getText().toString();
        if (type == 0) {
            firstFilter = title;
        } else {
            secondFilter = title;
        }

        // The first title in each list clears its filter, and the comparison ignores case. For
        // example, picking firstFilters[0] sets firstFilter to null while secondFilter keeps its
        // value.
        if (AnimalUtils.firstFilters[0].equalsIgnoreCase(firstFilter)) {
            firstFilter = null;
        }
        if (AnimalUtils.secondFilters[0].equalsIgnoreCase(secondFilter)) {
            secondFilter = null;
        }

        if (listFragment != null) {
            // Passes the current button index too, so changing a tab keeps the button selection.
            listFragment.filterAnimals(firstFilter, secondFilter, selectedIndex);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not in the switch return early, so selection and filtering stay as they were.
        int index = 0;
        switch (view.getId()) {
            case R.id.btn_amibo_default:
                index = 0;
                break;
            case R.id.btn_amibo_1:
                index = 1;
                break;
            case R.id.btn_amibo_2:
                index = 2;
                break;
            case R.id.btn_amibo_3:
                index = 3;
                break;
            case R.id.btn_amibo_4:
                index = 4;
                break;
            case R.id.btn_amibo_p:
                index = 5;
                break;
            case R.id.btn_amibo_s:
                index = 6;
                break;
            case R.id.btn_amibo_f:
                index = 7;
                break;
            default:
                return;
        }
        selectButton(index);
    }

    /**
     * Clears all eight buttons and then selects one, so exactly one stays selected. Only onClick
     * calls this, always with 0 to 7. It then stores the index and refilters with the current tab
     * filters.
     */
    private void selectButton(int index) {
        defaultAmiboButton.setSelected(false);
        amibo1Button.setSelected(false);
        amibo2Button.setSelected(false);
        amibo3Button.setSelected(false);
        amibo4Button.setSelected(false);
        amiboPButton.setSelected(false);
        amiboSButton.setSelected(false);
        amiboFButton.setSelected(false);

        switch (index) {
            case 0:
                defaultAmiboButton.setSelected(true);
                break;
            case 1:
                amibo1Button.setSelected(true);
                break;
            case 2:
                amibo2Button.setSelected(true);
                break;
            case 3:
                amibo3Button.setSelected(true);
                break;
            case 4:
                amibo4Button.setSelected(true);
                break;
            case 5:
                amiboPButton.setSelected(true);
                break;
            case 6:
                amiboSButton.setSelected(true);
                break;
            case 7:
                amiboFButton.setSelected(true);
                break;
        }

        selectedIndex = index;
        if (listFragment != null) {
            listFragment.filterAnimals(firstFilter, secondFilter, selectedIndex);
        }
    }
}
