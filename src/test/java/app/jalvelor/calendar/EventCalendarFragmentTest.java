/*
 * Robolectric test that opens the event calendar from the main menu, types a year into the year
 * dialog, then steps years with the arrows. Each year load is waited out with
 * TestSupport.settle(1000), and month rows are then read through monthRows(), which scrolls the
 * list so each month's view holder exists before it is read. The year label is expected to be
 * disabled while a load runs.
 */
package app.jalvelor.calendar;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import galdafen.jalvelor.MainActivity;
import galdafen.jalvelor.R;
import galdafen.jalvelor.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarFragmentTest {

    @Test
    public void menuEntryShowsTheYearsEventsAndArrowsAndEntryChangeTheYear() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = activity.findViewById(R.id.list_menu);
        // Only laid-out menu rows are searched, and the loop clicks every row whose title matches.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.txt_title);
            if ("Event calendar".equals(title.getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View calendar = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventCalendarFragment) {
                calendar = fragment.getView();
            }
        }
        // Throws if no EventCalendarFragment was attached, since calendar stays null.
        assertTrue(calendar.isShown());
        // Waits for the initial year load before the year label is clicked.
        TestSupport.settle(1000);

        calendar.findViewById(R.id.txt_year).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog entry = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The year dialog's input field takes the year as text; the positive button starts the
        // load.
        entry.getInputEditText().setText("2024");
        entry.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.settle(1000);

        TextView year = calendar.findViewById(R.id.txt_year);
        RecyclerView list = calendar.findViewById(R.id.list_event_calendar);
        assertEquals("2024", year.getText().toString());
        // Twelve adapter items, one per month.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(monthRows(list, 1).contains("Day 10 Lunar New Year"));
        assertTrue(monthRows(list, 1).contains("Day 12 Carnival"));
        assertTrue(monthRows(list, 2).contains("Day 31 Egg day"));

        calendar.findViewById(R.id.btn_right).performClick();
        // while a year loads, neither the arrows nor the year entry can start another load
        assertFalse(year.isEnabled());
        TestSupport.settle(1000);
        assertTrue(year.isEnabled());
        assertEquals("2025", year.getText().toString());
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(monthRows(list, 0).contains("Day 29 Lunar New Year"));
        assertTrue(monthRows(list, 2).contains("Day 3 Carnival"));
        assertTrue(monthRows(list, 3).contains("Day 20 Egg day"));

        // Two left presses from 2025 reach 2023; each press waits for its load because the label
        // stays disabled while a year loads.
        calendar.findViewById(R.id.btn_left).performClick();
        TestSupport.settle(1000);
        calendar.findViewById(R.id.btn_left).performClick();
        TestSupport.settle(1000);
        assertEquals("2023", year.getText().toString());
        assertTrue(monthRows(list, 3).contains("Day 9 Egg day"));
    }

    /** Each event row of a month as "days title", e.g. "Day 31 Egg day". */
    private static List<String> monthRows(RecyclerView list, int month) {
        // Scrolling and draining the looper make sure the holder for this position is laid out, or
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(month);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(month);
        // Positions are 0-based while the label is 1-based: position 2 reads "Month 3".
        assertEquals("Month " + (month + 1), ((TextView) holder.itemView.findViewById(R.id.txt_month)).getText().toString());
        ViewGroup events = (ViewGroup) ((ViewGroup) holder.itemView.findViewById(R.id.lin_info)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < events.getChildCount(); i++) {
            // Only ViewGroup children are event rows; other children of the events container are
            // skipped.
            if (events.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) events.getChildAt(i);
                // A row's first child holds the day text and its second the event title, joined by
                // one space.
                rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
            }
        }
        return rows;
    }
}
