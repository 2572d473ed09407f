/*
 * Binds art pieces to rows that show the title with its alternate name, a description, an image
 * and a like icon for whether the piece is collected. filter stores the query, and getItemCount
 * and getItem read the full items list while the query is empty and filteredItems otherwise.
 * Collected state is read from a CollectionProgress cached in tracker. Tapping the icon loads a
 * fresh copy from preferences, toggles it, saves it, posts "UPDATE_ACHIEV" and reloads tracker
 * before redrawing the row. Tapping elsewhere on the row opens an ArtDetailDialog for that piece.
 */
package galdafen.jalvelor.art;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.events.AppEvents;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

import java.util.ArrayList;

public class ArtAdapter extends RecyclerView.Adapter<ArtAdapter.ArtViewHolder>
{
    /**
     * Must be an ArtActivity, because row clicks cast it to reach the fragment manager.
     */
    private Context context;
    private ArrayList<ArtItem> items, filteredItems;

    private String query;

    /**
     * Read-only snapshot used while binding. It is reloaded from preferences after every toggle,
     * so the icons match what was saved.
     */
    private CollectionProgress tracker;

    public ArtAdapter(Context context, ArrayList<ArtItem> items)
    {
        this.context = context;
        this.items = items;
        this.filteredItems = new ArrayList<>();
        // Copied while ArtActivity's list is still empty. It is only read after a non-empty filter
        // has rebuilt it.
        filteredItems.addAll(items);

        loadTracker();
    }

    private void loadTracker()
    {
        tracker = AppPreferences.loadArtCollection(AnimalApplication.getInstance());
    }

    @Override
    public int getItemCount()
    {
        if(TextUtils.isEmpty(query))
            return items != null ? items.size() : 0;

        // Return filtered items
        return filteredItems != null ? filteredItems.size() : 0;
    }

    public ArtItem getItem(int position)
    {
        // position must be within getItemCount for the current query, or the list lookup throws.
        if(TextUtils.isEmpty(query))
            return items != null ? items.get(position) : null;

        // Return filtered items
        return filteredItems != null ? filteredItems.get(position) : null;
    }

    @Override
    public void onBindViewHolder(final ArtViewHolder holder, final int position)
    {
        final ArtItem item = getItem(position);

        // Title
        holder.titleText.setText(item.name + "\n(" + item.altName + ")");

        // Description
        holder.infoText.setText(item.description);

        // Art image
        String artUrl = AnimalUtils.getArtImageUrl(item.id);
        Picasso.with(context).load(artUrl).into(holder.artImage);

        // Add on click popup
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Load dialog
                ArtDetailDialog dialog = new ArtDetailDialog();
                dialog.setItem(item);
                // This cast ties the adapter to ArtActivity, and any other context throws
                // ClassCastException here.
                dialog.show(((ArtActivity) context).getSupportFragmentManager(), null);
            }
        });

        // The title background is the widget color of the dialog theme singleton, passed through
        // adjustColor.
        holder.titleText.setBackgroundColor(AnimalUtils.adjustColor(ThemeSingleton.get().widgetColor));

        // Read from the cached tracker, not from preferences, so binding does no storage reads.
        boolean collected = tracker.isCollected(item.id);

        holder.collectedIcon.setImageResource(collected ? R.drawable.vector_like_on : R.drawable.vector_like_off);

        // Toggle collected state
        holder.collectedIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Load a fresh copy from preferences, toggle it and save it back
                CollectionProgress progress = AppPreferences.loadArtCollection(AnimalApplication.getInstance());
                if(progress.isCollected(item.id))
                    progress.unmarkCollected(item.id);

                else progress.markCollected(item.id);

                // Saved before posting, so the activity's updateAchievement reads the new state.
                AppPreferences.saveArtCollection(AnimalApplication.getInstance(), progress);

                // Notify activity
                AppEvents.getInstance().post("UPDATE_ACHIEV");

                // Refreshes the cached tracker so the rebind requested next shows the toggled
                // icon.
                loadTracker();
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public ArtViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listitem_art, parent, false);

        return new ArtViewHolder(v);
    }

    /**
     * Filters all art pieces based on the search query
     *
     * @param query Query string
     */
    public void filter(String query)
    {
        // The query is stored first so that getItemCount switches mode. An empty query leaves
        // filteredItems empty.
        this.query = query;

        filteredItems.clear();
        if(!TextUtils.isEmpty(query))
        {
            int size = items.size();
            for(int index = 0; index < size; ++index)
            {
                ArtItem item = items.get(index);

                // Case-insensitive substring match on name or alternate name in the default
                // locale. For example, query "Sun" matches a piece whose altName contains "sun".
                // The description is not searched.
                boolean match = item.name.toLowerCase().contains(query.toLowerCase());
                if(item.altName.toLowerCase().contains(query.toLowerCase()))
                    match = true;

                if(match)
                    filteredItems.add(item);
            }
        }

        // Notify the adapter the data has changed
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once at inflation so that each bind reuses them.
     */
    public class ArtViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView artImage;
        public TextView titleText, infoText;
        public ImageView collectedIcon;

        public ArtViewHolder(View itemView)
        {
            super(itemView);

            artImage = (ImageView) itemView.findViewById(R.id.img_art);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            infoText = (TextView) itemView.findViewById(R.id.txt_info);
            collectedIcon = (ImageView) itemView.findViewById(R.id.img_collected);
        }
    }
}
