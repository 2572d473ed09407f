/*
 * Binds Sea entries to collector cards in a fast-scroll RecyclerView, showing each name and
 * thumbnail with a border colored by collected state. The list passed in is kept by reference as
 * allSea, so SeaFragment's in-place month filtering of that list shows up here after a notify,
 * while filter builds a separate name-search subset in filteredSea. Collected state comes from a
 * CollectionTracker loaded from AppPreferences and reloaded only by refreshCollection. Tapping a
 * card opens a SeaDetailDialog for that entry.
 */
package jalvelor.collector.sea;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.gson.Sea;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists Sea entries. With an empty search the rows come from allSea, otherwise from filteredSea,
 * and getItemCount and getItem must keep using the same rule.
 */
public class SeaAdapter extends RecyclerView.Adapter<SeaAdapter.SeaViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    private ArrayList<Sea> allSea;
    private ArrayList<Sea> filteredSea;
    private String searchQuery;
    private CollectionTracker collectionStore;

    public SeaAdapter(Context context, ArrayList<Sea> seaList) {
        this.context = context;
        this.allSea = seaList;
        // filteredSea starts as a copy of whatever allSea holds now, and it only matters once a
        // non-empty search is set.
        this.filteredSea = new ArrayList<>();
        this.filteredSea.addAll(this.allSea);

        collectionStore = AppPreferences.loadSeaCollection(context);
    }

    @Override
    public SeaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_collector, parent, false);
        return new SeaViewHolder(rv);
    }

    @Override
    public void onBindViewHolder(SeaViewHolder holder, int position) {
        final Sea sea = getItem(position);
        holder.nameText.setText(sea.name);

        AnimalApplication.loadImage(AnimalUtils.getThumbUrl(sea.no)).into(holder.artImage);

        // The border uses the tracker snapshot held here, so a change saved elsewhere shows only
        // after refreshCollection.
        if (collectionStore.isCollected(sea.no)) {
            holder.artImage.setBorderColor(context.getResources().getColor(R.color.colorPoint10));
        } else {
            holder.artImage.setBorderColor(context.getResources().getColor(R.color.colorDarkGray));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SeaDetailDialog dialog = new SeaDetailDialog();
                dialog.setSea(sea);
                // context must be a SeaActivity, since the dialog is shown through its fragment
                // manager.
                dialog.show((((SeaActivity)context).getSupportFragmentManager()), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (TextUtils.isEmpty(searchQuery)) {
            return allSea != null ? allSea.size() : 0;
        } else {
            return filteredSea != null ? filteredSea.size() : 0;
        }
    }

    @Override
    public String getSectionName(int position) {
        return "";
    }

    public void filter(String query) {
        searchQuery = query;
        // Clearing first means an empty or null query leaves filteredSea empty, and the row
        // getters switch back to allSea.
        filteredSea.clear();

        if (!TextUtils.isEmpty(query)) {
            int count = allSea.size();
            for (int i = 0; i < count; i++) {
                Sea sea =  allSea.get(i);
                // Case-insensitive substring match on the name; for example the query "CRAB" keeps
                // an entry named "Red crab".
                if (sea.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredSea.add(sea);
                }
            }
        }

        // A full notify is needed because the row source can switch between the two lists.
        notifyDataSetChanged();
    }


    public void refreshCollection() {
        collectionStore = AppPreferences.loadSeaCollection(context);
        notifyDataSetChanged();
    }

    public Sea getItem(int position) {
        if (TextUtils.isEmpty(searchQuery)) {
            return allSea == null ? null : allSea.get(position);
        } else {
            return filteredSea == null ? null : filteredSea.get(position);
        }
    }

    public class SeaViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CircleImageView artImage;

        public SeaViewHolder(View itemView) {
            super(itemView);

            CardView cardView = (CardView)itemView.findViewById(R.id.card);

            nameText = (TextView)itemView.findViewById(R.id.txt_name);
            artImage = (CircleImageView)itemView.findViewById(R.id.img_art);
        }
    }
}
