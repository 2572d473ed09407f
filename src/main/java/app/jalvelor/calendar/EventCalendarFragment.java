/*
 * Shows one year of events as a list of month cards, with arrow buttons and a tappable year label
 * for changing the year. onCreate picks the current year, onCreateView binds the views and click
 * handlers, and onActivityCreated tints the header, attaches a MonthAdapter to this fragment's own
 * months list and starts the first load. Every load goes through loadYearEvents, whose background
 * task refills that same list for the adapter to redraw. onDestroy clears the adapter field, so
 * the steps of a task still running afterwards skip their work.
 */
package app.jalvelor.calendar;

import android.support.v4.app.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import galdafen.jalvelor.R;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;

import java.util.ArrayList;
import java.util.Calendar;

public class EventCalendarFragment extends Fragment implements
        View.OnClickListener {

    private LinearLayout titleLayout;
    private View progressFrame;
    private ProgressBar progressBar;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView yearText;
    private RecyclerView eventList;
    private MonthAdapter adapter;
    /**
     * Shared by reference with the adapter. Loads change this list in place and never replace it,
     * so the adapter always reads the current year. The initial capacity of 12 matches one entry
     * per month.
     */
    private ArrayList<MonthEvents> months;
    /**
     * The year on display. Only the click handlers change it, and each change is followed by a
     * reload.
     */
    private int year;

    public EventCalendarFragment() {
        this.months = new ArrayList<>(12);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleLayout.setBackgroundColor(ThemeSingleton.get().widgetColor);
        MDTintHelper.setTint(progressBar, ThemeSingleton.get().widgetColor);
        // The adapter must exist before loadYearEvents runs, because every step of its task is
        // skipped while adapter is null.
        this.adapter = new MonthAdapter(getActivity(), months);
        this.eventList.setAdapter(adapter);
        this.loadYearEvents();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            this.year -= 1;
            this.loadYearEvents();
        } else if (id == R.id.btn_right) {
            this.year += 1;
            this.loadYearEvents();
        } else if (id == R.id.txt_year) {
            // The year label opens a numeric input dialog. inputRange(4, 4) accepts exactly four
            // characters, which are parsed as the new year before the reload.
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
            builder.title(R.string.event_calendar_year_search);
            builder.input(null, null, new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                @Override
                public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                    year = Integer.parseInt(input.toString());
                    loadYearEvents();
                }
            });
            builder.inputType(InputType.TYPE_CLASS_NUMBER);
            builder.inputRange(4, 4);
            builder.negativeText(android.R.string.cancel);
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the year is set here, because the views do not exist until onCreateView.
        this.year = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_calendar, container, false);

        titleLayout = (LinearLayout) view.findViewById(R.id.lin_title);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        yearText = (TextView) view.findViewById(R.id.txt_year);
        eventList = (RecyclerView) view.findViewById(R.id.list_event_calendar);
        progressFrame = view.findViewById(R.id.frm_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        yearText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The AsyncTask callbacks check this field, so setting it to null stops the work of a load
        // that finishes after the fragment is destroyed.
        this.adapter = null;
    }

    public void loadYearEvents() {
        yearText.setText(String.valueOf(this.year));
        // The arrows and the year text stay disabled until the load finishes, so they cannot start
        // overlapping loads.
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        yearText.setEnabled(false);
        // Runs on the thread pool so the year's date and lunar calculations happen off the UI
        // thread. onPreExecute empties the list and shows the progress frame, doInBackground
        // appends the new months, and onPostExecute re-enables the controls and notifies the
        // adapter. The list must be cleared first because addYearEvents only appends, so without
        // the clear each year would pile onto the previous one.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (adapter != null) {
                    EventCalendarBuilder.addYearEvents(year, months);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (adapter != null) {
                    leftButton.setEnabled(true);
                    rightButton.setEnabled(true);
                    yearText.setEnabled(true);
                    eventList.setVisibility(View.VISIBLE);
                    progressFrame.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (adapter != null) {
                    months.clear();
                    eventList.setVisibility(View.GONE);
                    progressFrame.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
