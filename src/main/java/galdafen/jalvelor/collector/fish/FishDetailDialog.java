/*
 * Shows a detail card for one fish: its name with its bell value, location, shadow, formatted
 * months, time, two five-star ratings, an image, and a toggle for collected state. setFish
 * supplies the fish, then onCreateView inflates the layout and bindViews fills every view from it.
 * The toggle loads the collection from preferences, flips this fish, saves the collection and
 * posts "UPDATE_ACHIEV" on the app event bus so that listeners such as FishFragment can refresh.
 * The fish survives recreation through the saved instance state.
 */
package galdafen.jalvelor.collector.fish;

import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.ImageOffsetTransform;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Fish;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * @desc A simple {@link DialogFragment} subclass.
 */
public class FishDetailDialog extends DialogFragment {

    /**
     * Stays null until setFish or a state restore sets it, and bindViews dereferences it.
     */
    private Fish fish;

    private ImageView artImage;
    private ImageView collectedIcon;
    private TextView nameText;
    private TextView locationText;
    private TextView shadowText;
    private TextView monthText;
    private TextView timeText;
    private LinearLayout rareStars;
    private LinearLayout difficultyStars;

    /**
     * Loads the collection fresh from preferences so the icon matches what was last saved.
     */
    private void updateCollectedIcon() {
        AchievementTracker tracker = AppPreferences.loadFishCollection(AnimalApplication.getInstance());
        boolean isCollected = tracker.isCollected(fish.no);
        collectedIcon.setImageResource(isCollected ? R.drawable.vector_like_on : R.drawable.vector_like_off);
    }

    private void updateMonthText() {
        // Months are comma-separated: twelve entries give "All year"; "3,4,5" gives 3, 4 and 5,
        // each followed by the month string and joined by ", "; a single "6" gives 6 followed by
        // the month string.
        String formattedMonth = fish.month.contains(",") ? fish.month.split(",").length == 12 ? "All year" :
                fish.month.replaceAll(",", getString(R.string.month) + ", ") +
                        getString(R.string.month)
                : fish.month + getString(R.string.month);
        this.monthText.setText(formattedMonth);
    }

    private void bindViews(View v) {
        collectedIcon = (ImageView) v.findViewById(R.id.img_collected);
        artImage = (ImageView) v.findViewById(R.id.img_art);
        nameText = (TextView) v.findViewById(R.id.txt_name_bell);
        locationText = (TextView) v.findViewById(R.id.txt_location);
        shadowText = (TextView) v.findViewById(R.id.txt_shadow);
        monthText = (TextView) v.findViewById(R.id.txt_month);
        timeText = (TextView) v.findViewById(R.id.txt_time);
        rareStars = (LinearLayout) v.findViewById(R.id.lin_rating_rare);
        difficultyStars = (LinearLayout) v.findViewById(R.id.lin_rating_diff);

        nameText.setText(fish.name + "\n" + "( " + fish.bell + " " + getString(R.string.bell) + " )");
        locationText.setText(fish.location);
        shadowText.setText(fish.shadow);
        // This raw value is replaced by updateMonthText two lines below.
        monthText.setText(fish.month);
        timeText.setText(fish.time);
        updateMonthText();

        // Parsed from a string, so a non-numeric value throws NumberFormatException.
        int rare = Integer.parseInt(fish.rare);
        // Both star layouts must hold at least five ImageView children; for example, rare "3"
        // fills stars 0 to 2, and all five stars are tinted with the theme widget color.
        for (int i = 0; i < 5; i++) {
            if(i < rare) {
                ((ImageView)rareStars.getChildAt(i)).setImageResource(R.drawable.vector_star);
            }
            ((ImageView)rareStars.getChildAt(i)).setColorFilter(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        }
        int difficulty = Integer.parseInt(fish.difficulty);
        for (int i = 0; i < 5; i++) {
            if(i < difficulty) {
                ((ImageView)difficultyStars.getChildAt(i)).setImageResource(R.drawable.vector_star);
            }
            ((ImageView)difficultyStars.getChildAt(i)).setColorFilter(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        }

        // The preview load and the fallback load both target artImage, so when the preview fails
        // the detail image is loaded in its place.
        ImageOffsetTransform transform =
                new ImageOffsetTransform(8, 0, ImageOffsetTransform.CornerType.TOP);
        // Only the preview request gets the offset transform, and the fallback in onError loads
        // without it.
        RequestCreator request = Picasso.with(getActivity()).load(AnimalUtils.getDetailPreview(fish.no));
        request.transform(transform);
        request.into(artImage, new Callback() {
            @Override
            public void onError() {
                Picasso.with(artImage.getContext()).load(AnimalUtils.getDetailImage(fish.no)).into(artImage);
            }

            @Override
            public void onSuccess() {

            }
        });

        collectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AchievementTracker tracker = AppPreferences.loadFishCollection(AnimalApplication.getInstance());
                // The collection is reloaded before toggling so that the save starts from the
                // stored state and not from an older copy.
                if (tracker.isCollected(fish.no)) {
                    tracker.unmarkCollected(fish.no);
                } else {
                    tracker.markCollected(Integer.valueOf(fish.no));
                }
                AppPreferences.saveFishCollection(AnimalApplication.getInstance(), tracker);
                updateCollectedIcon();
                // FishFragment.onReceiver handles this message by updating its progress text and
                // refreshing its adapter.
                AppEvents.getInstance().post("UPDATE_ACHIEV");
            }
        });
        updateCollectedIcon();
    }

    /**
     * Must be called before the dialog is shown, because bindViews reads fish during onCreateView.
     * The fish is kept in the saved state for a rebuilt dialog.
     */
    public void setFish(Fish fish) {
        this.fish = fish;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Done here, before the dialog's content is set, because requestFeature throws once
            // content exists.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fish comes back from the bundle, so bindViews has it without
        // another setFish call.
        if (savedInstanceState != null)
            fish = (Fish) savedInstanceState.getSerializable("fish");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires Fish to be Serializable.
        outState.putSerializable("fish", fish);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fish_detail, container, false);
        // bindViews needs fish to be set; besides filling the views, it starts the image load and
        // wires up the toggle.
        bindViews(view);
        return view;
    }
}
