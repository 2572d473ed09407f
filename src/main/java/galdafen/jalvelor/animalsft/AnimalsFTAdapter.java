/*
 * Shows a searchable list of animals in a RecyclerView, each row holding a numbered caption, the
 * animal's picture and a second picture loaded from an FT URL. filter stores the query and
 * rebuilds filteredAnimals. getItemCount and getItem read the full list while the query is null or
 * empty, and the filtered one otherwise. onBindViewHolder fetches through getItem, so row numbers
 * and contents follow whichever list is active. The class also serves as a sectioned adapter for a
 * fast-scroll list.
 */
package galdafen.jalvelor.animalsft;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.gson.Animal;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class AnimalsFTAdapter extends RecyclerView.Adapter<AnimalsFTAdapter.AnimalsFTViewHolder> implements FastScrollRecyclerView.SectionedAdapter
{
    /**
     * Used to start the Picasso loads for the FT pictures.
     */
    private Context context;
    /**
     * animals is the caller's list itself, not a copy. filteredAnimals is owned here and is
     * rebuilt on every filter call.
     */
    private ArrayList<Animal> animals, filteredAnimals;

    /**
     * Null until filter is first called. Null and "" both select the full list.
     */
    private String query;

    public AnimalsFTAdapter(Context context, ArrayList<Animal> animals)
    {
        this.context = context;
        this.animals = animals;
        // Starts as a copy of the full list, but it is only read after a non-empty query has
        // rebuilt it.
        this.filteredAnimals = new ArrayList<>();
        filteredAnimals.addAll(animals);
    }

    @Override
    public int getItemCount()
    {
        if(TextUtils.isEmpty(query))
            return animals != null ? animals.size() : 0;

        // Return filtered animals
        return filteredAnimals != null ? filteredAnimals.size() : 0;
    }

    public Animal getItem(int position)
    {
        // position must be below getItemCount for the same query, or the list lookup throws. Null
        // comes back only when the chosen list is null.
        if(TextUtils.isEmpty(query))
            return animals != null ? animals.get(position) : null;

        // Return filtered animals
        return filteredAnimals != null ? filteredAnimals.get(position) : null;
    }

    @Override
    public void onBindViewHolder(final AnimalsFTViewHolder holder, int position)
    {
        final Animal animal = getItem(position);

        // Numbers are positions in the active list plus one, so the first match of a search shows
        // 1 whatever its place in the full list.
        holder.indexText.setText(String.format(Locale.getDefault(), "%d", position + 1));
        holder.infoText.setText(animal.name + " ( " + animal.gender + " ), " + animal.personality);

        // Animal image
        String animalUrl = AnimalUtils.getImageUrl(animal);
        AnimalApplication.loadImage(animalUrl).into(holder.animalImage);

        // FT image; the empty text is shown instead if loading fails
        holder.ftImage.setVisibility(View.GONE);
        holder.emptyText.setVisibility(View.VISIBLE);

        String ftUrl = AnimalUtils.getFtImageUrl(animal);
        // An FT URL that fails isValidUrl is replaced by the animal's fallback URL before loading.
        ftUrl = !AnimalUtils.isValidUrl(ftUrl) ? AnimalUtils.getFallbackFtImageUrl(animal) : ftUrl;

        // Before the load the picture is shown and the empty text hidden. This also resets a
        // recycled row whose earlier load failed.
        holder.ftImage.setVisibility(View.VISIBLE);
        holder.emptyText.setVisibility(View.GONE);

        RequestCreator request = Picasso.with(context).load(ftUrl);
        // onError swaps the image for the empty text. onSuccess leaves the views as
        // they are.
        request.into(holder.ftImage, new Callback()
        {
            @Override
            public void onError()
            {
                holder.ftImage.setVisibility(View.GONE);
                holder.emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess()
            { }
        });
    }

    @Override
    public AnimalsFTViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listitem_animalfts, parent, false);

        return new AnimalsFTViewHolder(v);
    }

    /**
     * Filters all animals based on the search query
     *
     * @param query Query string
     */
    public void filter(String query)
    {
        // The query is stored first so that getItemCount switches mode. An empty query leaves
        // filteredAnimals empty, and the full list is shown.
        this.query = query;

        filteredAnimals.clear();
        if(!TextUtils.isEmpty(query))
        {
            int size = animals.size();
            // Case-insensitive substring test on name, species and personality, using the default
            // locale. For example, query "Ca" becomes "ca" and matches an animal whose species is
            // "Cat". Matches keep their order from the full list.
            for(int index = 0; index < size; ++index)

                if(animals.get(index).name.toLowerCase().contains(query.toLowerCase()) ||
                        animals.get(index).species.toLowerCase().contains(query.toLowerCase()) ||
                        animals.get(index).personality.toLowerCase().contains(query.toLowerCase()))

                    filteredAnimals.add(animals.get(index));
        }

        // Notify the adapter the data has changed
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once at inflation so that each bind reuses them.
     */
    public class AnimalsFTViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView animalImage, ftImage;
        public TextView infoText, indexText, emptyText;

        public AnimalsFTViewHolder(View itemView)
        {
            super(itemView);

            indexText = (TextView) itemView.findViewById(R.id.txt_index);
            animalImage = (ImageView) itemView.findViewById(R.id.img_animal);
            infoText = (TextView) itemView.findViewById(R.id.txt_info);
            ftImage = (ImageView) itemView.findViewById(R.id.img_ft);
            emptyText = (TextView) itemView.findViewById(R.id.txt_empty);
        }
    }

    @Override
    public String getSectionName(int position)
    {
        // Each position gets the same empty section name.
        return "";
    }
}
