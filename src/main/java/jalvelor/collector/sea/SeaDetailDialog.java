/*
 * Fills a detail layout with one Sea entry's name and bell value, location, shadow, month and
 * time, and loads its artwork. The collected icon toggles the entry's collected state. Each tap
 * reloads the CollectionTracker from AppPreferences, flips the entry, saves it back and posts
 * UPDATE_ACHIEV so SeaFragment refreshes its progress text and card borders. The icon image is
 * re-read from the saved tracker each time it is drawn, not taken from a cached copy.
 */
package jalvelor.collector.sea;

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
import galdafen.jalvelor.gson.Sea;

/**
 * Detail view for one Sea entry. setSea must be called before the dialog is shown, because
 * bindViews reads the entry right away; the entry is kept in the saved state for a rebuilt dialog.
 */
public class SeaDetailDialog extends DialogFragment {
    private Sea sea;
    private ImageView collectedIcon;
    private ImageView artImage;
    private TextView nameText;
    private TextView locationText;
    private TextView shadowText;
    private TextView monthText;
    private TextView timeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt dialog gets its entry back from the saved state here, before onCreateView
        // calls bindViews; Sea must be Serializable for this round trip.
        if (savedInstanceState != null)
            sea = (Sea) savedInstanceState.getSerializable("sea");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sea", sea);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sea_detail, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // When there is a window, the title bar is dropped and the background made transparent so
        // only the layout shows; without one, a no-action-bar style is set instead.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }

        return dialog;
    }


    public void setSea(Sea sea) {
        this.sea = sea;
    }

    private void bindViews(View view) {
        collectedIcon = (ImageView)view.findViewById(R.id.img_collected);
        artImage = (ImageView)view.findViewById(R.id.img_art);
        nameText = (TextView)view.findViewById(R.id.txt_name_bell);
        locationText = (TextView)view.findViewById(R.id.txt_location);
        shadowText = (TextView)view.findViewById(R.id.txt_shadow);
        monthText = (TextView)view.findViewById(R.id.txt_month);
        timeText = (TextView)view.findViewById(R.id.txt_time);

        nameText.setText(sea.name + "\n( " + sea.bell + " " + getString(R.string.bell) + " )");
        String location = sea.location;
        // Entry number 28 alone gets an extra line with the R.string.island_only text.
        if (sea.no == 28) {
            location += ("\n" + getString(R.string.island_only));
        }
        locationText.setText(location);
        shadowText.setText(sea.shadow);
        // This raw month string is replaced right away by updateMonthText.
        monthText.setText(sea.month);
        timeText.setText(sea.time);

        updateMonthText();

        ImageOffsetTransform imageOffsetTransform = new ImageOffsetTransform(8, 0, ImageOffsetTransform.CornerType.TOP);
        RequestCreator request = Picasso.with(getActivity()).load(AnimalUtils.getArtUrl(sea.no));
        request.transform(imageOffsetTransform);
        // If the load fails, the fallback URL is loaded into the same artImage without
        // the offset transform.
        request.into(artImage, new Callback() {
            @Override
            public void onError() {
                Picasso.with(artImage.getContext()).load(AnimalUtils.getArtFallbackUrl(sea.no)).into(artImage);
            }

            @Override
            public void onSuccess() {

            }
        });


        collectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads from preferences on each tap, so the toggle starts from the saved state
                // and not from a copy held by this dialog.
                CollectionTracker tracker = AppPreferences.loadSeaCollection(AnimalApplication.getInstance());
                if (tracker.isCollected(sea.no)) {
                    tracker.unmarkCollected(sea.no);
                } else {
                    tracker.markCollected(sea.no);
                }

                // Saving must come before updateCollectedIcon and the event, because both readers
                // load the tracker from preferences again.
                AppPreferences.saveSeaCollection(AnimalApplication.getInstance(), tracker);

                updateCollectedIcon();
                // SeaFragment.onReceiver acts on this code by updating the progress text and
                // reloading the adapter's collected set.
                AppEvents.getInstance().post("UPDATE_ACHIEV");
            }
        });

        updateCollectedIcon();
    }

    private void updateCollectedIcon() {
        CollectionTracker tracker = AppPreferences.loadSeaCollection(AnimalApplication.getInstance());
        boolean isCollected = tracker.isCollected(sea.no);
        collectedIcon.setImageResource(isCollected ? R.drawable.vector_like_on : R.drawable.vector_like_off);
    }

    private void updateMonthText() {
        String monthFormatted = sea.month;
        // A comma list with 12 parts becomes the literal "All year". Otherwise the month suffix is
        // put after each part, so with suffix M the value "3,4,5" becomes "3M, 4M, 5M" and a
        // single "7" becomes "7M".
        if (sea.month.contains(",")) {
            if (sea.month.split(",").length == 12) {
                monthFormatted = "All year";
            } else {
                monthFormatted = sea.month.replaceAll(",", getString(R.string.month) + ", ") + getString(R.string.month);
            }

        } else {
            monthFormatted = sea.month + getString(R.string.month);
        }

        monthText.setText(monthFormatted);
    }
}
