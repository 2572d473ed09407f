/*
 * Binds ten wish slots to rows that show either the wished animal or an add prompt, and it edits
 * the shared list in place. Row buttons toggle the achieved flag or clear a slot, and tapping a
 * row opens either the animal's detail screen or the animal picker. Drag reordering goes through
 * onItemMove, which renumbers slots so that they match list positions. The adapter registers with
 * AppEvents when it is built, fills slots from posted WishItem events in addWishItem, and in
 * saveWishes unregisters and stores all ten slots by position; the activity calls that from
 * onDestroy.
 */
package app.jalvelor.wish.management;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.animals.AnimalDetailActivity;
import app.jalvelor.animals.AnimalsActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.ItemTouchAdapter;
import app.jalvelor.common.Logger;
import app.jalvelor.common.OnStartDragListener;
import app.jalvelor.common.SelectableViewHolder;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.wish.WishItem;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class WishManagementAdapter extends RecyclerView.Adapter<WishManagementAdapter.WishViewHolder> implements ItemTouchAdapter
{
    private Context context;
    private ArrayList<WishItem> items;
    /**
     * Receives the holder whose drag handle was pressed, so that the drag can be started.
     */
    private OnStartDragListener callback;

    public WishManagementAdapter(Context context, ArrayList<WishItem> items, OnStartDragListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        // Paired with the unregister in saveWishes; until then, posted WishItem events reach
        // addWishItem.
        AppEvents.getInstance().register(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final WishManagementAdapter.WishViewHolder holder, int position) {
        // Listeners capture this item object rather than the position, so after a move a click
        // still acts on the same wish.
        final WishItem item = items.get(position);
        if( item.animal != null ) {
            holder.wishedLayout.setVisibility(View.VISIBLE);
            holder.addWishLayout.setVisibility(View.GONE);
            holder.nameGenderText.setText(item.animal.name+" ( "+item.animal.gender+" )");
            holder.specPersonalityText.setText(item.animal.species+" / "+item.animal.personality);
            // A not-achieved wish (0) is dimmed to alpha 50 and shows the "like off" icon; any
            // other value gives full alpha 255 and the "like on" icon.
            holder.animalImage.setImageAlpha(item.achieved == 0 ? 50 : 255);
            holder.wishButton.setImageResource(item.achieved == 0 ? R.drawable.vector_like_off : R.drawable.vector_like_on);
            holder.wishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("WishManagementAdapter", "onClick mBtnWish:"+ item.slot);
                    // Flips between 0 and 1 in memory only; the change is stored when saveWishes
                    // runs.
                    item.achieved = item.achieved == 0 ? 1 : 0;
                    notifyDataSetChanged();
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing a slot also resets achieved and writes the slot at once through
                    // updateWishItem, unlike the achieved toggle.
                    item.animal = null;
                    item.achieved = 0;
                    AnimalUtils.updateWishItem(context, item, AnimalUtils.getCurrentTownIndex() );
                    notifyDataSetChanged();
                }
            });

            // Falls back to the animal's own image when the first one fails to load.
            AnimalApplication.loadImage(AnimalUtils.getImageUrl(item.animal))
                    .into(holder.animalImage, new Callback() {
                        @Override
                        public void onError() {
                            AnimalApplication.loadImage(item.animal.img)
                                    .into(holder.animalImage);

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
        } else {
            holder.wishedLayout.setVisibility(View.GONE);
            holder.addWishLayout.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("WishManagementAdapter", "onClick itemView:"+ item.slot);
                Intent intent;
                // A filled slot opens the detail screen for its animal, while an empty slot opens
                // the animal list carrying the wish item, whose slot is later matched in
                // addWishItem.
                if( item.animal != null ) {
                    intent = new Intent(context, AnimalDetailActivity.class);
                    intent.putExtra("animal", item.animal);
                } else {
                    intent = new Intent(context, AnimalsActivity.class);
                    intent.putExtra("wish", item);
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public WishViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_wish_management, parent, false);
        return new WishViewHolder(view);
    }

    /**
     * Swipe dismissal is ignored, so items are never removed from the list.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Moves the item, then renumbers slots so each slot equals its position. Example: moving
     * position 0 to 2 turns [A,B,C] into [B,C,A], and the slots become 0,1,2. The loop requires
     * exactly ten items. Returning true accepts every move.
     */
    @Override
    public boolean onItemMove( int fromPosition, int toPosition) {

        WishItem wishItem = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, wishItem);
        for (int i = 0; i < 10; i++) {
            items.get(i).slot = i;
        }

        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    /**
     * Otto calls this for each posted WishItem. It matches by slot number, copies only the animal
     * and keeps the achieved flag; if no slot matches, the list is left unchanged but still
     * redrawn.
     */
    @Subscribe
    public void addWishItem(WishItem item) {
        Logger.log("WishManagementAdapter","onReceiver:"+item.slot+":"+item.animal);
        for( int i= 0; i< 10; i++ ) {
            if( items.get(i).slot == item.slot ){
                items.get(i).animal = item.animal;
                Logger.log("WishManagementAdapter","onReceiver:"+items.get(i).animal.name);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Index i is the list position, which onItemMove keeps equal to the slot, so the dragged order
     * is what gets stored.
     */
    public void saveWishes() {
        AppEvents.getInstance().unregister(this);
        for( int i=0; i< 10; i++ ) {
            AppPreferences.saveWishItem(AnimalApplication.getInstance(), items.get(i), i, AnimalUtils.getCurrentTownIndex());
        }
    }

    public class WishViewHolder extends RecyclerView.ViewHolder implements SelectableViewHolder {
        public LinearLayout wishedLayout;
        public ImageView dragHandle;
        public ImageView animalImage;
        public TextView nameGenderText;
        public TextView specPersonalityText;
        public ImageButton wishButton;
        public ImageButton removeButton;
        public LinearLayout addWishLayout;

        public WishViewHolder(View view) {
            super(view);

            wishedLayout = (LinearLayout) view.findViewById(R.id.wished);
            dragHandle = (ImageView) view.findViewById(R.id.img_drag);
            animalImage = (ImageView) view.findViewById(R.id.img_animal);
            nameGenderText = (TextView) view.findViewById(R.id.txt_name_gender);
            specPersonalityText = (TextView) view.findViewById(R.id.txt_spec_personal);
            wishButton = (ImageButton) view.findViewById(R.id.btn_wish);
            removeButton = (ImageButton) view.findViewById(R.id.btn_remove);

            addWishLayout = (LinearLayout) view.findViewById(R.id.add_wish);
            // Touching the drag handle starts reordering.
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN starts a drag. Returning false leaves the event unconsumed,
                    // so other handlers can still receive it.
                    if (android.support.v4.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        callback.onStartDrag(WishViewHolder.this);
                    }
                    return false;
                }
            });

            ImageView addWish = (ImageView) view.findViewById(R.id.add_wish2);

            // The add icon, drag handle and remove button are tinted with the theme's widget
            // colour.
            addWish.setColorFilter(ThemeSingleton.get().widgetColor);
            dragHandle.setColorFilter(ThemeSingleton.get().widgetColor);
            removeButton.setColorFilter(ThemeSingleton.get().widgetColor);
        }

        @Override
        public void onItemSelected(boolean isSelected) {
            Logger.log("WishManagementAdapter","onItemSelected:"+isSelected);
        }
    }
}
