/*
 * Shows one of four chat web pages, chosen by the "type" extra, in a WebView. On the first visit
 * for a type it configures the layout's WebView, loads the page and stores it in
 * AnimalApplication; on later visits it moves that cached view into this screen so the page is not
 * loaded again. A layout listener scrolls the screen down when the visible area shrinks enough to
 * suggest an open keyboard, and any failure during setup closes the activity.
 */
package galdafen.jalvelor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import app.jalvelor.common.Logger;

public class ChatActivity extends AppCompatActivity {

    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_chat);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // Besides choosing the URL, type is the WebView cache slot; values above 2 all fall to the
        // fourth slot and the global page, so the two stay in step.
        int type = getIntent().getIntExtra("type", 0);

        String chatUrl;
        switch (type) {
            case 0:
                chatUrl = "https://chat.example/chat/ko/chat";
                break;
            case 1:
                chatUrl = "https://chat.example/chat/ja/chat";
                break;
            case 2:
                chatUrl = "https://chat.example/chat/en/chat";
                break;
            default:
                chatUrl = "https://chat.example/chat/global/chat";
                break;
        }

        try {
            if (AnimalApplication.getInstance().getWebView(type) == null) {
                WebView webView = (WebView) findViewById(R.id.webview);
                webView.setVerticalScrollBarEnabled(false);
                webView.loadUrl(chatUrl);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setDomStorageEnabled(true);
                // The progress bar is looked up from the view's current root on each event, not
                // held in a field, because a cached view can later sit in another screen.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The bar of the screen that now holds the cached page.
                        view.getRootView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        view.getRootView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });

                // Cached under the same index so the next ChatActivity with this type takes the
                // else branch.
                AnimalApplication.getInstance().setWebView(webView, type);
            } else {
                // reuse the cached WebView for this chat type
                Logger.debug("CHAT", "already:" + type);
                ((ViewGroup) findViewById(R.id.rootView)).removeAllViews();

                // A view may have only one parent, so the cached view is taken out of its old
                // parent, along with anything else there, before being added at index 0 of this
                // screen's root.
                WebView webView = AnimalApplication.getInstance().getWebView(type);
                ((ViewGroup) webView.getParent()).removeAllViews();

                ((ViewGroup) findViewById(R.id.rootView)).addView(webView, 0);
            }

            // The listener runs on every layout pass; the gap between the window height and the
            // bottom of the visible frame is read as the keyboard height.
            getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();

                            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            int screenHeight = getWindow().getDecorView().getHeight();

                            int keypadHeight = screenHeight - r.bottom;

                            if (keypadHeight > screenHeight * 0.15) { // more than 15% of the screen hidden below the visible frame
                                // For example, with a 2000 px window and a visible bottom of 1200,
                                // the gap is 800 > 300, so the view scrolls to y 1000, which
                                // ScrollView limits to its content.
                                scrollView.scrollTo(0, 1000);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or moving the WebView ends the screen instead of
            // leaving it half set up.
            e.printStackTrace();
            finish();
        }
    }
}
