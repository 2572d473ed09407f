/*
 * Renders chosen sections of a fixed layout inside the scroll view into one bitmap. capture hides
 * the management controls and any sections not chosen, and adds up the height to keep. After a
 * delay it draws the view into a bitmap of that height, makes every view visible again and passes
 * the bitmap to the callback.
 */
package app.jalvelor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import galdafen.jalvelor.R;

public class ScreenshottableScrollView extends ScrollView {

    
    public interface ScreenshotCallback {
        void onScreenshot(Bitmap bitmap);
    }
    
    /**
     * Shared between capture and its delayed Runnable, and reset at the start of each capture.
     */
    private int contentHeight = 0;
    
    public ScreenshottableScrollView(Context context) {
        super(context);
    }

    public ScreenshottableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenshottableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
        
    /**
     * Expects the first child to be a LinearLayout whose children 0 and 1 are FrameLayouts holding
     * the town and wish sections; any other layout throws ClassCastException. The view must be
     * attached, because getHandler returns null otherwise.
     */
    public void capture(boolean b_town, boolean b_wish, final boolean b_phase, final ScreenshotCallback callback){

        contentHeight = 0;
        
        final LinearLayout content = (LinearLayout)getChildAt(0);
        content.setBackgroundResource(R.color.colorWhite);

        final FrameLayout townSection = (FrameLayout)content.getChildAt(0);
        final FrameLayout wishSection = (FrameLayout)content.getChildAt(1);

        final LinearLayout wishTable = (LinearLayout)wishSection.findViewById(R.id.wishTable);
        final  LinearLayout phaseTable = (LinearLayout)wishSection.findViewById(R.id.phaseTable);
        final View townManagement = townSection.findViewById(R.id.txt_town_management);
        final View wishManagement = wishTable.findViewById(R.id.txt_wish_management);
        final View phaseViewer = phaseTable.findViewById(R.id.txt_wish_phaseTabeLargeViewer);
        
        // INVISIBLE hides the controls but keeps their space, so the measured section heights
        // still match what is drawn.
        townManagement.setVisibility(INVISIBLE);
        wishManagement.setVisibility(INVISIBLE);
        phaseViewer.setVisibility(INVISIBLE);


        if(b_town){
            // Heights are read now, before the GONE changes go through layout.
            contentHeight += townSection.getHeight();
        }else{
            townSection.setVisibility(GONE);
        }

        // 지명희망과 스테이지가 둘다 들어가면 한개로만 취급.
        if(b_wish && b_phase){
            // With town 300, wishTable 400, phaseTable 250 and a wish section of 700, all three
            // give 1000, while town plus phase gives 550.
            contentHeight += wishSection.getHeight();
        }else {
            if(b_wish){
                contentHeight += wishTable.getHeight();    
            }else{
                wishTable.setVisibility(GONE);
            }
            if(!b_phase){
                phaseTable.setVisibility(GONE);
            }else{
                contentHeight += phaseTable.getHeight();
            }
        }
        
        
        // Draws the selected sections after 500 ms, then shows every view again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay lets layout remove the GONE sections so the kept ones stack at the
                // top, and anything below contentHeight is cut off. If nothing was chosen the
                // height is 0 and createBitmap throws.
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), contentHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                draw(c);

                townSection.setVisibility(VISIBLE);
                wishTable.setVisibility(VISIBLE);
                phaseTable.setVisibility(VISIBLE);
                townManagement.setVisibility(VISIBLE);
                wishManagement.setVisibility(VISIBLE);
                phaseViewer.setVisibility(VISIBLE);

                if(callback != null){
                    callback.onScreenshot(bitmap);
                }
            }
        }, 500);

        
    }
}
