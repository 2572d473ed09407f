/*
 * Shows one of two lists of Animal records, chosen by a category index: 0 picks the first list and
 * any other value picks the second. The list can be narrowed by a case-insensitive name query.
 * While the query is empty, counts and items come straight from the selected source list;
 * otherwise they come from filteredAnimals, which filter rebuilds from the current category.
 * getItemCount and getItem must apply the same rule so positions line up. Each row shows a 1-based
 * index, the name and coffee text, and an image picked by category with a fallback.
 */
package app.jalvelor.coffee;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.gson.Animal;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class CoffeeAdapter extends RecyclerView.Adapter<CoffeeAdapter.CoffeeViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private ArrayList<Animal> animals;
    private ArrayList<Animal> npcs;
    /**
     * Holds the matches for the current query. It is only read when the query is non-empty.
     */
    private ArrayList<Animal> filteredAnimals;

    private String query;
    private int category;

    public CoffeeAdapter(final Context context, ArrayList<Animal> animals, ArrayList<Animal> npcs) {
        this.animals = animals;
        this.npcs = npcs;
        filteredAnimals = new ArrayList<>();
        filteredAnimals.addAll(animals);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the selected source list is null.
        if (TextUtils.isEmpty(query)) {
            if (category == 0 && animals != null)
                return animals.size();
            else if (category != 0 && npcs != null)
                return npcs.size();
        } else {
            return filteredAnimals != null ? filteredAnimals.size() : 0;
        }
        return 0;
    }

    @Override
    public String getSectionName(int position) {
        // An empty section name gives the fast-scroll bar no label.
        return "";
    }

    @Override
    public void onBindViewHolder(final CoffeeViewHolder holder, int i) {

        final Animal animal = getItem(i);

        // Positions are 0-based, so the first row shows "1".
        holder.indexText.setText(String.format(Locale.getDefault(), "%d", i + 1));
        holder.infoText.setText(animal.name + "\n" + animal.coffee);

        // Category 0 uses AnimalUtils.getImageUrl and the other category uses
        // AnimalUtils.npcImage. If that load fails, onError retries with the record's own img
        // value into the same view.
        AnimalApplication.loadImage(category == 0 ?
                AnimalUtils.getImageUrl(animal) :
                AnimalUtils.npcImage(animal)
        ).into(holder.animalImage, new Callback() {
            @Override
            public void onError() {
                AnimalApplication.loadImage(animal.img).into(holder.animalImage);
            }

            @Override
            public void onSuccess() {

            }
        });

    }

    /**
     * A null or empty query adds nothing, and getItemCount then falls back to the full list.
     * Example: with query "AP" in category 0 and names Apple, Cap and Bob, both sides are
     * lower-cased, so Apple and Cap are kept in source order.
     */
    public void filter(final String query) {
        this.query = query;
        filteredAnimals.clear();

        if (!TextUtils.isEmpty(query)) {
            if (category == 0) {
                int size = animals.size();
                for (int i = 0; i < size; i++) {
                    final Animal animal = animals.get(i);
                    if (animal.name.toLowerCase().contains(query.toLowerCase())) {
                        filteredAnimals.add(animal);
                    }
                }

            } else {
                int size = npcs.size();
                for (int i = 0; i < size; i++) {
                    final Animal animal = npcs.get(i);
                    if (animal.name.toLowerCase().contains(query.toLowerCase())) {
                        filteredAnimals.add(animal);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CoffeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listitem_coffee, viewGroup, false);
        return new CoffeeViewHolder(v);
    }

    /**
     * The category must be stored before filter runs, because filter reads it to choose the source
     * list. filter then clears filteredAnimals and rebuilds it from the current query, so the list
     * copied here only lasts until that call.
     */
    public void setCategory(int category) {
        this.category = category;
        filteredAnimals.clear();
        if (category == 0) {
            filteredAnimals.addAll(animals);
        } else {
            filteredAnimals.addAll(npcs);
        }

        filter(query);
        notifyDataSetChanged();
    }

    public class CoffeeViewHolder extends RecyclerView.ViewHolder {

        public TextView indexText;
        public ImageView animalImage;
        public TextView infoText;

        public CoffeeViewHolder(View view) {
            super(view);
            indexText = view.findViewById(R.id.txt_index);
            animalImage = view.findViewById(R.id.img_animal);
            infoText = view.findViewById(R.id.txt_info);
        }

    }

    /**
     * Mirrors getItemCount. An index beyond the chosen list's size throws from ArrayList.get.
     */
    public Animal getItem(int position) {
        if (TextUtils.isEmpty(query)) {
            if (category == 0 && animals != null)
                return animals.get(position);
            else if (category != 0 && npcs != null)
                return npcs.get(position);
            else
                return null;


        } else {
            return filteredAnimals != null ? filteredAnimals.get(position) : null;
        }

    }
}
