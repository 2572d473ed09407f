/*
 * Shows a dialog with the image from AnimalUtils.getAmiboUrl for one animal, a tinted spinner
 * while it loads and a message if it fails. onCreate restores the animal from the saved bundle and
 * onSaveInstanceState stores it, so the animal from setAnimal survives a rebuilt fragment.
 * onCreateView inflates the layout and initViews starts the load, while onCreateDialog removes the
 * title and clears the window background.
 */
package app.jalvelor.animals;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import galdafen.jalvelor.R;
import galdafen.jalvelor.gson.Animal;

import app.jalvelor.common.AnimalUtils;
import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;

/**
 * Shows one animal's image with a spinner while loading and a text message on failure. setAnimal
 * must be called before the view is created, since initViews reads the animal; the animal is kept
 * in the saved state for a rebuilt dialog.
 */
public class AmiboDialogFragment extends DialogFragment {

    /**
     * Read by initViews to build the URL and pick the box size; it must be non-null by the time
     * the view is created.
     */
    private Animal animal;

    private TextView emptyText;
    private ProgressBar progressBar;
    private ImageView amiboImage;


    public AmiboDialogFragment() {
    }

    private void initViews(View root) {
        emptyText = (TextView) root.findViewById(R.id.txt_empty);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        amiboImage = (ImageView) root.findViewById(R.id.img_amibo);

        // Only the spinner is visible until Picasso reports a result.
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        amiboImage.setVisibility(View.GONE);

        MDTintHelper.setTint(progressBar, ThemeSingleton.get().widgetColor);

        String amiboUrl = AnimalUtils.getAmiboUrl(animal);

        // The default box is portrait, 200 by 280 dp; card numbers that match category 5 or 6 turn
        // it to landscape, 280 by 200 dp.
        int width = 200;
        int height = 280;
        if (AnimalUtils.matchesCategory(5, animal.cardno) || AnimalUtils.matchesCategory(6, animal.cardno)) {
            width = 280;
            height = 200;
        }

        // The size is converted from dp to pixels before resize, so the image has the same
        // physical size on any screen density.
        RequestCreator request = Picasso.with(getActivity()).load(amiboUrl);
        request.resize(AnimalUtils.dpToPx(getActivity(), width),
                AnimalUtils.dpToPx(getActivity(), height));
        // Each callback leaves exactly one of the message, spinner and image visible.
        request.into(amiboImage, new Callback() {
            @Override
            public void onError() {
                emptyText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                amiboImage.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                emptyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                amiboImage.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setAnimal(Animal animal) {
        this.animal = animal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When a window exists, the title is removed here, before any content is set, and the
        // transparent background leaves only the inflated layout drawn.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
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
        // Restores the animal kept by onSaveInstanceState, so a dialog rebuilt by the system still
        // has one for initViews.
        if (savedInstanceState != null)
            animal = (Animal) savedInstanceState.getSerializable("animal");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "animal" key that onCreate reads.
        outState.putSerializable("animal", animal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, because the dialog attaches the returned view itself.
        View root = inflater.inflate(R.layout.dialog_amibo, container, false);
        initViews(root);
        return root;
    }
}
