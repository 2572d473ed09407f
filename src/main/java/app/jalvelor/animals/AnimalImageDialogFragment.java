/*
 * Shows a dialog that loads one animal's picture at a fixed 400 by 240 dp, with a tinted spinner
 * while loading and a message on failure. The animal from setAnimal is saved and restored through
 * the bundle in onSaveInstanceState and onCreate. onCreateView inflates the layout and initViews
 * starts the load, and onCreateDialog removes the title and makes the window background
 * transparent.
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
 * This reuses the amibo dialog's layout and view ids to show the animal's own picture. setAnimal
 * must be called before the view is created; the animal is kept in the saved state for a rebuilt
 * dialog.
 */
public class AnimalImageDialogFragment extends DialogFragment {

    /**
     * Read by initViews to build the URL; it must be set before the view is created.
     */
    private Animal animal;

    private TextView emptyText;
    private ProgressBar progressBar;
    private ImageView animalImage;


    public AnimalImageDialogFragment() {
    }

    private void initViews(View root) {
        emptyText = (TextView) root.findViewById(R.id.txt_empty);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        animalImage = (ImageView) root.findViewById(R.id.img_amibo);

        // Only the spinner is visible until Picasso reports a result.
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        animalImage.setVisibility(View.GONE);

        MDTintHelper.setTint(progressBar, ThemeSingleton.get().widgetColor);

        // If AnimalUtils.isValidUrl rejects the image URL, the URL from getFallbackUrl is loaded
        // instead; a failed load of that one goes straight to the message.
        String animalUrl = AnimalUtils.getImageUrl(animal);
        if (!AnimalUtils.isValidUrl(animalUrl)) {
            animalUrl = AnimalUtils.getFallbackUrl(animal);
        }

        int width = 400;
        int height = 240;

        // The dp size is converted to pixels before resize, so the picture has the same physical
        // size on any screen density.
        RequestCreator request = Picasso.with(getActivity()).load(animalUrl);
        request.resize(AnimalUtils.dpToPx(getActivity(), width),
                AnimalUtils.dpToPx(getActivity(), height));
        // Each callback leaves exactly one of the spinner, image and message visible.
        request.into(animalImage, new Callback() {
            @Override
            public void onError() {
                emptyText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                animalImage.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                emptyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                animalImage.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setAnimal(Animal animal) {
        this.animal = animal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is removed while the window exists, before any content is set.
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
        // Restores the animal so a dialog rebuilt by the system still has one for initViews.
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
        View root = inflater.inflate(R.layout.dialog_amibo, container, false);
        initViews(root);
        return root;
    }
}
