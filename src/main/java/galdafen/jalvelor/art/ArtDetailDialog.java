package galdafen.jalvelor.art;

import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Art detail popup
 */
public class ArtDetailDialog extends DialogFragment
{
    /**
     * Must be set through setItem before the view is created, because bindDetails reads it. Its id
     * is kept in the saved state, from which a rebuilt dialog makes the item again.
     */
    private ArtItem item;

    private void bindDetails(View v)
    {
        String artUrl = AnimalUtils.getArtImageUrl(item.id);

        ((TextView) v.findViewById(R.id.txt_title)).setText(item.name + "\n(" + item.altName + ")");
        ((TextView) v.findViewById(R.id.txt_info)).setText(item.description);

        RequestCreator request = Picasso.with(getActivity()).load(artUrl);
        request.resize(500, 500);
        request.into((ImageView) v.findViewById(R.id.img_art));
    }

    public void setItem(ArtItem item)
    {
        this.item = item;
    }

    /**
     * requestFeature must be called before the window gets its content, so the title is removed
     * here rather than in onCreateView. Without a window, the AppTheme_NoActionBar style is passed
     * to setStyle instead.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        else setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
            item = new ArtItem(savedInstanceState.getInt("item"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("item", item.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_art, container, false);

        // The item comes from setItem, or from the saved state when the dialog is rebuilt.
        bindDetails(v);

        return v;
    }
}
