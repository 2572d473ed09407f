/*
 * Lists Bugs records in a RecyclerView, each with a name and a circular icon, optionally narrowed
 * by a case-insensitive name query. While the query is empty, counts and items come from the full
 * list; otherwise they come from filteredBugs, which filter rebuilds. Each icon's border shows
 * whether its number is in a BugCollection snapshot loaded from AppPreferences, and
 * refreshCollection reloads that snapshot. Tapping a row opens a BugDetailDialog for that record
 * on the hosting BugsActivity.
 */
package app.jalvelor.collector.bugs;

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
import galdafen.jalvelor.gson.Bugs;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BugsAdapter extends RecyclerView.Adapter<BugsAdapter.BugViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private ArrayList<Bugs> bugs;
    private ArrayList<Bugs> filteredBugs;
    private Context context;
    /**
     * A snapshot read at construction. Toggles made elsewhere only show after refreshCollection.
     */
    private BugCollection collection;

    private String query;

    public BugsAdapter(final Context context, ArrayList<Bugs> bugs) {
        this.context = context;
        this.bugs = bugs;
        filteredBugs = new ArrayList<>();
        filteredBugs.addAll(bugs);
        collection = AppPreferences.loadBugsCollection(context);
    }

    @Override
    public int getItemCount() {
        // Must use the same rule as getItem so positions match.
        if (TextUtils.isEmpty(query)) {
            return bugs != null ? bugs.size() : 0;
        } else {
            return filteredBugs != null ? filteredBugs.size() : 0;
        }
    }

    @Override
    public String getSectionName(int position) {
        return "";
    }

    @Override
    public void onBindViewHolder(final BugViewHolder holder, int i) {

        final Bugs bug = getItem(i);

        holder.nameText.setText(bug.name);
        AnimalApplication.loadImage(AnimalUtils.bugIcon(bug.no))
                .into(holder.artImage);

        // colorPoint10 marks collected records and colorDarkGray marks the rest.
        holder.artImage.setBorderColor(collection.isCollected(bug.no) ?
                context.getResources().getColor(R.color.colorPoint10) :
                context.getResources().getColor(R.color.colorDarkGray));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BugDetailDialog dialog = new BugDetailDialog();
                dialog.setBug(bug);
                // The context given to the constructor must be a BugsActivity, or this cast throws
                // ClassCastException.
                dialog.show(((BugsActivity) context).getSupportFragmentManager(), null);
            }
        });

    }

    /**
     * A null or empty query adds nothing, and getItemCount then falls back to the full list.
     * Otherwise names are matched case-insensitively by substring and kept in source order; for
     * example, "FLY" keeps both "Firefly" and "Common butterfly".
     */
    public void filter(final String query) {
        this.query = query;
        filteredBugs.clear();

        if (!TextUtils.isEmpty(query)) {
            int size = bugs.size();
            for (int i = 0; i < size; i++) {
                final Bugs bug = bugs.get(i);
                if (bug.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredBugs.add(bug);
                }
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public BugViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listitem_collector, viewGroup, false);
        return new BugViewHolder(v);
    }

    public class BugViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public CircleImageView artImage;

        public BugViewHolder(View view) {
            super(view);
            CardView card = view.findViewById(R.id.card);
            nameText = view.findViewById(R.id.txt_name);
            artImage = view.findViewById(R.id.img_art);
        }

    }

    /**
     * An index past the chosen list's size throws from ArrayList.get.
     */
    public Bugs getItem(int position) {
        if (TextUtils.isEmpty(query)) {
            return bugs != null ? bugs.get(position) : null;
        } else {
            return filteredBugs != null ? filteredBugs.get(position) : null;
        }
    }

    /**
     * Reloads the stored collection and rebinds every row so the borders reflect the latest saved
     * state.
     */
    public void refreshCollection() {
        collection = AppPreferences.loadBugsCollection(context);
        notifyDataSetChanged();
    }

}
