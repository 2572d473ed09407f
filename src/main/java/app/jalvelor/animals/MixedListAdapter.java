/*
 * Binds a mixed list of animals and ad views to RecyclerView rows, choosing the row type by
 * position. When ads are shown, getItemViewType marks every tenth position, starting at 0, as an
 * ad. onCreateViewHolder and onBindViewHolder follow that type to inflate and fill either an
 * animal row or an ad container. Animal rows work as in AnimalAdapter: a tap opens the detail
 * screen, the select button adds to the wish list and the card number opens a dialog.
 */
package app.jalvelor.animals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * 동물과 광고의 복합 목록 형태를 보여주는 리스트 어댑터
 */
public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Used to start the detail activity and, through a cast to AppCompatActivity, to show the
     * dialog; the cast throws ClassCastException on click for any other context.
     */
    private Context context;
    /**
     * Read at click time by the row listeners, so rows use the latest setWish value.
     */
    private WishItem wish;
    /**
     * Each entry is an Animal or an AdView, and getItemViewType decides which must sit where. With ads on,
     * positions 0, 10, 20 and so on hold AdViews and the rest Animals. With ads off, every entry
     * must be an Animal. A mismatch throws ClassCastException while binding.
     */
    private ArrayList<Object> items;

    /**
     * Computed once in the constructor: ads show only if neither ad-removal preference is set. A
     * later change in the preferences does not reach an adapter that already exists.
     */
    private boolean showAds;
    /**
     * Starts false; only setShowPoints changes it.
     */
    private boolean showPoints;

    public MixedListAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        // Kept by reference; its layout must match the showAds value computed on the next line.
        this.items = items;
        showAds = !AppPreferences.isAdRemoved(context) && !AppPreferences.isAdRemovedToday(context);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public String getSectionName(int pos) {
        return "";
    }

    public void setWish(WishItem wish) {
        this.wish = wish;

        notifyDataSetChanged();
    }

    public void setShowPoints(boolean showPoints) {
        // Unlike setWish, this does not call notifyDataSetChanged(). Rows already bound keep their point visibility
        // until they are bound again.
        this.showPoints = showPoints;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 is an animal row; any other type gets the ad container layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_animal, parent, false);
            holder = new MixedAnimalHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_adview, parent, false);
            holder = new AdHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same position rule as onCreateViewHolder, so the cast of holder matches what
        // was inflated.
        if (getItemViewType(position) == 0) {
            final Animal animal = (Animal) getItem(position);

            final MixedAnimalHolder mixedHolder = (MixedAnimalHolder) holder;

            int cardIcon = AnimalUtils.getCardBackground(animal.cardno);
            mixedHolder.cardNoText.setBackgroundResource(cardIcon);
            mixedHolder.cardNoText.setText(animal.cardno);
            mixedHolder.nameText.setText(animal.name + " ( " + animal.gender + " )");
            mixedHolder.speciesText.setText(animal.species + " / " + animal.personality);
            // Set on each bind since holders are recycled; each closure captures this row's
            // animal.
            mixedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AnimalDetailActivity.class);
                    intent.putExtra("animal", animal);
                    intent.putExtra("wish", wish);
                    context.startActivity(intent);
                }
            });

            // Both branches set visibility so a recycled row does not keep the old state.
            if (showPoints) {
                mixedHolder.pointText.setVisibility(View.VISIBLE);
                mixedHolder.pointText.setText(animal.point + " P");
            } else {
                mixedHolder.pointText.setVisibility(View.GONE);
            }
            mixedHolder.selectButton.setColorFilter(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
            mixedHolder.selectButton.setVisibility(View.VISIBLE);
            mixedHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimalUtils.addToWishList(context, animal, wish, AnimalUtils.getWishSlot());
                }
            });
            mixedHolder.cardNoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AmiboDialogFragment dialog = new AmiboDialogFragment();
                    dialog.setAnimal(animal);
                    dialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), null);
                }
            });

            String url = AnimalUtils.getImageUrl(animal);
            // If the URL from getImageUrl fails to load, the callback retries with the animal's
            // img field.
            AnimalApplication.loadImage(url).into(mixedHolder.animalImage, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    AnimalApplication.loadImage(animal.img).into(mixedHolder.animalImage);
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            // The AdView object lives in items and is moved into whichever container is bound to
            // its position.
            AdView adView = (AdView) getItem(position);

            // Remove previous ad
            ViewGroup adLayout = (ViewGroup) holder.itemView;
            if (adLayout.getChildCount() > 0) {
                adLayout.removeAllViews();
            }
            // An Android view can have only one parent, so the ad is first detached from a
            // container bound earlier; addView would otherwise throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // Add the ad for this position.
            adLayout.addView(adView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With ads on, position 0 gives 1, 9 gives 0 and 10 gives 1; with ads off, every position
        // gives 0.
        return showAds ? ((position % 10 == 0) ? 1 : 0) : 0;
    }

    /**
     * Returns null only when items is null; an out-of-range position throws from ArrayList.get.
     */
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    public class MixedAnimalHolder extends RecyclerView.ViewHolder {
        public TextView cardNoText;
        public TextView nameText;
        public TextView speciesText;
        public ImageView animalImage;
        public TextView pointText;
        public ImageButton selectButton;

        public MixedAnimalHolder(View itemView) {
            super(itemView);

            cardNoText = (TextView) itemView.findViewById(R.id.txt_index);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_gender);
            speciesText = (TextView) itemView.findViewById(R.id.txt_spec_personal);
            animalImage = (ImageView) itemView.findViewById(R.id.img_animal);
            pointText = (TextView) itemView.findViewById(R.id.txt_recommend_point);
            selectButton = (ImageButton) itemView.findViewById(R.id.btn_select);
        }
    }

    /**
     * Needs no fields, because binding uses itemView itself as the ad container.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public AdHolder(View itemView) {
            super(itemView);
        }
    }
}
