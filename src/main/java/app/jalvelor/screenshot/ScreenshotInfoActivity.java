/*
 * Shows a paged screenshot guide with a code field below it. Entering a code and then pressing the
 * load button or the keyboard's done action opens a ScreenShotLoadDialog for that code. onCreate
 * inflates the layout and toolbar and then calls initViews, which wires the pager adapter, the two
 * input listeners and the field tint, and registers the activity as the pager's page listener. The
 * first time the user reaches the page at index 4, a tap-target highlight points at the code
 * field, and a stored preference flag keeps it from showing again. onDestroy removes the page
 * listener.
 */
package app.jalvelor.screenshot;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

public class ScreenshotInfoActivity
        extends BaseAdActivity
        implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Read by loadScreenshot and used as the highlight target in onPageSelected, so it must be
     * bound before the pager can report a page change.
     */
    private EditText codeInput;
    private Button loadButton;

    /**
     * Shared by the button click and the keyboard done action, so both paths check and pass the
     * code the same way.
     */
    private void loadScreenshot() {
        String code = codeInput.getText().toString();

        // An empty field does nothing: no dialog opens and no message is shown.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        ScreenShotLoadDialog loadDialog = new ScreenShotLoadDialog();
        loadDialog.setCode(code);
        loadDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the page at index 4, the fifth page, can trigger the highlight; every other page is
        // ignored.
        if (position == 4) {
            // The flag is written before the sequence starts, so the highlight appears once even
            // if the user cancels it or swipes back to this page.
            if (!AppPreferences.isShowcaseScreenshot(this)) {
                AppPreferences.setShowcaseScreenshot(this);

                // Point the user at the code input once.
                TapTargetSequence sequence = new TapTargetSequence(this);
                // The sequence takes an array of targets; this one holds a single target for the
                // code field.
                TapTarget[] targets = new TapTarget[1];
                TapTarget target = TapTarget.forView(codeInput, getString(R.string.screencapture_info5), null);
                target.outerCircleColor(R.color.colorPrimary);
                target.outerCircleAlpha(0.8F);
                target.titleTextSize(20);
                target.titleTextColor(R.color.colorWhite);
                target.descriptionTextSize(16);
                target.descriptionTextColor(R.color.colorWhiteSmoke);
                target.textTypeface(Typeface.SANS_SERIF);
                target.dimColor(R.color.colorBlack);
                target.drawShadow(true);
                target.cancelable(true);
                target.tintTarget(true);
                target.transparentTarget(true);
                target.targetRadius(60);
                targets[0] = target;
                sequence.targets(targets);
                sequence.start();
            }
        }
    }

    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ScreenShotPagerAdapter(getSupportFragmentManager()));

        codeInput = (EditText) findViewById(R.id.edt_code);
        loadButton = (Button) findViewById(R.id.btn_load);

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done action loads the screenshot; returning false for any other action
                // leaves it to the field's default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    loadScreenshot();
                    return true;
                }
                return false;
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenshot();
            }
        });

        // Tints the field with the theme's widget colour and derives the hint colour from that
        // same colour.
        com.afollestad.materialdialogs.internal.MDTintHelper.setTint(codeInput, ThemeSingleton.get().widgetColor);
        codeInput.setHintTextColor(AnimalUtils.getHintColor(ThemeSingleton.get().widgetColor));

        // Registered last, after codeInput is bound, because onPageSelected reads it.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_info);
        initToolbar(R.id.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.screenSaveInfo);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the pager. viewPager is set in initViews, which
        // onCreate calls before this can run.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and every item, including this one, still goes on to
        // the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
