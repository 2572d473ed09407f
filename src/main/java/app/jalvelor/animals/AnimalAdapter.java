/*
 * Binds a list of Animal objects to RecyclerView rows, with an optional text query that narrows
 * the rows to a filtered copy. The query field picks the backing list. getItemCount and getAnimal
 * both test it the same way, so a position refers to the same list in both. Each bound row does
 * three things: a tap opens AnimalDetailActivity with the animal and the current wish, the select
 * button adds the animal to the wish list, and the card number shows AmiboDialogFragment.
 */
package app.jalvelor.animals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class AnimalAdapter extends RecyclerView.Adapter<AnimalAdapter.AnimalHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Used to start the detail activity and, through a cast to AppCompatActivity, to show the
     * dialog; the listeners read it at click time.
     */
    private Context context;
    private ArrayList<Animal> animals;
    /**
     * Holds the matches of the last non-empty query. filter clears and refills it, and it is read
     * only while query is non-empty.
     */
    private ArrayList<Animal> filteredAnimals;
    /**
     * Read when a row is clicked, not when it is bound, so the latest setWish value goes to the
     * detail screen and to the wish list.
     */
    private WishItem wish;
    /**
     * Null or empty means no filtering; getItemCount and getAnimal then use the full animals list.
     */
    private String query;
    /**
     * Decides whether onBindViewHolder shows the point text; as a boolean field it starts false,
     * which hides the text.
     */
    private boolean showPoints;

    public AnimalAdapter(Context context, ArrayList<Animal> animals) {
        this.context = context;
        this.animals = animals;
        filteredAnimals = new ArrayList<>();
        // The list passed in is kept by reference for the unfiltered view; only filteredAnimals is
        // a separate list.
        filteredAnimals.addAll(animals);
    }

    @Override
    public int getItemCount() {
        // Both branches must agree with getAnimal, or RecyclerView would ask for positions the
        // chosen list lacks.
        if (TextUtils.isEmpty(query)) {
            return animals != null ? animals.size() : 0;
        } else {
            return filteredAnimals != null ? filteredAnimals.size() : 0;
        }
    }

    @Override
    public String getSectionName(int pos) {
        return "";
    }

    public void setWish(WishItem wish) {
        this.wish = wish;

        notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively on name, species, personality and card number, and keeps a row if
     * any one of the four contains the query. For example, query "ca" keeps an animal whose
     * species is "Cat" even if its name has no "ca". A null or empty query leaves filteredAnimals
     * empty, and the full list is shown instead.
     */
    public void filter(String query) {
        this.query = query;
        filteredAnimals.clear();
        if (!TextUtils.isEmpty(query)) {
            int size = animals.size();
            boolean found = false;
            for (int i = 0; i < size; ++i) {
                // Reset for each animal so a match on the previous one does not carry over.
                found = false;
                Animal animal = animals.get(i);
                if (animal.name.toLowerCase().contains(query.toLowerCase())) {
                    found = true;
                }
                if (animal.species.toLowerCase().contains(query.toLowerCase())) {
                    found = true;
                }
                if (animal.personality.toLowerCase().contains(query.toLowerCase())) {
                    found = true;
                }
                if (animal.cardno.toLowerCase().contains(query.toLowerCase())) {
                    found = true;
                }

                if (found) {
                    filteredAnimals.add(animal);
                }
            }
        }

        // Needed in both cases, because the item count changes whether the query was set or
        // cleared.
        notifyDataSetChanged();
    }

    @Override
    public AnimalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_animal, parent, false);
        return new AnimalHolder(view);
    }

    @Override
    public void onBindViewHolder(final AnimalHolder holder, int position) {
        // Resolves against the filtered or full list, depending on the current query.
        final Animal animal = getAnimal(position);

        int cardIcon = AnimalUtils.getCardBackground(animal.cardno);
        holder.cardNoText.setBackgroundResource(cardIcon);
        holder.cardNoText.setText(animal.cardno);
        holder.nameText.setText(animal.name + " ( " + animal.gender + " )");
        holder.speciesText.setText(animal.species + " / " + animal.personality);
        // Listeners are set on every bind because holders are recycled; each closure captures this
        // position's animal.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AnimalDetailActivity.class);
                intent.putExtra("animal", animal);
                intent.putExtra("wish", wish);
                context.startActivity(intent);
            }
        });

        // Visibility is set in both branches so a recycled row does not keep the previous row's
        // state.
        if (showPoints) {
            holder.pointText.setVisibility(View.VISIBLE);
            holder.pointText.setText(animal.point + " P");
        } else {
            holder.pointText.setVisibility(View.GONE);
        }

        // Tints the button with the theme's widget color on every bind.
        holder.selectButton.setColorFilter(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        holder.selectButton.setVisibility(View.VISIBLE);
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimalUtils.addToWishList(context, animal, wish, AnimalUtils.getWishSlot());
            }
        });

        holder.cardNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmiboDialogFragment dialog = new AmiboDialogFragment();
                dialog.setAnimal(animal);
                // The context must be an android.support.v7.app.AppCompatActivity, or this cast throws
                // ClassCastException on click.
                dialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), null);
            }
        });

        String url = AnimalUtils.getImageUrl(animal);
        // If the URL from getImageUrl fails to load, the callback retries with the animal's img
        // field.
        AnimalApplication.loadImage(url).into(holder.animalImage, new com.squareup.picasso.Callback() {
            @Override
            public void onError() {
                AnimalApplication.loadImage(animal.img).into(holder.animalImage);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Returns null only when the chosen list is null; an out-of-range position throws from
     * ArrayList.get.
     */
    public Animal getAnimal(int position) {
        if (TextUtils.isEmpty(query)) {
            return animals != null ? animals.get(position) : null;
        } else {
            return filteredAnimals != null ? filteredAnimals.get(position) : null;
        }
    }

    /**
     * Looks up the six row views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class AnimalHolder extends RecyclerView.ViewHolder {
        public TextView cardNoText;
        public TextView nameText;
        public TextView speciesText;
        public ImageView animalImage;
        public TextView pointText;
        public ImageButton selectButton;

        public AnimalHolder(View itemView) {
            super(itemView);

            cardNoText = (TextView) itemView.findViewById(R.id.txt_index);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_gender);
            speciesText = (TextView) itemView.findViewById(R.id.txt_spec_personal);
            animalImage = (ImageView) itemView.findViewById(R.id.img_animal);
            pointText = (TextView) itemView.findViewById(R.id.txt_recommend_point);
            selectButton = (ImageButton) itemView.findViewById(R.id.btn_select);
        }
    }
}
