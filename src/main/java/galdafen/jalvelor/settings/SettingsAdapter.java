/*
 * Renders a caller-owned list of `SettingEntry` items, picking a layout per entry from `viewType`.
 * Setting rows remember their bound position and report taps to one listener. The list is not
 * copied, so the caller must call a notify method after editing it. A null list yields zero rows.
 */
package galdafen.jalvelor.settings;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import galdafen.jalvelor.R;

import java.util.ArrayList;

/**
 * Shows SettingEntry rows by their viewType: 0 gives a section header,
 * anything else a setting row.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference. `getItem` hands back these same entry objects, so editing one changes
     * what the next bind shows.
     */
    private ArrayList<SettingEntry> items;

    /**
     * Only setting rows call this; section rows register no click handler.
     */
    public OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public SettingsAdapter(ArrayList<SettingEntry> items) {
        super();

        this.items = items;
    }

    @Override
    public int getItemCount() {
        if(items != null) {
            return items.size();
        }

        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) { // settings category title
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_settings_section, parent, false);
            return new SectionHolder(itemView);
        }

        // settings item
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_settings, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows `viewType`, as chosen in `onCreateViewHolder`, so a
        // `SectionHolder` cast in the else branch is safe for viewType 0.
        SettingEntry item = items.get(position);
        if (holder instanceof ItemHolder) {
            ItemHolder holderItem = (ItemHolder) holder;
            // Records the position that the row's click handler will report. This repeats on every
            // bind because holders are recycled across positions.
            holderItem.bind(item, position);

            holderItem.titleView.setText(item.title);

            // A null or empty value hides the subtitle, so a row built with a null value shows
            // only its title.
            holderItem.subtitleView.setText(item.value);
            if (TextUtils.isEmpty(item.value)) {
                holderItem.subtitleView.setVisibility(View.GONE);
            }
            else {
                holderItem.subtitleView.setVisibility(View.VISIBLE);
            }

            // Entries with viewType 1 show no checkbox. All other entries show it, checked from their
            // enabled flag.
            if(item.viewType == 1) {
                holderItem.checkBox.setVisibility(View.GONE);
            }
            else {
                holderItem.checkBox.setVisibility(View.VISIBLE);
                holderItem.checkBox.setChecked(item.enabled);
                // The tint is reapplied on each bind from the dialog library's current widget
                // color.
                com.afollestad.materialdialogs.internal.MDTintHelper.setTint(holderItem.checkBox, com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
            }
        }
        else {
            SectionHolder holderSection = (SectionHolder) holder;
            holderSection.titleView.setText(item.title);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private CheckBox checkBox;

        /**
         * Last position bound to this holder, read when the row is tapped.
         */
        private int position;

        private ItemHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_listitem_settings_title);
            subtitleView = (TextView) itemView.findViewById(R.id.txt_listitem_settings_subtitle);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_listitem_settings);

            // The listener is looked up at click time, so setting it after holders exist still
            // takes effect.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        private void bind(SettingEntry ent, int position) {
            this.position = position;
        }
    }


    public class SectionHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        private TextView titleView;

        private SectionHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_listitem_settings_section_title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(items != null) {
            SettingEntry item = items.get(position);
            return item.viewType;
        }

        // Only reached with a null list, and getItemCount() then reports zero rows.
        return 1;
    }

    /**
     * Returns the stored entry itself, not a copy, or null when the adapter has no list.
     */
    public SettingEntry getItem(int position) {
        if(items != null) {
            return items.get(position);
        }

        return null;
    }
}
