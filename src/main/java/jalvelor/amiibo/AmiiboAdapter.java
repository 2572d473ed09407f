/*
 * Binds a list of Amiibo entries to RecyclerView rows, each with a card-number badge, a name, an
 * image and a collected toggle. When filterText is empty the rows come straight from the full
 * list; otherwise they come from filteredAmiibos, which setFilter or applyFilter rebuild as a
 * case-insensitive name match. Toggling the like icon flips the entry's collected flag, records it
 * in the stored AchievementTracker, saves that, posts UPDATE_ACHIEV and rebinds all rows. Tapping
 * the image or the badge opens an AmiboDialogFragment for the entry's animal.
 */
package jalvelor.amiibo;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.jalvelor.animals.AmiboDialogFragment;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.BlurTransformation;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Amiibo;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class AmiiboAdapter extends RecyclerView.Adapter<AmiiboAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

  /**
   * The caller's list itself, not a copy, so later changes to it show up on the next bind or
   * applyFilter.
   */
  private ArrayList<Amiibo> amiibos;
  /**
   * Only read while filterText is non-empty; it is a separate list, so clearing it never touches
   * amiibos.
   */
  private ArrayList<Amiibo> filteredAmiibos;
  /**
   * Null or empty means no filter.
   */
  private String filterText;
  private Context context;
  private BlurTransformation blurTransformation;

  public class ViewHolder extends RecyclerView.ViewHolder {

    public ImageView amiiboImage;
    public ImageView likeButton;
    public TextView indexText;
    public TextView nameText;
    public View dimOverlay;

    public ViewHolder(View v) {
      super(v);
      amiiboImage = (ImageView) v.findViewById(R.id.img_amibo);
      likeButton = (ImageView) v.findViewById(R.id.img_collected);
      indexText = (TextView) v.findViewById(R.id.txt_index);
      nameText = (TextView) v.findViewById(R.id.txt_name);
      dimOverlay = v.findViewById(R.id.dim);
    }
  }

  public AmiiboAdapter(Context context, ArrayList<Amiibo> amiibos) {
    this.context = context;
    this.amiibos = amiibos;
    blurTransformation = new BlurTransformation(context,5);
    filteredAmiibos = new ArrayList<>();
    // Seeded with every entry, though getItemCount ignores this list until a filter text is set.
    filteredAmiibos.addAll(amiibos);
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.listitem_amiibo, parent, false);
    return new ViewHolder(v);
  }

  @Override public void onBindViewHolder(ViewHolder holder, final int position) {
    final Amiibo amiibo = getItem(position);
    int backgroundRes = AnimalUtils.getCardBackground(amiibo.animal.cardno);
    holder.indexText.setBackgroundResource(backgroundRes);
    holder.indexText.setText(amiibo.animal.cardno);
    holder.nameText.setText(amiibo.animal.name);
    RequestCreator builder;
    // Only uncollected images pass through blurTransformation. Collected ones load unchanged.
    if(amiibo.collected) {
      String imageUrl = AnimalUtils.getAmiboUrl(amiibo.animal);
      builder = Picasso.with(context).load(imageUrl);
    }else{
      String imageUrl = AnimalUtils.getAmiboUrl(amiibo.animal);
      builder = Picasso.with(context).load(imageUrl);
      builder.transform(blurTransformation);
    }
    builder.into(holder.amiiboImage);
    // An uncollected row gets both the blur and the dim overlay; a collected one shows neither and
    // gets the filled like icon.
    holder.dimOverlay.setVisibility(amiibo.collected ? View.GONE : View.VISIBLE);
    holder.likeButton.setImageResource(amiibo.collected ? R.drawable.vector_like_on : R.drawable.vector_like_off);
    holder.likeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The bound entry is flipped in memory, then the stored tracker is loaded, changed and
        // saved back, so the saved set matches the tap.
        amiibo.collected = !amiibo.collected;
        Logger.info("AmiiboAdapter","onClick:"+amiibo.animal.name+":"+amiibo.collected);
        AchievementTracker achievementTracker = AppPreferences.loadAmiiboCollection(AnimalApplication.getInstance());
        if(amiibo.collected){
          achievementTracker.markCollected(amiibo.animal.no);
        }else {
          achievementTracker.unmarkCollected(amiibo.animal.no);
        }
        AppPreferences.saveAmiiboCollection(AnimalApplication.getInstance(),achievementTracker);
        AppEvents.getInstance().post("UPDATE_ACHIEV");
        // Rebinds every row, which reloads the images too, so this row picks up its new blur
        // state.
        notifyDataSetChanged();
      }
    });
    // The image and the index badge open the same detail dialog. context must be an AppCompatActivity for the
    // cast to hold.
    holder.amiiboImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AmiboDialogFragment dialogFragment = new AmiboDialogFragment();
        dialogFragment.setAnimal(amiibo.animal);
        dialogFragment.show(((AppCompatActivity)context).getSupportFragmentManager(),null);
      }
    });
    holder.indexText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AmiboDialogFragment dialogFragment = new AmiboDialogFragment();
        dialogFragment.setAnimal(amiibo.animal);
        dialogFragment.show(((AppCompatActivity)context).getSupportFragmentManager(),null);
      }
    });
  }

  /**
   * Keeps names that contain text in any case; for example, 'an' keeps a name with 'An' in it.
   * Null or empty text leaves filteredAmiibos empty, but getItemCount and getItem then read
   * amiibos, so all rows show.
   */
  public void setFilter(String text){
    filterText = text;
    filteredAmiibos.clear();
    if(!TextUtils.isEmpty(text)){
      int len = amiibos.size();
      for(int i =0; i < len ; i++) {
        Amiibo ani = amiibos.get(i);
        if (ani.animal.name.toLowerCase().contains(text.toLowerCase())) {
          filteredAmiibos.add(ani);
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Reruns the same match with the stored filterText, for when amiibos has changed since
   * setFilter.
   */
  public void applyFilter(){
    filteredAmiibos.clear();
    if(!TextUtils.isEmpty(filterText)){
      int len = amiibos.size();
      for(int i =0; i < len ; i++) {
        Amiibo ani = amiibos.get(i);
        if (ani.animal.name.toLowerCase().contains(filterText.toLowerCase())) {
          filteredAmiibos.add(ani);
        }
      }
    }
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    if(TextUtils.isEmpty(filterText)) {
      return amiibos != null ? amiibos.size() : 0;
    }else{
      return filteredAmiibos != null ? filteredAmiibos.size() : 0;
    }
  }

  /**
   * Every position gives the same empty section name to the fast-scroll view.
   */
  @Override public String getSectionName(int i) {
    return "";
  }

  /**
   * Positions index whichever list getItemCount counted, so both methods must check filterText the
   * same way.
   */
  public Amiibo getItem(int position){
    if(TextUtils.isEmpty(filterText)) {
      return amiibos != null ? amiibos.get(position) : null;
    }else {
      return filteredAmiibos != null ? filteredAmiibos.get(position) : null;
    }
  }
}
