/*
 * Shows a flat list of MainMenuItem rows in a RecyclerView, binds headers and items differently,
 * and passes each row tap to one optional listener. Each row is inflated from one layout, and
 * ViewHolder looks up its three views once. Headers hide the icon but keep its space. Items show
 * their icon, plus an up or down arrow only when they have children. The adapter never expands or
 * collapses children itself; a tap only hands the item's value out.
 */
package galdafen.jalvelor.mainmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galdafen.jalvelor.R;

import java.util.ArrayList;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.ViewHolder> {
    private ArrayList<MainMenuItem> items;
    private OnItemClickListener listener;

    /**
     * The context argument is not stored, and the list is kept by reference, so later edits to it
     * appear only after the adapter is notified.
     */
    public MainMenuAdapter(Context context, ArrayList<MainMenuItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MainMenuItem item = getItem(position);

        // A header uses INVISIBLE rather than GONE, so the icon still takes its space in the row
        // and the arrow is removed entirely.
        if (item.type == MainMenuItem.TYPE_HEADER) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.expandIcon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.iconRes);

            if (item.children.size() > 0) {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.expandIcon.setImageResource(item.expanded ? R.drawable.vector_up : R.drawable.vector_down);
            } else {
                holder.expandIcon.setVisibility(View.GONE);
            }
        }

        holder.title.setText(item.label);
        // A new click listener is set on every bind, and the field is read at click time, so a
        // listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.value);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View rowView = inflater.inflate(R.layout.listitem_mainmenu, parent, false);

        return new ViewHolder(rowView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item's type puts headers and items in separate recycling pools, even
        // though onCreateViewHolder inflates the same layout for both.
        return getItem(position).type;
    }

    /**
     * Returns null when no list is set; getItemCount then reports 0, so the binding methods are
     * not called for any position.
     */
    public MainMenuItem getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView expandIcon;
        public TextView title;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.img_icon);
            title = (TextView) v.findViewById(R.id.txt_title);
            expandIcon = (ImageView) v.findViewById(R.id.img_expand);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int value);
    }
}
