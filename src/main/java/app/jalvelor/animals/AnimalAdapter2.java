/*
 * Binds a mixed list of Animal and BannerAdView objects to a RecyclerView. Animal rows show card
 * number, name, species, optional points and an image, while ad rows host a banner.
 * getItemViewType picks the row kind from the position alone, so the list has to hold a
 * BannerAdView at every position it marks as an ad. Tapping an animal row opens
 * AnimalDetailActivity, the select button adds the animal to the wish list, and the index label
 * opens AmiboDialogFragment; the wish used by the first two comes from setWish.
 */
package app.jalvelor.animals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * The fast-scroll bar asks getSectionName for a label, which is always the empty string.
 */
public class AnimalAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    /**
     * Holds Animal and BannerAdView objects, each cast in onBindViewHolder according to its row
     * type.
     */
    private ArrayList<Object> items;

    private boolean showPoints;
    private boolean showAds;

    private WishItem wish;

    public AnimalAdapter2(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        // Decided once here, so a later change to the ad preferences does not change this
        // adapter's row layout.
        showAds = !AppPreferences.isAdRemoved(context) && !AppPreferences.isAdRemovedToday(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every tenth row is an ad banner while ads are enabled
        if (showAds) {
            // Example: positions 0, 10 and 20 give type 1 (ad), and position 7 gives type 0
            // (animal).
            return position % 10 == 0 ? 1 : 0;
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 inflates an animal row; any other type inflates an empty container for a banner.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_animal, parent, false);
            holder = new AnimalViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_adview, parent, false);
            holder = new AdViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final Animal animal = (Animal) getItem(position);
            AnimalViewHolder animalViewHolder = (AnimalViewHolder) holder;
            // The card number chooses the index label's background resource.
            int bg = AnimalUtils.getCardBackground(animal.cardno);
            animalViewHolder.indexText.setBackgroundResource(bg);
            animalViewHolder.indexText.setText(animal.cardno);
            animalViewHolder.nameText.setText(animal.name + " ( " + animal.gender + " )");
            animalViewHolder.specText.setText(animal.species + " / " + animal.personality);
            animalViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AnimalDetailActivity.class);
                    intent.putExtra("animal", animal);
                    // The wish is read at click time, so the latest value from setWish is
                    // sent, or null if none was ever set.
                    intent.putExtra("wish", wish);
                    context.startActivity(intent);
                }
            });
            // Visibility is set on every bind, because a recycled row would otherwise keep the
            // points state of the animal it showed before.
            if (showPoints) {
                animalViewHolder.pointsText.setVisibility(View.VISIBLE);
                animalViewHolder.pointsText.setText(animal.point + " P");
            } else {
                animalViewHolder.pointsText.setVisibility(View.GONE);
            }
            animalViewHolder.selectButton.setColorFilter(ThemeSingleton.get().widgetColor);
            animalViewHolder.selectButton.setVisibility(View.VISIBLE);
            animalViewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimalUtils.addToWishList(context, animal, wish, AnimalUtils.getWishSlot());
                }
            });
            animalViewHolder.indexText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AmiboDialogFragment fragment = new AmiboDialogFragment();
                    fragment.setAnimal(animal);
                    // The cast requires the adapter's context to be an AppCompatActivity, since
                    // the dialog is shown through its support fragment manager.
                    fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }
            });

            RequestCreator request = AnimalApplication.loadImage(AnimalUtils.getImageUrl(animal));
            request.into(animalViewHolder.imageView,
                    new Callback() {
                        @Override
                        public void onError() {
                            // Falls back to the animal's own image when this one fails to load
                            AnimalApplication.loadImage(animal.img).into(animalViewHolder.imageView);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    }
            );
        } else {
            // The banner object comes from the list and may still sit in the container of another
            // row.
            RelativeLayout adView = (BannerAdView) getItem(position);

            ViewGroup layout = (ViewGroup) holder.itemView;
            // Clears any banner left in this recycled container before adding the new one.
            if(layout.getChildCount() > 0)
                layout.removeAllViews();

            // A view can have only one parent, so the banner is detached from its old container
            // first; addView would throw otherwise.
            if(adView.getParent() != null)
                ((ViewGroup)adView.getParent()).removeView(adView);

            layout.addView(adView);
        }
    }

    @Override
    public String getSectionName(int position) {
        return "";
    }

    public void setWish(WishItem wish) {
        this.wish = wish;

        // Rebinds every row after the change; the click listeners read the field when clicked, so
        // they would see the new wish even without it.
        notifyDataSetChanged();
    }

    public void setShowPoints(boolean showPoints) {
        // Does not refresh rows: already bound rows keep their old points visibility until they
        // are bound again or the caller calls notifyDataSetChanged.
        this.showPoints = showPoints;
    }

    /**
     * Looks up the row's views once, so binding does not search the layout each time.
     */
    public class AnimalViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText;
        public TextView nameText;
        public TextView specText;
        public TextView pointsText;
        public ImageView imageView;
        public ImageButton selectButton;

        public AnimalViewHolder(View itemView) {
            super(itemView);

            indexText = (TextView) itemView.findViewById(R.id.txt_index);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_gender);
            specText = (TextView) itemView.findViewById(R.id.txt_spec_personal);
            imageView = (ImageView) itemView.findViewById(R.id.img_animal);
            pointsText = (TextView) itemView.findViewById(R.id.txt_recommend_point);
            selectButton = (ImageButton) itemView.findViewById(R.id.btn_select);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds no views of its own; the banner is added to itemView during binding.
         */
        public AdViewHolder(View itemView) { super(itemView); }
    }
}
