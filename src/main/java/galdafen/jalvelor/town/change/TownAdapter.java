/*
 * Binds a list of town indices to rows that show each town's stored name and profile image, with a
 * colored border marking the current town. Names and images are read from AppPreferences on every
 * bind, so calling notifyDataSetChanged is enough to refresh the rows. The remove button asks for
 * confirmation and then deletes the town through AnimalUtils, while tapping a row makes that town
 * current. Both actions rebind every row and post "UPDATE_TOWN_CHANGE" so other screens can
 * refresh.
 */
package galdafen.jalvelor.town.change;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.events.AppEvents;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TownAdapter extends RecyclerView.Adapter<TownAdapter.TownViewHolder> {

    private Context            context;
    /**
     * Held by reference, not copied; each position maps to the town index stored there.
     */
    private ArrayList<Integer> towns;
    /**
     * Optional; called only after a row tap has actually changed the current town.
     */
    private View.OnClickListener onItemClickListener;

    public TownAdapter(Context context, ArrayList<Integer> towns) {
        this.context = context;
        this.towns = towns;
    }

    @Override
    public int getItemCount() {
        return towns != null ? towns.size() : 0;
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public Integer getTown(int position) {
        if (towns != null) {
            return towns.get(position);
        }
        // With no list this falls back to town 0, though getItemCount then reports no rows.
        return 0;
    }

    @Override
    public void onBindViewHolder(TownViewHolder holder, int position) {
        // Final so the click callbacks below keep the index of the town bound here.
        final Integer town = getTown(position);

        String townName = AppPreferences.getTownName(context, town);
        // A null or empty stored name shows the empty-town placeholder; otherwise the town suffix
        // is appended, so "Maple" becomes "Maple" plus a space and the town string.
        if (TextUtils.isEmpty(townName)) {
            townName = context.getString(R.string.empty_town);
        } else {
            townName += " " + context.getString(R.string.town);
        }

        holder.townNameView.setText(townName);
        holder.profileImage.setVisibility(View.VISIBLE);
        // highlight the currently selected town
        if (town == AnimalUtils.getCurrentTownIndex()) {
            holder.profileImage.setBorderColor(context.getResources().getColor(R.color.colorPoint10));
        } else {
            holder.profileImage.setBorderColor(context.getResources().getColor(R.color.colorBlack10));
        }
        String townProfile = AppPreferences.getTownMyProfile(context, town);
        AnimalApplication.loadImage(townProfile).into(holder.profileImage);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
                dialogBuilder.content(R.string.town_remove_subtitle);
                dialogBuilder.positiveText(R.string.delete);

                dialogBuilder.negativeText(R.string.common_cancel);
                dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Rebinding every row afterwards re-reads the stored names and images, and
                        // the event lets other screens refresh.
                        AnimalUtils.deleteTown(town);

                        notifyDataSetChanged();
                        AppEvents.getInstance().post("UPDATE_TOWN_CHANGE");
                    }
                });
                dialogBuilder.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the town that is already current does nothing, and the listener is not
                // called.
                if (AnimalUtils.getCurrentTownIndex() != town) {
                    AnimalUtils.setCurrentTown(town);

                    // All rows are rebound because both the old and the new current town change
                    // border color.
                    notifyDataSetChanged();
                    AppEvents.getInstance().post("UPDATE_TOWN_CHANGE");
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(view);
                    }
                }
            }
        });
    }

    @Override
    public TownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_town_change, parent, false);

        return new TownViewHolder(itemView);
    }

    /**
     * Looks up the three child views once per row so binding does not search the layout again.
     */
    public class TownViewHolder extends RecyclerView.ViewHolder {

        public TextView        townNameView;
        public CircleImageView profileImage;
        public ImageButton     removeButton;

        public TownViewHolder(View v) {
            super(v);
            townNameView = (TextView) v.findViewById(R.id.txt_town_name);
            profileImage = (CircleImageView) v.findViewById(R.id.img_profile);
            removeButton = (ImageButton) v.findViewById(R.id.btn_remove);
        }
    }
}
