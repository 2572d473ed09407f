/*
 * Binds each MonthEvents in a shared list to one card, with a tinted month header and that month's
 * event rows. The list reference comes from the caller and is read on every call. Items therefore
 * change only when the owner edits the list and calls notifyDataSetChanged.
 */
package app.jalvelor.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galdafen.jalvelor.R;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

import java.util.ArrayList;
import java.util.Locale;

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

    private ArrayList<MonthEvents> months;
    private Context context;

    public MonthAdapter(Context context, ArrayList<MonthEvents> months) {
        this.context = context;
        this.months = months;
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        MonthEvents monthEvent = getItem(position);
        // MonthEvents stores 0-based Calendar months, so 1 is added before formatting with
        // month_format.
        holder.monthText.setText(String.format(Locale.getDefault(), context.getString(R.string.month_format),
                monthEvent.month + 1));

        holder.monthText.setBackgroundColor(ThemeSingleton.get().widgetColor);

        // Holders are reused across positions, so the old event view is removed before the month's
        // newly built view is added.
        holder.eventLayout.removeAllViews();
        holder.eventLayout.addView(monthEvent.createView(context));
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_event_calendar, parent, false);
        return new MonthViewHolder(itemView);
    }

    public MonthEvents getItem(int position) {
        return months.get(position);
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {

        public TextView monthText;
        public LinearLayout eventLayout;

        public MonthViewHolder(View itemView) {
            super(itemView);
            this.monthText = (TextView) itemView.findViewById(R.id.txt_month);
            this.eventLayout = (LinearLayout) itemView.findViewById(R.id.lin_info);
        }
    }
}
