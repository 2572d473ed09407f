package galdafen.jalvelor.art;

import a.b.g.a.h;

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

import bitmap.decode.u;
import bitmap.decode.y;

/**
 * Art detail popup
 */
public class ArtDetailDialog extends h
{
    /**
     * Must be set through setItem before the view is created, because bindDetails reads it.
     */
    private ArtItem item;

    private void bindDetails(View v)
    {
        String artUrl = AnimalUtils.getArtImageUrl(item.id);

        ((TextView) v.findViewById(R.id.txt_title)).setText(item.name + "\n(" + item.altName + ")");
        ((TextView) v.findViewById(R.id.txt_info)).setText(item.description);

        y request = u.a(getActivity()).a(artUrl);
        request.a(500, 500);
        request.a((ImageView) v.findViewById(R.id.img_art));
    }

    public void setItem(ArtItem item)
    {
        this.item = item;
    }

    /**
     * requestFeature must be called before the window gets its content, so the title is removed
     * here rather than in onCreateView. Without a window, the AppTheme_NoActionBar style is passed
     * to b instead.
     */
    @Override
    public Dialog g(Bundle savedInstanceState)
    {
        Dialog dialog = super.g(savedInstanceState);

        if(dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        else b(0, R.style.AppTheme_NoActionBar);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_art, container, false);

        // The item comes only from setItem. Nothing here stores it in savedInstanceState.
        bindDetails(v);

        return v;
    }
}
