/*
 * Binds fish entries to cards that show a name, an image and a border color marking whether each
 * fish is collected. While no search text is set it renders the list passed in, which is the
 * fragment's month-filtered list kept by reference; while search text is set it renders its own
 * filteredFishes, built by filter. Collected state comes from an AchievementTracker loaded from
 * preferences, which refresh reloads. Tapping a card opens a FishDetailDialog for that fish.
 */
package galdafen.jalvelor.collector.fish;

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
import galdafen.jalvelor.gson.Fish;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FishAdapter extends RecyclerView.Adapter<FishAdapter.FishViewHolder> implements
        FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    /**
     * This is the same instance the fragment refills, so month changes show up here without any
     * copying.
     */
    private ArrayList<Fish> fishes;
    private ArrayList<Fish> filteredFishes;
    private AchievementTracker collectionTracker;
    private String filterText;

    public FishAdapter(Context context, ArrayList<Fish> fishes) {
        this.context = context;
        this.fishes = fishes;
        // This starting copy is rebuilt by every call to filter.
        this.filteredFishes = new ArrayList<>();
        this.filteredFishes.addAll(fishes);
        this.collectionTracker = AppPreferences.loadFishCollection(context);
    }

    @Override
    public int getItemCount() {
        // For example, with 10 fish left after the month filter and a search "ba" matching 2 of
        // them, this returns 10 with no text and 2 with it.
        if (TextUtils.isEmpty(filterText)) {
            return fishes != null ? fishes.size() : 0;
        }
        return filteredFishes != null ? filteredFishes.size() : 0;
    }

    @Override
    public String getSectionName(int position) {
        return "";
    }

    @Override
    public void onBindViewHolder(FishViewHolder holder, int position) {
        final Fish fish = getFish(position);

        holder.nameText.setText(fish.name);
        AnimalApplication.loadImage(AnimalUtils.getListImage(fish.no)).into(holder.artImage);

        // Uses the tracker held since construction or the last refresh, so saves made elsewhere
        // only show after refresh.
        if (collectionTracker.isCollected(fish.no)) {
            holder.artImage.setBorderColor(context.getResources().getColor(R.color.colorPoint10));
        } else {
            holder.artImage.setBorderColor(context.getResources().getColor(R.color.colorDarkGray));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FishDetailDialog fishDialog = new FishDetailDialog();
                fishDialog.setFish(fish);
                // The cast requires the adapter's context to be a FishActivity.
                fishDialog.show(((FishActivity) context).getSupportFragmentManager(), null);
            }
        });
    }

    public void filter(String text) {
        filterText = text;
        filteredFishes.clear();
        // Null or empty text leaves filteredFishes empty, and getItemCount and getFish then fall
        // back to fishes.
        if (!TextUtils.isEmpty(text)) {
            int size = fishes.size();
            for (int i = 0; i < size; i++) {
                Fish fish = fishes.get(i);
                // The name match is a case-insensitive substring test, so "BA" matches any name
                // that contains "ba".
                if (fish.name.toLowerCase().contains(text.toLowerCase())) {
                    filteredFishes.add(fish);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public FishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_collector,
                parent, false);
        return new FishViewHolder(view);
    }

    public void refresh() {
        // Picks up collection changes saved to preferences, for example by the detail dialog.
        collectionTracker = AppPreferences.loadFishCollection(context);
        notifyDataSetChanged();
    }

    /**
     * The position indexes the same list that getItemCount counts, chosen by whether filter text
     * is set.
     */
    public Fish getFish(int position) {
        if (TextUtils.isEmpty(filterText)) {
            if (fishes == null) {
                return null;
            }
            return fishes.get(position);
        }
        if (filteredFishes == null) {
            return null;
        }
        return filteredFishes.get(position);
    }

    /**
     * Holds the name text and the round image, looked up once for each inflated row.
     */
    public class FishViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CircleImageView artImage;

        public FishViewHolder(View itemView) {
            super(itemView);
            CardView cardView = (CardView) itemView.findViewById(R.id.card);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            artImage = (CircleImageView) itemView.findViewById(R.id.img_art);
        }
    }
}
