/*
 * Owns the two source lists, fills them from the AnimalApplication singleton, and hands them to a
 * CoffeeAdapter on its RecyclerView. The activity calls filter and setCategory, which forward to
 * the adapter. Each then swaps between the list and an empty-state text, depending on whether any
 * rows remain. Both calls do nothing until onActivityCreated has built the adapter.
 */
package app.jalvelor.coffee;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.gson.Animal;

import java.util.ArrayList;

public class CoffeeFragment extends Fragment {

    private CoffeeAdapter adapter;

    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * These same list objects are handed to the adapter, so refilling them in place changes what
     * it shows without needing a new adapter.
     */
    private ArrayList<Animal> animals = new ArrayList<>();
    private ArrayList<Animal> npcs = new ArrayList<>();

    private void loadNpcs() {
        npcs.clear();
        for (Animal animal : AnimalApplication.getInstance().getNpcAnimals()) {
            npcs.add(animal);
        }
    }

    private void loadAnimals() {
        animals.clear();
        for (Animal animal : AnimalApplication.getInstance().getAnimals()) {
            animals.add(animal);
        }
    }

    public void filter(String filterString) {
        Logger.debug("FragmentCoffee", "filterString:" + filterString);
        if (adapter != null) {
            adapter.filter(filterString);
            // Read after the adapter has filtered, so the count reflects the new query.
            boolean empty = adapter.getItemCount() == 0;
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public void setCategory(int category) {
        if (adapter != null) {
            adapter.setCategory(category);
            boolean empty = adapter.getItemCount() == 0;
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
            // The message matches the category just applied.
            emptyText.setText((category == 0) ? R.string.empty_animals : R.string.empty_npc);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has run by now, so recyclerView is set. The lists are filled after the
        // adapter is built, and the adapter reads them directly while no query is active.
        adapter = new CoffeeAdapter(getActivity(), animals, npcs);
        recyclerView.setAdapter(adapter);
        loadAnimals();
        loadNpcs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coffee, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_animails);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        return view;
    }

}
