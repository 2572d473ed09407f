/*
 * Wraps the views of one wish slot without being a View itself, and switches between an "add"
 * placeholder and the wished animal. Clicking the animal image opens AnimalDetailActivity, the
 * heart toggles achievement and saves the item through AppPreferences, and the add area asks the
 * listener to pick an animal. setWishItem must run before the heart is clicked, because toggleWish
 * reads the item without a null check.
 */
package galdafen.jalvelor.wish;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.animals.AnimalDetailActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.gson.Animal;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

public class WishSlotView implements View.OnClickListener
{
    private Context context;
    private WishItem wishItem;
    private WishSlotListener listener;

    private FrameLayout addWishLayout;
    private FrameLayout wishedLayout;
    private ImageView animalImage;
    private TextView nameText;
    private ImageView wishImage;
    private ImageView addWishImage;

    public WishSlotView(Context context, View view)
    {
        this.context = context;
        wishedLayout = view.findViewById(R.id.wished);
        addWishLayout = view.findViewById(R.id.add_wish);
        animalImage = view.findViewById(R.id.img_animal);
        nameText = view.findViewById(R.id.txt_name);
        wishImage = view.findViewById(R.id.img_wish);
        addWishImage = view.findViewById(R.id.add_wish2);

        // Only these three views get clicks; onClick tells them apart by id.
        addWishLayout.setOnClickListener(this);
        animalImage.setOnClickListener(this);
        wishImage.setOnClickListener(this);
    }

    private void toggleWish()
    {
        if (wishItem.animal != null) {
            // Switches between 0 and 1; any value other than 0, such as 2, becomes 0.
            wishItem.achieved = wishItem.achieved == 0 ? 1 : 0;
            updateWishImage();
        }
        // The listener is notified and the item saved even when the slot has no animal and nothing
        // was toggled.
        if (listener != null) {
            listener.onWishUpdated();
        }
        // The save uses the town index from AnimalUtils at this moment, not the town index the
        // fragment cached.
        AppPreferences.saveWishItem(AnimalApplication.getInstance(), wishItem, wishItem.slot, AnimalUtils.getCurrentTownIndex());
    }

    private void updateWishImage()
    {
        if (wishItem.animal != null) {
            // Alpha 50 out of 255 dims the picture while the wish is not yet achieved.
            animalImage.setImageAlpha(wishItem.achieved == 0 ? 50 : 255);
            wishImage.setImageResource(wishItem.achieved == 0 ? R.drawable.vector_like_off : R.drawable.vector_like_on);
        }
    }

    public void applyTheme()
    {
        // Checked for null because the add_wish2 view may be missing from a slot's layout.
        if (addWishImage != null){
            addWishImage.setColorFilter(ThemeSingleton.get().widgetColor);
        }
    }

    public void setWishItem(WishItem wishItem)
    {
        Logger.log("WishLayout", "setWishItem:" + wishItem.slot);
        this.wishItem = wishItem;
        Animal animal = wishItem.animal;
        // An animal with a blank name is shown as an empty slot.
        if (animal == null || TextUtils.isEmpty(animal.name)) {
            wishedLayout.setVisibility(View.GONE);
            addWishLayout.setVisibility(View.VISIBLE);
            nameText.setText("");
        } else {
            wishedLayout.setVisibility(View.VISIBLE);
            addWishLayout.setVisibility(View.GONE);
            // The image comes first from the URL built by AnimalUtils.getImageUrl.
            AnimalApplication.loadImage(AnimalUtils.getImageUrl(this.wishItem.animal)).into(animalImage, new Callback() {
                // When the first load fails, the image is loaded again from animal.img.
                @Override public void onError() { AnimalApplication.loadImage(WishSlotView.this.wishItem.animal.img).into(animalImage); }
                @Override public void onSuccess() {}
            });
            nameText.setText(wishItem.animal.name);
            updateWishImage();
        }
    }

    public void setListener(WishSlotListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_animal) {
            // Only the item is checked, so for an empty slot a null animal goes into the extra.
            if (wishItem != null) {
                Intent intent = new Intent(context, AnimalDetailActivity.class);
                intent.putExtra("animal", this.wishItem.animal);
                context.startActivity(intent);
            }
        } else if (id == R.id.img_wish) {
            toggleWish();
        } else if (id == R.id.add_wish) {
            if (listener != null) {
                listener.onAddWish(wishItem);
            }
        }
    }

    /**
     * Implemented by WishFragment, which recounts achievements and starts the animal picker.
     */
    public interface WishSlotListener
    {
        void onWishUpdated();

        void onAddWish(WishItem wishItem);
    }
}
