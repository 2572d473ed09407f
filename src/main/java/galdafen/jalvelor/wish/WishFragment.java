/*
 * Shows ten wish slots and a compatibility table for the current town. An "UPDATE_WISH_LIST"
 * event, from the AppEvents bus or called directly, loads all ten WishItems through
 * AnimalUtils.loadWishItem. They are then pushed to the slot views, the achievement text and the
 * table. WishItem events on the bus set the animal of the matching slot. The fragment listens to
 * each slot: adding opens AnimalsActivity with the wish, and toggling a wish recounts
 * achievements. It is registered on the bus from onCreate to onDestroy.
 */
package galdafen.jalvelor.wish;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galdafen.jalvelor.R;
import app.jalvelor.animals.AnimalsActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.Logger;
import app.jalvelor.wish.management.WishManagementActivity;
import app.jalvelor.wish.phase.CompatibilityTableView;
import app.jalvelor.wish.phase.PhaseTableActivity;
import galdafen.jalvelor.events.AppEvents;
import com.afollestad.materialdialogs.internal.ThemeSingleton;

import java.util.ArrayList;
import java.util.Locale;

public class WishFragment extends Fragment implements WishSlotView.WishSlotListener, View.OnClickListener
{
    /**
     * Holds ten entries, index 0 to 9, after a load. refreshViews, onWishUpdated and addWishItem
     * index 0 to 9 without checks, so a load must come first.
     */
    private ArrayList<WishItem> wishItems = new ArrayList<>(10);
    /**
     * Rebuilt in bindViews for each new view; index i shows wishItems entry i.
     */
    private ArrayList<WishSlotView> wishSlots = new ArrayList<>(10);
    private TextView achieveText;
    private TextView managementLink;
    private TextView phaseLinkView;
    private LinearLayout phaseTable;
    private LinearLayout phaseTableLayout;
    private CompatibilityTableView compatibilityTable;
    /**
     * Used for every slot load, so all ten slots come from the same town.
     */
    private int townIndex;
    private View wishLayout;
    private View phaseLayout;

    private void refreshViews()
    {
        // The phase table is shown only when at least one slot holds an animal.
        boolean phaseData = false;
        for (int i = 0; i < 10; i++) {
            wishSlots.get(i).setWishItem(wishItems.get(i));
            if (wishItems.get(i).animal != null) {
                phaseData = true;
            }
        }
        onWishUpdated();
        compatibilityTable.setWishes(wishItems);
        phaseTable.setVisibility(phaseData ? View.VISIBLE : View.GONE);
    }

    private void bindViews(View view)
    {
        wishLayout = view.findViewById(R.id.rel_wish);
        achieveText = view.findViewById(R.id.txt_wishlist_achieve);
        managementLink = view.findViewById(R.id.txt_wish_management);

        // A recreated view gets new slot views, so the ones of an earlier view are dropped.
        wishSlots.clear();
        for (int i = 0; i < 10; i++) {
            // Slot views are found by resource name in package galdafen.jalvelor: for i = 0 the
            // name is wish_1, and for i = 9 it is wish_10.
            int resId = getResources().getIdentifier("wish_" + (i + 1), "id", "galdafen.jalvelor");
            WishSlotView wishView = new WishSlotView(getActivity(), view.findViewById(resId));
            wishView.setListener(this);
            wishSlots.add(wishView);
        }

        phaseLayout = view.findViewById(R.id.rel_phase);
        phaseLinkView = view.findViewById(R.id.txt_wish_phaseTabeLargeViewer);
        phaseTable = view.findViewById(R.id.phaseTable);
        phaseTableLayout = view.findViewById(R.id.phaseTableLayout);

        // A new table is added to each newly inflated layout.
        compatibilityTable = new CompatibilityTableView(getActivity());
        phaseTableLayout.addView(compatibilityTable);

        managementLink.setOnClickListener(this);
        phaseLinkView.setOnClickListener(this);
    }

    public void applyTheme()
    {
        // Does nothing until bindViews has run, with wishLayout serving as the sign that the views
        // exist.
        if (wishLayout != null) {
            wishLayout.setBackgroundColor(ThemeSingleton.get().widgetColor);
            phaseLayout.setBackgroundColor(ThemeSingleton.get().widgetColor);
            for (int i = 0; i < 10; i++) {
                wishSlots.get(i).applyTheme();
            }
            compatibilityTable.tintHeaders();
        }
    }

    @Override
    public void onWishUpdated()
    {
        int achieveCount = 0;
        for (int i = 0; i < 10; i++) {
            // Only a value of 1 counts as achieved.
            if (wishItems.get(i).achieved == 1) {
                achieveCount++;
            }
        }
        // With no achievements the text is cleared. Otherwise the number given to the format is
        // the count times ten, so 3 achieved slots give 30, and ten slots give at most 100.
        if (achieveCount == 0) {
            achieveText.setText("");
        } else {
            achieveText.setText(String.format(Locale.getDefault(), getString(R.string.achiev_wish), achieveCount * 10));
        }
    }

    @Override
    public void onAddWish(WishItem wishItem)
    {
        // A null item is ignored; otherwise the item goes along so AnimalsActivity knows which
        // slot to fill.
        if (wishItem != null) {
            Logger.log("FragmentWish", "onWishAdd:" + wishItem.slot);
            Intent intent = new Intent(getActivity(), AnimalsActivity.class);
            intent.putExtra("wish", wishItem);
            getActivity().startActivity(intent);
        }
    }

    @com.squareup.otto.Subscribe
    public void addWishItem(WishItem wishItem)
    {
        // Matches by slot number, not list index, and copies only the animal, so the achieved flag
        // stays. If no slot matches, nothing changes, but the views still refresh.
        for (int i = 0; i < 10; i++) {
            if (wishItems.get(i).slot == wishItem.slot) {
                wishItems.get(i).animal = wishItem.animal;
                break;
            }
        }
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so bindViews has run before this first load
        // fills the slots.
        onReceiver("UPDATE_WISH_LIST");
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        Intent intent;
        // One listener serves both links and tells them apart by view id.
        if (id == R.id.txt_wish_management) {
            intent = new Intent(getActivity(), WishManagementActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.txt_wish_phaseTabeLargeViewer) {
            intent = new Intent(getActivity(), PhaseTableActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and paired with unregister in onDestroy.
        AppEvents.getInstance().register(this);
        // The town index is read once here and changes only through reloadTownInfo.
        townIndex = AnimalUtils.getCurrentTownIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_wish, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppEvents.getInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onReceiver(String eventName)
    {
        // Event names are compared ignoring case, and any other name is ignored.
        if (!TextUtils.isEmpty(eventName)) {
            if (eventName.equalsIgnoreCase("UPDATE_WISH_LIST")) {
                // Cleared before the reload so the list holds exactly ten items again.
                wishItems.clear();
                for (int i = 0; i < 10; i++) {
                    // Slot index i is loaded under the cached town index.
                    WishItem item = AnimalUtils.loadWishItem(i, townIndex);
                    wishItems.add(item);
                }
                refreshViews();

            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The theme is applied again on each resume, so the colors follow any theme change.
        applyTheme();
    }

    /**
     * Reads the town index again and reloads all ten slots under it.
     */
    public void reloadTownInfo() {
        townIndex = AnimalUtils.getCurrentTownIndex();
        onReceiver("UPDATE_WISH_LIST");
    }
}
