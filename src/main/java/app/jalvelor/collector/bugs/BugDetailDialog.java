/*
 * Displays one Bugs record in a dialog: name with bell price, location, months, time, rarity and
 * difficulty star rows, and artwork. setBug must be called before the dialog is shown. The record
 * is saved to and restored from the instance state, so a recreated dialog still has it before
 * onCreateView calls bindViews. A heart icon toggles the record's number in the BugCollection
 * stored through AppPreferences, saves it, and posts "UPDATE_ACHIEV" on the shared AppEvents bus.
 */
package app.jalvelor.collector.bugs;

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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.ImageOffsetTransform;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Bugs;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

public class BugDetailDialog extends DialogFragment {

    private ImageView collectedIcon;
    private ImageView artImage;
    private TextView nameText;
    private TextView locationText;
    private TextView monthText;
    private TextView timeText;
    private LinearLayout rareStars;
    private LinearLayout difficultyStars;

    private Bugs bug;

    /**
     * Reads the stored collection each time instead of caching it, so the icon reflects whatever
     * was last saved.
     */
    private void updateCollectedIcon() {
        boolean collected = AppPreferences
                .loadBugsCollection(AnimalApplication.getInstance())
                .isCollected(bug.no);
        collectedIcon.setImageResource(collected ?
                R.drawable.vector_like_on : R.drawable.vector_like_off);
    }

    /**
     * Example: "3,4,5" becomes "3" plus the month suffix, then ", 4" with the suffix, then ", 5"
     * with the suffix. This works because replaceAll inserts the suffix before every comma and one
     * more suffix is appended at the end. Twelve comma-separated entries become "All year", and a
     * single entry such as "6" just gets the suffix.
     */
    private void updateMonthText() {
        String month = bug.month;
        if (bug.month.contains(",")) {
            if (bug.month.split(",").length == 12) {
                month = "All year";
            } else {
                month = bug.month.replaceAll(",", getString(R.string.month) + ", ")
                        + getString(R.string.month);
            }
        } else {
            month += getString(R.string.month);
        }
        monthText.setText(month);
    }

    private void bindViews(View view) {

        collectedIcon = view.findViewById(R.id.img_collected);
        artImage = view.findViewById(R.id.img_art);
        nameText = view.findViewById(R.id.txt_name_bell);
        locationText = view.findViewById(R.id.txt_location);
        monthText = view.findViewById(R.id.txt_month);
        timeText = view.findViewById(R.id.txt_time);
        rareStars = view.findViewById(R.id.lin_rating_rare);
        difficultyStars = view.findViewById(R.id.lin_rating_diff);

        nameText.setText(bug.name + "\n( " + bug.bell + " " + getString(R.string.bell) + " )");
        String location = bug.location;
        // Record number 48 gets an extra line from R.string.island_only.
        if (bug.no == 48) {
            location += "\n" + getString(R.string.island_only);
        }
        locationText.setText(location);
        monthText.setText(bug.month);
        timeText.setText(bug.time);

        updateMonthText();

        // Example: rare "3" fills children 0 to 2 with the star drawable and leaves 3 and 4 as
        // laid out, while all five get the theme tint. The row must hold at least five ImageView
        // children, and a non-numeric value makes parseInt throw.
        int rare = Integer.parseInt(bug.rare);
        for (int i = 0; i < 5; i++) {
            if (i < rare) {
                ((ImageView) rareStars.getChildAt(i))
                        .setImageResource(R.drawable.vector_star);
            }
            ((ImageView) rareStars.getChildAt(i))
                    .setColorFilter(ThemeSingleton.get().widgetColor);
        }

        int difficulty = Integer.parseInt(bug.difficulty);
        for (int i = 0; i < 5; i++) {
            if (i < difficulty) {
                ((ImageView) difficultyStars.getChildAt(i))
                        .setImageResource(R.drawable.vector_star);
            }
            ((ImageView) difficultyStars.getChildAt(i))
                    .setColorFilter(ThemeSingleton.get().widgetColor);
        }

        ImageOffsetTransform offsetTransform =
                new ImageOffsetTransform(8, 0, ImageOffsetTransform.CornerType.TOP);
        // The transform applies only to the primary art request. The fallback in onError loads
        // AnimalUtils.bugArtFallback without it.
        RequestCreator request = Picasso.with(getActivity())
                .load(AnimalUtils.bugArt(bug.no));
        request.transform(offsetTransform);
        request.into(artImage, new Callback() {
            @Override
            public void onError() {
                Picasso.with(artImage.getContext()).load(AnimalUtils.bugArtFallback(bug.no))
                        .into(artImage);
            }

            @Override
            public void onSuccess() {
            }
        });

        collectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads, toggles and saves in one step so the stored collection stays the single
                // source. The event then tells listeners that progress changed.
                BugCollection collection = AppPreferences.loadBugsCollection(AnimalApplication.getInstance());
                boolean on = collection.isCollected(bug.no);
                if (on) {
                    collection.removeCollected(bug.no);
                } else {
                    collection.addCollected(bug.no);
                }
                AppPreferences.saveBugsCollection(AnimalApplication.getInstance(), collection);
                updateCollectedIcon();
                AppEvents.getInstance().post("UPDATE_ACHIEV");
            }
        });
        // Sets the initial icon state once the views are bound.
        updateCollectedIcon();
    }

    public void setBug(Bugs bug) {
        this.bug = bug;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // When there is a window, the title bar is removed and the background made transparent so
        // only the layout's own shape shows. Without a window, a no-action-bar style is set
        // instead.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the record after recreation, when setBug has not been called again. This must
        // run before onCreateView, which reads bug.
        if (savedInstanceState != null)
            bug = (Bugs) savedInstanceState.getSerializable("bug");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires Bugs to be Serializable, which the cast in onCreate also
        // assumes.
        outState.putSerializable("bug", bug);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bug_detail, container, false);
        bindViews(v);
        return v;
    }

}
