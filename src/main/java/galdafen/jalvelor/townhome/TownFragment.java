/*
 * Fragment that shows the current town's profile picture, town and player names, and friend and
 * dream codes, all read from AppPreferences for the town index given by AnimalUtils. onCreateView
 * looks up the views, and bindViews fills them at once by calling onReceiver directly. The same
 * handler runs again on each "UPDATE_TOWN_INFO" string event from the AppEvents bus, which the
 * fragment joins in onCreate and leaves in onDestroy. With no saved town name, an add-town prompt
 * replaces the details, and both that prompt and the management label open TownManagementActivity.
 */
package galdafen.jalvelor.townhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.town.management.TownManagementActivity;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

import de.hdodenhof.circleimageview.CircleImageView;

public class TownFragment extends Fragment implements View.OnClickListener {
    private CircleImageView profileImage;
    private TextView townNameText;
    private TextView myNameText;
    private TextView townManagementText;
    private LinearLayout addTownLayout;
    private LinearLayout addedTownLayout;
    private ImageView addTownIcon;
    private TextView friendCodeText;
    private TextView dreamCodeText;
    private TextView friendCodeTitle;
    private TextView dreamCodeTitle;
    private FrameLayout townFrame;

    /**
     * Chooses whose preferences are read; it is set only in onCreate and reloadTownInfo, so a
     * change of current town shows after reloadTownInfo runs.
     */
    private int townIndex;

    /**
     * A null or empty town name counts as no town and shows the add prompt instead of the details.
     */
    private void updateAddTownState() {
        String townName = AppPreferences.getTownName(getActivity(), townIndex);

        if (TextUtils.isEmpty(townName)) {
            addTownLayout.setVisibility(View.VISIBLE);
            addedTownLayout.setVisibility(View.GONE);
        } else {
            addTownLayout.setVisibility(View.GONE);
            addedTownLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setCodeText(TextView textView, String code) {
        // Only codes of exactly 12 characters are shown; any other length, empty or null, still
        // sets the text but hides the code and its title.
        if (!TextUtils.isEmpty(code) && code.length() == 12) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                // A dash goes before indexes 4 and 8, so "123456789012" is shown as
                // "1234-5678-9012".
                if (i > 0 && i % 4 == 0) {
                    sb.append("-");
                }
                sb.append(c);
            }
            textView.setText(sb);
            // Visibility is picked by comparing with the two known views, so any other TextView
            // only gets its text.
            if (textView == friendCodeText) {
                friendCodeText.setVisibility(View.VISIBLE);
                friendCodeTitle.setVisibility(View.VISIBLE);
            } else if (textView == dreamCodeText) {
                dreamCodeText.setVisibility(View.VISIBLE);
                dreamCodeTitle.setVisibility(View.VISIBLE);
            }
        } else {
            textView.setText(code);
            if (textView == friendCodeText) {
                friendCodeText.setVisibility(View.GONE);
                friendCodeTitle.setVisibility(View.GONE);
            } else if (textView == dreamCodeText) {
                dreamCodeText.setVisibility(View.GONE);
                dreamCodeTitle.setVisibility(View.GONE);
            }
        }
    }

    private void bindViews(View v) {
        townFrame = (FrameLayout) v.findViewById(R.id.frm_town);
        townManagementText = (TextView) v.findViewById(R.id.txt_town_management);
        addTownLayout = (LinearLayout) v.findViewById(R.id.add_town);
        addTownIcon = (ImageView) v.findViewById(R.id.add_town2);
        addedTownLayout = (LinearLayout) v.findViewById(R.id.added_town);
        profileImage = (CircleImageView) v.findViewById(R.id.img_profile);
        townNameText = (TextView) v.findViewById(R.id.txt_town_name);
        myNameText = (TextView) v.findViewById(R.id.txt_my_name);
        friendCodeText = (TextView) v.findViewById(R.id.txt_friend_code);
        dreamCodeText = (TextView) v.findViewById(R.id.txt_dream_code);
        friendCodeTitle = (TextView) v.findViewById(R.id.txt_friend_code_title);
        dreamCodeTitle = (TextView) v.findViewById(R.id.txt_dream_code_title);
        // Both views use this fragment's onClick, which ignores which view was tapped and always
        // opens the same screen.
        townManagementText.setOnClickListener(this);
        addTownLayout.setOnClickListener(this);

        // Fills the views straight after binding, so saved data shows without waiting for a bus
        // event.
        onReceiver("UPDATE_TOWN_INFO");
    }

    public void applyThemeColor() {
        // townFrame stays null until onCreateView binds it, so a call made before that does
        // nothing.
        if (townFrame != null) {
            townFrame.setBackgroundColor(ThemeSingleton.get().widgetColor);
            addTownIcon.setColorFilter(ThemeSingleton.get().widgetColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(getActivity(), TownManagementActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops delivering events once the
        // fragment is destroyed.
        AppEvents.getInstance().register(this);
        // Read once here; a later change of current town needs reloadTownInfo.
        townIndex = AnimalUtils.getCurrentTownIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_town, container, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the bus here matches the register in onCreate.
        AppEvents.getInstance().unregister(this);
    }

    @Subscribe
    public void onReceiver(String event) {
        // Any other event string is ignored, letter case aside, and nothing runs while detached,
        // because every preference lookup needs the activity.
        if (!TextUtils.isEmpty(event) && event.equalsIgnoreCase("UPDATE_TOWN_INFO") && getActivity() != null) {
            String profile = AppPreferences.getTownMyProfile(getActivity(), townIndex);
            String townName = AppPreferences.getTownName(getActivity(), townIndex);
            String myName = AppPreferences.getTownMyName(getActivity(), townIndex);
            String friendCode = AppPreferences.getTownFriendCode(getActivity(), townIndex);
            String dreamCode = AppPreferences.getTownDreamCode(getActivity(), townIndex);

            // Suffixes are added only to non-empty names, so a missing name stays empty instead of
            // showing a lone suffix.
            if (!TextUtils.isEmpty(townName)) {
                townName += " ".concat(getString(R.string.town));
            }
            if (!TextUtils.isEmpty(myName)) {
                myName += " ".concat(getString(R.string.villageHead));
            }

            RequestCreator request;
            // A saved profile is loaded with the default image as a fallback on error; with no
            // profile, the default image is loaded directly.
            if (!TextUtils.isEmpty(profile)) {
                request = Picasso.with(getActivity()).load(profile);
                request.error(R.drawable.newleaf);
            } else {
                request = Picasso.with(getActivity()).load(R.drawable.newleaf);
            }
            request.into(profileImage);
            townNameText.setText(townName);
            myNameText.setText(myName);
            setCodeText(friendCodeText, friendCode);
            setCodeText(dreamCodeText, dreamCode);

            // Reads the town name again to choose between the add prompt and the filled details.
            updateAddTownState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the tint each time the fragment resumes, so it follows the current
        // ThemeSingleton widget color.
        applyThemeColor();
    }

    public void reloadTownInfo() {
        // Re-reads the current town index before refreshing, so the fragment can switch towns
        // without being recreated.
        townIndex = AnimalUtils.getCurrentTownIndex();
        onReceiver("UPDATE_TOWN_INFO");
    }
}
