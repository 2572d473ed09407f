/*
 * Binds public-work records to list rows, narrowed by an optional search query, and lets the user
 * toggle a row's collected state by tapping its thumbnail. The query decides which list backs the
 * rows: when it is empty, allItems is used directly, and otherwise filteredItems, which filter
 * rebuilds. Collected state comes from a CollectionProgress loaded from AppPreferences. A tap
 * loads a fresh copy, toggles the id, saves it, posts UPDATE_ACHIEV so the activity refreshes its
 * progress text, and reloads the cached copy before redrawing the row.
 */
package galdafen.jalvelor.publicwork;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.events.AppEvents;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class PublicWorkAdapter
        extends RecyclerView.Adapter<PublicWorkAdapter.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * The caller's list itself, held by reference.
     */
    private ArrayList<PublicWork> allItems;
    /**
     * Rows that match the current query; they are read only while the query is non-empty.
     */
    private ArrayList<PublicWork> filteredItems;
    private String query;
    /**
     * Cached so binding a row does not reload preferences; it is replaced after every tap.
     */
    private CollectionProgress collection;

    public PublicWorkAdapter(Context context, ArrayList<PublicWork> items) {
        allItems = items;
        filteredItems = new ArrayList<>();
        // Starts as a copy of all items, but filter clears it before any non-empty query is used.
        filteredItems.addAll(items);
        loadCollection();
    }

    private void loadCollection() {
        AnimalApplication app = AnimalApplication.getInstance();
        collection = AppPreferences.loadPublicWorkCollection(app);
    }

    @Override
    public int getItemCount() {
        // getItem makes the same choice, so the count and the lookup always read the same list.
        if (TextUtils.isEmpty(query)) {
            return (allItems == null) ? 0 : allItems.size();
        } else {
            return (filteredItems == null) ? 0 : filteredItems.size();
        }
    }

    @Override
    public String getSectionName(int position) {
        return "";
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PublicWork item = getItem(position);

        // The shown number is 1-based and follows the row's place in the current list, so
        // filtering renumbers rows: the third match reads 3 wherever it sits in allItems.
        holder.indexText.setText(String.format(Locale.getDefault(), "%d", (position + 1)));
        holder.nameText.setText(item.name);
        holder.sizeText.setText(item.size);
        holder.bellText.setText(item.bell);
        holder.noteText.setText(item.note);

        if (TextUtils.isEmpty(item.size)) {
            holder.sizeLayout.setVisibility(View.GONE);
        } else {
            holder.sizeLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(item.bell)) {
            holder.bellLayout.setVisibility(View.GONE);
        } else {
            holder.bellLayout.setVisibility(View.VISIBLE);
        }

        AnimalApplication.loadImage(AnimalUtils.getImageUrl(item.itemId)).into(holder.thumbnail);

        // The id is parsed to an int because the collection stores Integer ids.
        boolean isCollected = collection.isCollected(Integer.parseInt(item.itemId));
        holder.likeIcon.setImageResource(isCollected ? R.drawable.vector_like_on : R.drawable.vector_like_off);

        // Click event.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimalApplication app = AnimalApplication.getInstance();
                // Loaded fresh rather than taken from the cached collection, so the toggle starts
                // from the saved state.
                CollectionProgress progress = AppPreferences.loadPublicWorkCollection(app);

                // Check has collected?
                boolean isCollected = progress.isCollected(Integer.parseInt(item.itemId));

                if (isCollected) {
                    progress.uncollect(Integer.parseInt(item.itemId));
                } else {
                    progress.collect(Integer.parseInt(item.itemId));
                }

                AppPreferences.savePublicWorkCollection(app, progress);

                // PublicWorksActivity listens for this string to recompute its progress text.
                AppEvents.getInstance().post("UPDATE_ACHIEV");

                // Reloads the cache so the rebound row reads the saved state and shows the new
                // icon.
                loadCollection();
                notifyItemChanged(position);
            }
        });
    }

    public void filter(String query) {
        this.query = query;
        // Cleared on every call. With an empty query it stays empty, and getItemCount and getItem
        // fall back to allItems.
        filteredItems.clear();

        if (!TextUtils.isEmpty(query)) {
            String text;
            PublicWork publicWork;
            int count = allItems.size();
            for (int i = 0; i < count; i++) {
                publicWork = allItems.get(i);
                boolean isMatched = false;

                text = publicWork.name;
                // A row matches when the query is a case-insensitive substring of its name or its
                // note; for example, "ar" matches the name "Star".
                if (text.toLowerCase().contains(query.toLowerCase()))
                    isMatched = true;
                text = publicWork.note;
                if (text.toLowerCase().contains(query.toLowerCase()))
                    isMatched = true;

                if (isMatched) {
                    filteredItems.add(publicWork);
                }
            }
        }

        // Refreshes the whole list, since any number of rows may appear or disappear.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listitem_publicworks, parent, false);
        return new ViewHolder(view);
    }

    public PublicWork getItem(int position) {
        ArrayList<PublicWork> items;
        if (TextUtils.isEmpty(query)) {
            items = allItems;
            if (items == null)
                return null;
        } else {
            items = filteredItems;
            if (items == null)
                return null;
        }

        // position is not range-checked, so it must come from the list that getItemCount measured.
        return items.get(position);
    }

    /**
     * Looks up a row's child views once per inflated row, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView indexText;
        public ImageView thumbnail;
        public ImageView likeIcon;
        public TextView nameText;
        public LinearLayout sizeLayout;
        public TextView sizeText;
        public LinearLayout bellLayout;
        public TextView bellText;
        public TextView noteText;

        public ViewHolder(View itemView) {
            super(itemView);

            indexText = (TextView) itemView.findViewById(R.id.txt_index);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_public_work);
            likeIcon = (ImageView) itemView.findViewById(R.id.img_collected);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            sizeLayout = (LinearLayout) itemView.findViewById(R.id.lin_size);
            sizeText = (TextView) itemView.findViewById(R.id.txt_size);
            bellLayout = (LinearLayout) itemView.findViewById(R.id.lin_bell);
            bellText = (TextView) itemView.findViewById(R.id.txt_bell);
            noteText = (TextView) itemView.findViewById(R.id.txt_note);
        }
    }
}
