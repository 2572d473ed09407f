/*
 * Holds one month's events keyed by day and turns them into a view with one row per distinct
 * title. addEvent appends titles to a day's list. createView then regroups them by title, so a
 * title that occurs on several days, such as each Sunday in August, becomes a single row listing
 * every day. Both maps are LinkedHashMaps, so rows follow each title's first appearance and days
 * stay in the order they were added.
 */
package app.jalvelor.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class MonthEvents {

    /**
     * A 0-based Calendar month constant.
     */
    public int month;
    /**
     * Keys are days of the month. Each list holds titles in the order they were added, duplicates
     * included.
     */
    public LinkedHashMap<Integer, ArrayList<String>> eventsByDay;

    public MonthEvents(int month) {
        this.eventsByDay = new LinkedHashMap<>();
        this.month = month;
    }

    public View createView(Context context) {
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setOrientation(LinearLayout.VERTICAL);

        // One param is shared by every divider: 3 pixels high with margins in raw pixels, because
        // LayoutParams sizes and margins are not scaled.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        param.setMargins(16, 10, 16, 10);

        int colorPoint = context.getResources().getColor(R.color.colorPoint10);
        int colorBlack = context.getResources().getColor(R.color.colorBlack20);

        // Regroup the events by title, collecting the days on which each occurs
        LinkedHashMap<String, ArrayList<Integer>> eventsByName = new LinkedHashMap<>();

        // An empty month returns the bare vertical layout with no rows.
        if (eventsByDay.size() > 0) {
            for (int day : eventsByDay.keySet()) {
                ArrayList<String> dayEvents = eventsByDay.get(day);
                for (String title : dayEvents) {
                    ArrayList<Integer> eventDays = eventsByName.get(title);
                    if (eventDays == null)
                        eventDays = new ArrayList<>();
                    eventDays.add(day);
                    // put stores a newly created list. For an existing title it replaces the entry
                    // with the same list, and the key order does not change.
                    eventsByName.put(title, eventDays);
                }
            }

            LinearLayout[] rows = new LinearLayout[eventsByName.size()];

            int count = 0;
            for (String event : eventsByName.keySet()) {
                rows[count] = new LinearLayout(context);
                rows[count].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                rows[count].setOrientation(LinearLayout.HORIZONTAL);
                // Weights of 2 and 8 out of 10 give the day column one fifth of the row width and
                // the title four fifths.
                rows[count].setWeightSum(10);

                TextView days = new TextView(context);
                days.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                days.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                days.setTextColor(Color.BLACK);
                days.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                TextView info = new TextView(context);
                info.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8));
                info.setGravity(Gravity.CENTER_VERTICAL);
                info.setPadding(16, 0, 16, 0);
                info.setTextColor(colorPoint);
                info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                info.setText(event);
                StringBuilder string = new StringBuilder();
                ArrayList<Integer> event_days = eventsByName.get(event);
                // Days are joined with newlines and no trailing newline, so a title that occurs on
                // several days gets a taller, right-aligned day column. For example, August 2024's
                // four Sundays become four lines.
                for (int i = 0, j = event_days.size(); i < j; i++) {
                    int day = event_days.get(i);
                    string.append(String.format(Locale.getDefault(), context.getString(R.string.day_format), day));
                    if (i != j - 1) {
                        string.append("\n");
                    }
                }
                days.setText(string);
                rows[count].addView(days);
                rows[count].addView(info);

                parent.addView(rows[count]);

                count++;
                // count is incremented before this check, so a divider goes only between rows and
                // never after the last one.
                if (count != eventsByName.size()) {
                    View divider = new View(context);
                    divider.setLayoutParams(param);
                    divider.setBackgroundColor(colorBlack);
                    parent.addView(divider);
                }
            }

        }

        return parent;
    }

    /**
     * Creates the day's list on first use. Calling this twice with the same title stores it twice.
     */
    public void addEvent(int day, String title) {
        ArrayList<String> events = eventsByDay.get(day);
        if (events == null)
            events = new ArrayList<>();

        events.add(title);
        eventsByDay.put(day, events);
    }
}
