/*
 * Shows the amiibo list in a FragmentAmiibo, with a search box in the toolbar and a row of eight
 * category buttons. onClick maps each button click to an index from 0 to 7. selectTab highlights
 * that one button, stores the index and asks the list to filter by it. Search text is passed to
 * the list's text filter on every change and on submit. Back first closes an open search, and the
 * home arrow finishes the activity.
 */
package jalvelor.amiibo;

import android.support.v4.app.FragmentTransaction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;

public class AmiiboActivity extends BaseAdActivity implements View.OnClickListener {

  private MaterialSearchView searchView;
  private Button defaultButton;
  private Button button1;
  private Button button2;
  private Button button3;
  private Button button4;
  private Button buttonP;
  private Button buttonS;
  private Button buttonF;

  private FragmentAmiibo listFragment;

  /**
   * Index of the highlighted category, 0 for the default button; only selectTab changes it.
   */
  private int selectedTab = 0;

  /**
   * Clears every button before selecting one, so exactly one is highlighted for indices 0 to 7.
   * Any other index leaves none highlighted but is still stored and sent to the list.
   */
  private void selectTab(int idx){
    defaultButton.setSelected(false);
    button1.setSelected(false);
    button2.setSelected(false);
    button3.setSelected(false);
    button4.setSelected(false);
    buttonP.setSelected(false);
    buttonS.setSelected(false);
    buttonF.setSelected(false);
    switch (idx){
      case 0:
        defaultButton.setSelected(true);
        break;
      case 1:
        button1.setSelected(true);
        break;
      case 2:
        button2.setSelected(true);
        break;
      case 3:
        button3.setSelected(true);
        break;
      case 4:
        button4.setSelected(true);
        break;
      case 5:
        buttonP.setSelected(true);
        break;
      case 6:
        buttonS.setSelected(true);
        break;
      case 7:
        buttonF.setSelected(true);
        break;
    }
    selectedTab = idx;
    if(listFragment != null){
      listFragment.filterByCategory(selectedTab);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_amiibo);
    initToolbar(R.id.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setTitle(R.string.amiibolist);
    initViews();
    // Only marks the default button; no category filter is sent to the list at startup.
    selectDefaultTab();
  }

  private void selectDefaultTab() {
    defaultButton.setSelected(true);
  }

  protected void initViews() {
    searchView = (MaterialSearchView) findViewById(R.id.search_view);
    // Both callbacks filter the list, on each text change and on submit. Submit returns true to
    // mark the query handled, while change returns false. listFragment is assigned further down
    // this method, before any query can arrive.
    searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        listFragment.filter(query);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String query) {
        listFragment.filter(query);
        return false;
      }
    });
    searchView.setHintTextColor(Color.GRAY);

    defaultButton = (Button) findViewById(R.id.btn_amibo_default);
    button1 = (Button) findViewById(R.id.btn_amibo_1);
    button2 = (Button) findViewById(R.id.btn_amibo_2);
    button3 = (Button) findViewById(R.id.btn_amibo_3);
    button4 = (Button) findViewById(R.id.btn_amibo_4);
    buttonP = (Button) findViewById(R.id.btn_amibo_p);
    buttonS = (Button) findViewById(R.id.btn_amibo_s);
    buttonF = (Button) findViewById(R.id.btn_amibo_f);
    defaultButton.setOnClickListener(this);
    button1.setOnClickListener(this);
    button2.setOnClickListener(this);
    button3.setOnClickListener(this);
    button4.setOnClickListener(this);
    buttonP.setOnClickListener(this);
    buttonS.setOnClickListener(this);
    buttonF.setOnClickListener(this);

    // The list fragment fills R.id.content; the commit is scheduled, so it attaches after onCreate
    // returns.
    listFragment = new FragmentAmiibo();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, listFragment);
    transaction.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_menu, menu);
    MenuItem item = menu.findItem(R.id.action_search);
    // Binds the search view to the toolbar's search item so that tapping it opens the box;
    // initViews has already set searchView.
    searchView.setMenuItem(item);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The home arrow closes the activity; the item still goes on to super afterwards.
    if (id == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // An open search box takes the back press; only when search is closed does the activity handle
    // it.
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onClick(View v) {
    // Indices follow the order used in selectTab: default 0, buttons 1 to 4, then buttonP 5,
    // buttonS 6, buttonF 7. Unknown ids return without changing the tab.
    int idx = 0;
    switch (v.getId()){
      case R.id.btn_amibo_default:
        idx = 0;
        break;
      case R.id.btn_amibo_1:
        idx = 1;
        break;
      case R.id.btn_amibo_2:
        idx = 2;
        break;
      case R.id.btn_amibo_3:
        idx = 3;
        break;
      case R.id.btn_amibo_4:
        idx = 4;
        break;
      case R.id.btn_amibo_p:
        idx = 5;
        break;
      case R.id.btn_amibo_s:
        idx = 6;
        break;
      case R.id.btn_amibo_f:
        idx = 7;
        break;
      default:
        return;
    }
    selectTab(idx);
  }
}
