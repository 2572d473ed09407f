/*
 * Shows one page of the screenshot guide: a picture loaded with Picasso above an HTML-formatted
 * text. onCreate turns the zero-based "position" argument into a one-based pageNumber.
 * onCreateView inflates the layout and keeps the image and text views. onActivityCreated runs
 * after both, so it can use pageNumber and the stored views to fill in the page.
 */
package app.jalvelor.screenshot;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;

public class ScreenShotInfoFragment extends Fragment {
    private int pageNumber;

    private ImageView infoImage;
    private TextView infoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_screenshot_info, container,
                false);

        infoImage = (ImageView) v.findViewById(R.id.img_info);
        infoText = (TextView) v.findViewById(R.id.txt_info);


        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Adding 1 makes position 0 page 1, which matches the cases below and the number
        // AnimalUtils.getInfoImageUrl receives; a missing "position" key also gives page 1.
        pageNumber = (getArguments().getInt("position", 0)+1);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String url = AnimalUtils.getInfoImageUrl(pageNumber);

        int textId = 0;
        // Picks the text resource for the page, so position 2 from the adapter becomes page 3 and
        // selects screencapture_info3.
        switch(pageNumber){
            case 1:
                textId = R.string.screencapture_info1;
                break;
            case 2:
                textId = R.string.screencapture_info2;
                break;
            case 3:
                textId = R.string.screencapture_info3;
                break;
            case 4:
                textId = R.string.screencapture_info4;
                break;
            case 5:
                textId = R.string.screencapture_info5;
                break;
        }


        Picasso.with(getActivity()).load(url)
                .into(infoImage)
        ;

        // Html.fromHtml renders any markup in the resource string instead of showing the tags as
        // text.
        infoText.setText(Html.fromHtml(getString(textId)));

    }
}
