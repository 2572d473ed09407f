/*
 * Lists animals from AnimalApplication's shared list, narrowed by species, personality and a
 * category number and then by a text filter. filterAnimals rebuilds the list in place, and
 * applyFilter passes the stored text to the adapter and swaps between the list and an empty view.
 * onCreateView finds the views, then onActivityCreated creates the adapter over the same list and
 * runs a first load with no species or personality.
 */
package app.jalvelor.animals;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimalsFragment extends Fragment {

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * The adapter holds this same list object, so filterAnimals changes it in place instead of
     * replacing it.
     */
    private ArrayList<Animal> animals = new ArrayList<>();
    private AnimalAdapter adapter;
    private WishItem wish;
    /**
     * Last text filter, reapplied after each filterAnimals so a new query keeps the typed text.
     */
    private String filter = "";

    public AnimalsFragment() {
    }

    public void filterAnimals(String species, String personality, int amibo) {
        Logger.log("FragmentAnimals", "query species:" + species + " personality:" + personality + " amibo:" + amibo);
        animals.clear();
        ArrayList<Animal> source = AnimalApplication.getInstance().getAnimals();
        Logger.log("FragmentAnimals", "query animals:" + source.size());

        // An empty or null species keeps every animal; matching ignores case, so "cat" matches
        // "Cat".
        for (Animal animal : source) {
            if (TextUtils.isEmpty(species) || animal.species.equalsIgnoreCase(species))
                animals.add(animal);
        }

        Iterator<Animal> personalityIterator = animals.iterator();
        while (personalityIterator.hasNext()) {
            Animal animal = personalityIterator.next();
            // Same rule for personality: an empty or null value removes nothing.
            if (!TextUtils.isEmpty(personality) && !animal.personality.equalsIgnoreCase(personality))
                personalityIterator.remove();
        }

        Iterator<Animal> iter = animals.iterator();
        while (iter.hasNext()) {
            Animal animal = iter.next();
            // Removes every animal whose card number AnimalUtils.matchesCategory rejects for this
            // category.
            if (!AnimalUtils.matchesCategory(amibo, animal.cardno))
                iter.remove();
        }

        adapter.notifyDataSetChanged();
        applyFilter(filter);
    }

    public void setWish(WishItem wish) {
        this.wish = wish;
    }

    public void applyFilter(String filterString) {
        Logger.log("FragmentAnimals", "filterString:" + filterString);
        filter = filterString;
        // Before onActivityCreated there is no adapter, so the string is only stored and takes
        // effect on the next filterAnimals.
        if (adapter != null) {
            adapter.filter(filterString);
            boolean isEmpty = adapter.getItemCount() == 0;
            // Shows the empty view in place of the list when the filtered adapter has no rows.
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AnimalAdapter(getActivity(), animals);
        // The wish must be set on this fragment before this point to reach the adapter. Later
        // setWish calls only update the fragment's field.
        adapter.setWish(wish);
        recyclerView.setAdapter(adapter);
        filterAnimals(null, null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_animals, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_animails);
        emptyView = rootView.findViewById(R.id.txt_empty);
        return rootView;
    }
}
