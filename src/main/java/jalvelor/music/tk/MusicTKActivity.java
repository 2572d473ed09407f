/*
 * Lists the stored TK tracks and filters them from a search view. onCreate sets up the layout and
 * toolbar, then runs initViews and loadMusics in that order; the adapter that loadMusics builds is
 * reached by the search listener through filterList and is told to stop its ad polling in
 * onDestroy.
 */
package jalvelor.music.tk;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import galdafen.jalvelor.gson.MusicTK;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

public class MusicTKActivity extends BaseAdActivity {

    private MaterialSearchView searchView;
    private TextView emptyText;
    private RecyclerView musicList;

    private MusicTKAdapter adapter;
    /**
     * Replaced by the application's list in loadMusics; the adapter keeps that same list, not a
     * copy.
     */
    private ArrayList<MusicTK> musics = new ArrayList<>();

    /**
     * Does nothing until loadMusics has created the adapter. Visibility is taken from the
     * adapter's count after filtering, so the list and the empty text are never shown together.
     */
    private void filterList(String str) {
        if (adapter != null) {
            adapter.filter(str);

            boolean empty = adapter.getItemCount() == 0;
            musicList.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must run after initViews, because it sets the adapter on musicList, which that method
     * looks up.
     */
    private void loadMusics() {
        musics = AnimalApplication.getInstance().getMusicTks();
        adapter = new MusicTKAdapter(this, musics);
        musicList.setAdapter(adapter);
    }

    /**
     * Only binds views and the query listener. The listener calls filterList, which relies on the
     * adapter that loadMusics attaches afterwards.
     */
    protected void initViews() {

        this.searchView = (MaterialSearchView) findViewById(R.id.search_view);
        this.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and each typed change both refilter; a cleared query shows the whole
                // list again because the adapter then counts all tracks.
                filterList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                filterList(newText);
                return false;
            }
        });
        this.searchView.setHintTextColor(Color.GRAY);

        this.emptyText = (TextView) findViewById(R.id.txt_empty);

        this.musicList = (RecyclerView) findViewById(R.id.list_music);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open search, and only a second press leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_tk);

        initToolbar(R.id.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.tk_music);

        initViews();
        loadMusics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchViewMenuItem = menu.findItem(R.id.action_search);
        // Links the search view to the toolbar item so tapping it opens the search.
        searchView.setMenuItem(searchViewMenuItem);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is set in onCreate, so it is present here; removing the poll stops it from
        // opening the player after the screen is gone.
        adapter.stopAdPolling();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up in the toolbar closes the screen like back.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
