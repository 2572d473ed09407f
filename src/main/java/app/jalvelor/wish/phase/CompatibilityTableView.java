/*
 * Draws an 11-by-11 grid of text cells. Row 0 and column 0 label the ten wish slots, and cell
 * (a+1, b+1) shows the compatibility score of the animals in slots a and b, mirrored across the
 * diagonal. The cells are built once in the constructor, and setWishes clears them and fills them
 * again. Text sizes read largeMode when a fill happens, so setLargeMode has to come before
 * setWishes for its sizes to apply; tintHeaders recolours the name cells' backgrounds.
 */
package app.jalvelor.wish.phase;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

import java.util.ArrayList;

public class CompatibilityTableView extends LinearLayout {

    /**
     * Index 0 is the header; indices 1 to 10 are a slot number plus one.
     */
    private LinearLayout[] rows = new LinearLayout[11];
    private AppCompatTextView[][] cells = new AppCompatTextView[11][11];

    private ArrayList<WishItem> wishes;

    private boolean largeMode;
    /**
     * Captured from a freshly made score cell in buildTable and used by clearCells to undo score
     * colours.
     */
    private ColorStateList emptyTextColors;
    public CompatibilityTableView(Context context) {
        this(context, null);
    }

    public CompatibilityTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        buildTable();
    }

    // Row 0 and column 0 hold the names; the other cells hold pair scores.
    private void buildTable() {
        setOrientation(LinearLayout.VERTICAL);

        // Each row is 25dp high. Cells have width 0 and weight 1, so the eleven cells split the
        // row width equally.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, AnimalUtils.dpToPx(getContext(), 25F));
        LayoutParams cp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

        for( int i=0; i< 11; i++ ) {
            rows[i] = new LinearLayout(getContext());
            for( int j=0; j< 11; j++) {
                cells[i][j] = new AppCompatTextView(getContext());
                cells[i][j].setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                if( i == 0 || j == 0 ) {
                    cells[i][j].setTextColor(Color.WHITE);
                    cells[i][j].setBackgroundResource(R.drawable.cell_name_shape);
                } else {
                    cells[i][j].setBackgroundResource(R.drawable.cell_empty_shape);
                    emptyTextColors = cells[i][j].getTextColors();
                }

                rows[i].addView(cells[i][j], cp);
            }
            addView(rows[i], lp);
        }
    }

    private void clearCells() {
        for( int i=0; i< 11; i++ ) {
            for( int j=0; j< 11; j++) {
                cells[i][j].setText(null);
                cells[i][j].setTypeface(null, Typeface.NORMAL);
                // Names use 11sp in large mode and 8sp otherwise. Score cells get back the empty
                // background and the text colour of a fresh cell.
                cells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP,largeMode ? 11F : 8F);
                if( i > 0 && j > 0 ) {
                    cells[i][j].setBackgroundResource(R.drawable.cell_empty_shape);
                    cells[i][j].setTextColor(emptyTextColors);
                }
            }
        }
    }

    public void tintHeaders() {
        for( int i=0; i< 11; i++ ) {
            for (int j = 0; j < 11; j++) {
                if (i == 0 || j == 0) {
                    // SRC_IN replaces the colour of each name cell's background shape with the
                    // theme widget colour.
                    cells[i][j].getBackground().setColorFilter(ThemeSingleton.get().widgetColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Expects ten items with slots 0 to 9, and slot plus one gives the grid index (slot 3 maps to
     * row and column 4). An empty slot gets a null name, which blanks its headers, and it gets no
     * scores.
     */
    public void setWishes(ArrayList<WishItem> wishes) {
        clearCells();
        this.wishes = wishes;

        for( int i=0; i<10; i++ ) {
            int srcIndex = this.wishes.get(i).slot + 1;

            Animal src = this.wishes.get(i).animal;
            String name = src != null ? this.wishes.get(i).animal.name : null;

            cells[0][srcIndex].setText(name);
            cells[srcIndex][0].setText(name);

            if( src == null )
                continue;

            // Skips empty slots and any animal whose name equals the source's. Each pair is
            // visited from both sides, and both visits write the same two mirrored cells.
            for( int j=0; j< 10; j++ ) {
                Animal tgt = this.wishes.get(j).animal;

                if( tgt == null || tgt.name.equals(src.name) )
                    continue;

                int tgtIndex = this.wishes.get(j).slot + 1;

                int point = AnimalUtils.getCompatibility(src,tgt);
                cells[srcIndex][tgtIndex].setText(String.valueOf(point));
                cells[tgtIndex][srcIndex].setText(String.valueOf(point));
                cells[srcIndex][tgtIndex].setBackgroundResource(R.drawable.cell_point_shape);
                cells[tgtIndex][srcIndex].setBackgroundResource(R.drawable.cell_point_shape);

                int color;
                boolean bold = false;
                // Scores of 15, 14 and 13 get their own colour and bold text; 12, 11 and 10 get
                // their own colour in normal weight; anything below 10 uses colorBlack50. For
                // example, 13 gives colorPoint13 in bold and 9 gives colorBlack50 in normal
                // weight.
                if( point >= 15 ) {
                    color = getResources().getColor(R.color.colorPoint15);
                    bold = true;
                } else if( point >= 14 ) {
                    color = getResources().getColor(R.color.colorPoint14);
                    bold = true;
                } else if( point >= 13 ) {
                    color = getResources().getColor(R.color.colorPoint13);
                    bold = true;
                } else if( point >= 12 ) {
                    color = getResources().getColor(R.color.colorPoint12);
                } else if( point >= 11 ) {
                    color = getResources().getColor(R.color.colorPoint11);
                } else if( point >= 10 ) {
                    color = getResources().getColor(R.color.colorPoint10);
                } else {
                    color = getResources().getColor(R.color.colorBlack50);
                }

                cells[srcIndex][tgtIndex].setTextColor(color);
                cells[tgtIndex][srcIndex].setTextColor(color);

                // Scores are 16sp in large mode and 12sp otherwise, larger than the 11sp or 8sp
                // names.
                cells[srcIndex][tgtIndex].setTextSize(TypedValue.COMPLEX_UNIT_SP, largeMode ? 16F : 12F);
                cells[tgtIndex][srcIndex].setTextSize(TypedValue.COMPLEX_UNIT_SP, largeMode ? 16F : 12F);

                // Bold is only ever set here; clearCells puts the normal typeface back before the
                // next fill.
                if( bold ) {
                    cells[srcIndex][tgtIndex].setTypeface(null, Typeface.BOLD);
                    cells[tgtIndex][srcIndex].setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Large mode removes padding and gives every row height 0 and weight 1, so the eleven rows
     * share the view's height equally instead of using fixed 25dp rows. Passing false only changes
     * text sizes for later fills and leaves the row layout as it is.
     */
    public void setLargeMode(boolean large) {
        largeMode = large;

        if( largeMode ) {
            this.setPadding(0, 0, 0, 0);

            LinearLayout.LayoutParams lp;
            lp = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, 0, 1);
            for (int i = 0; i < rows.length; i++) {
                rows[i].setLayoutParams(lp);
            }
        }
    }
}
