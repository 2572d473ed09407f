/*
 * A colour-picker dialog built from a fixed 12-colour palette laid out as round swatches in rows
 * of four. The Builder collects the context, title, starting colour and preview flag, and the
 * private constructor builds the whole view tree and the MaterialDialog at once. selectedTheme is
 * the state shared by the click handlers, markSelected() and report(), and report() passes it to
 * the listener. The listener can be set at any time before a tap, because report() reads it only
 * when a colour is chosen.
 */
package galdafen.jalvelor.settings;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Theme colour picker: a dialog with a fixed palette of round swatches, the selected one ringed.
 * Tapping a swatch reports its colour and closes the dialog. With the preview enabled, a tap only
 * selects the swatch and shows it in a strip above the palette; OK reports it.
 */
public class ThemePicker {

    /**
     * Colours are compared to selectedTheme as exact ints, so a starting colour not in this array
     * leaves every swatch unringed.
     */
    private static final int[] COLORS = {
            0xFF26A69A, 0xFF66BB6A, 0xFF9CCC65, 0xFFFFA726,
            0xFFEF5350, 0xFFEC407A, 0xFFAB47BC, 0xFF7E57C2,
            0xFF5C6BC0, 0xFF42A5F5, 0xFF8D6E63, 0xFF78909C
    };
    /**
     * With 12 colours and 4 columns the palette is 3 rows: new rows start at i = 0, 4 and 8.
     */
    private static final int COLUMNS = 4;

    public interface OnThemeSelectedListener {
        void onThemeSelected(ThemePicker picker, int selectedTheme);
    }

    private final MaterialDialog dialog;
    /**
     * Indexed like COLORS, so markSelected() can pair each view with its colour by position.
     */
    private final View[] swatches = new View[COLORS.length];
    private final float density;
    /**
     * Non-null only when the preview is enabled; the click handler uses this null check to choose
     * between selecting and reporting at once.
     */
    private View preview;
    private int selectedTheme;
    private OnThemeSelectedListener listener;

    private ThemePicker(Builder builder) {
        Context context = builder.context;
        density = context.getResources().getDisplayMetrics().density;
        selectedTheme = builder.selectedTheme;
        // Sizes are converted from dp to pixels: at density 2.0 a swatch is 96 px, the gap 16 px,
        // and the side padding 32 px.
        int size = (int) (48 * density);
        int gap = (int) (8 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap * 2, gap * 2, gap * 2, gap);

        if (builder.previewEnabled) {
            preview = new View(context);
            preview.setBackgroundColor(selectedTheme);
            // The strip is half a swatch high and fills the width above the palette.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size / 2);
            lp.bottomMargin = gap;
            root.addView(preview, lp);
        }

        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // row is always set on the first pass because 0 % COLUMNS == 0, so row.addView below
            // never sees null.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                root.addView(row);
            }
            // Copied into a final local so each anonymous listener keeps its own colour.
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTheme = color;
                    if (preview != null) {
                        preview.setBackgroundColor(color);
                        markSelected();
                    } else {
                        // dialog is assigned only at the end of the constructor, but this runs on
                        // a tap after show(), so it is set by then.
                        report();
                        dialog.dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap / 2, gap / 2, gap / 2, gap / 2);
            row.addView(swatch, lp);
            swatches[i] = swatch;
        }
        // Run once after every swatch exists, so the starting colour is ringed before the dialog
        // opens.
        markSelected();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).customView(root, false);
        if (builder.titleVisible) {
            dialogBuilder.title(builder.titleRes);
        }
        // The OK button exists only in preview mode, where a tap does not report; without it the
        // choice is never delivered.
        if (builder.previewEnabled) {
            dialogBuilder.positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            report();
                        }
                    });
        }
        dialog = dialogBuilder.build();
    }

    public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private void report() {
        if (listener != null) {
            listener.onThemeSelected(this, selectedTheme);
        }
    }

    // Every swatch is a filled circle; the selected one gets a dark ring.
    private void markSelected() {
        for (int i = 0; i < COLORS.length; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLORS[i]);
            if (COLORS[i] == selectedTheme) {
                circle.setStroke((int) (4 * density), 0x99000000);
            }
            swatches[i].setBackgroundDrawable(circle);
        }
    }

    public static class Builder {
        private final Context context;
        private final int titleRes;
        /**
         * Defaults to the first palette colour, so a fresh picker always has one swatch ringed.
         */
        private int selectedTheme = COLORS[0];
        /**
         * Both flags default to false: no title and immediate reporting on a tap unless set.
         */
        private boolean titleVisible;
        private boolean previewEnabled;

        public Builder(Context context, @StringRes int titleRes) {
            this.context = context;
            this.titleRes = titleRes;
        }

        public Builder setSelectedTheme(int selectedTheme) {
            this.selectedTheme = selectedTheme;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public ThemePicker build() {
            return new ThemePicker(this);
        }
    }
}
