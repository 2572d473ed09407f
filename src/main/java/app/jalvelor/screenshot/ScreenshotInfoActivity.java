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

import com.afollestad.materialdialogs.internal.d_2;

/**
 * Shows pages of screenshot info plus a code field that opens a load dialog.
 */
public class ScreenshotInfoActivity
        extends BaseAdActivity
        implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private EditText codeInput;
    private Button loadButton;

    private void loadKakaoBanner() {
    }

    /**
     * Blank input opens nothing. Otherwise each request shows a new dialog with no fragment tag.
     */
    private void loadScreenshot() {
        String code = codeInput.getText().toString();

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
        // Runs only on page index 4 and only while the showcase preference is unset. The flag is
        // written before the sequence is built and shown.
        if (position == 4) {
            if (!AppPreferences.isShowcaseScreenshot(this)) {
                AppPreferences.setShowcaseScreenshot(this);

                // Point the user at the code input once.
                b.d.a.c_2 sequence = new b.d.a.c_2(this);
                b.d.a.b_2[] targets = new b.d.a.b_2[1];
                b.d.a.b_2 target = b.d.a.b_2.a(codeInput, getString(R.string.screencapture_info5), null);
                target.d(R.color.colorPrimary);
                target.a(0.8F);
                target.g(20);
                target.f(R.color.colorWhite);
                target.b(16);
                target.a(R.color.colorWhiteSmoke);
                target.a(Typeface.SANS_SERIF);
                target.c(R.color.colorBlack);
                target.b(true);
                target.a(true);
                target.c(true);
                target.d(true);
                target.e(60);
                targets[0] = target;
                sequence.a(targets);
                sequence.b();
            }
        }
    }

    /**
     * Sets up the pager, the code field and the load button. setContentView must run first,
     * because every view here comes from findViewById.
     */
    protected void loadAdMobBanner() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ScreenShotPagerAdapter(getSupportFragmentManager()));

        codeInput = (EditText) findViewById(R.id.edt_code);
        loadButton = (Button) findViewById(R.id.btn_load);

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action loads and is consumed. Other editor actions return false
                // and keep their default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    loadScreenshot();
                    return true;
                }
                return false;
            }
        });

        // The button and the Done key both go through loadScreenshot, so the blank check applies
        // to both.
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenshot();
            }
        });

        com.afollestad.materialdialogs.internal.c_2.b(codeInput, d_2.a().g);
        codeInput.setHintTextColor(AnimalUtils.getHintColor(d_2.a().g));

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_info);
        initToolbar(R.id.toolbar);

        g().d(true);
        g().e(true);
        setTitle(R.string.screenSaveInfo);
        loadAdMobBanner();
        loadKakaoBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the pager. viewPager is set in loadAdMobBanner, which
        // onCreate calls before this can run.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
