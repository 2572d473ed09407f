package galdafen.jalvelor.animalsft;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import galdafen.jalvelor.gson.Animal;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

public class AnimalsFTActivity extends BaseAdActivity
{
    private MaterialSearchView searchView;
    private RecyclerView animalList;
    private AnimalsFTAdapter adapter;

    private TextView emptyView;

    private ArrayList<Animal> animals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animalfts);
        initToolbar(R.id.toolbar);

        // enable top left back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.animalFtList);

        // initViews must run first. It binds searchView and animalList, and loadAnimals
        // then sets the adapter on animalList.
        initViews();
        loadAnimals();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is bound in onCreate by initViews, so the menu can attach it here.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Do event chain break if search view is showing
        // Hide it instead of quitting activity
        if(searchView.isSearchOpen())
            searchView.closeSearch();

        else super.onBackPressed();
    }

    protected void initViews()
    {
        // Search view
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // Both callbacks run the same filter with the current text, so the list follows the query
        // whichever one fires.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String newText) { filterAnimals(newText); return true; }
            @Override
            public boolean onQueryTextChange(String newText) { filterAnimals(newText); return false; }
        });
        searchView.setHintTextColor(Color.GRAY);

        animalList = (RecyclerView) findViewById(R.id.list_animailfts);
        emptyView = ((TextView) findViewById(R.id.txt_empty));
    }

    private void loadAnimals()
    {
        // These are copied into the activity's own list. The adapter holds a reference to this
        // list, not a copy of it.
        for(Animal animal : AnimalApplication.getInstance().getAnimals())
            animals.add(animal);

        adapter = new AnimalsFTAdapter(this, animals);
        animalList.setAdapter(adapter);
    }

    /**
     * Does nothing until loadAnimals has created the adapter. The list is swapped for the
     * empty view only when no animal matches. An empty query always shows the full list.
     */
    private void filterAnimals(String query)
    {
        if(adapter != null)
        {
            adapter.filter(query);

            boolean isEmpty = adapter.getItemCount() == 0;

            animalList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
