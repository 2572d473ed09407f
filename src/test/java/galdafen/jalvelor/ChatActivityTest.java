/*
 * Checks which page ChatActivity loads for each room type and how a room's loaded WebView is kept
 * and moved into the next screen opened for the same type, until the main activity is destroyed.
 * open builds a ChatActivity with the "type" extra; types 0 to 3 map in order to the four page
 * addresses listed in the first test.
 */
package galdafen.jalvelor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static ChatActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void eachRoomOpensItsPage() {
        String[] pages = {"https://chat.example/chat/ko/chat", "https://chat.example/chat/ja/chat",
                "https://chat.example/chat/en/chat", "https://chat.example/chat/global/chat"};
        // Each type gets its own activity; getLastLoadedUrl shows what the WebView was last told
        // to load.
        for (int type = 0; type < pages.length; type++) {
            WebView webView = open(type).findViewById(R.id.webview);
            assertEquals(pages[type], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void reopeningARoomMovesItsLoadedPageIntoTheNewScreen() {
        ChatActivity first = open(2);
        WebView page = first.findViewById(R.id.webview);

        // Type 2 is opened again while the first screen still exists.
        ChatActivity second = open(2);
        ViewGroup root = second.findViewById(R.id.rootView);
        // The second screen's root holds the very same WebView object as its first child, so the
        // page is reused rather than loaded afresh.
        assertSame(page, root.getChildAt(0));
        // Moving the view took it out of the first screen's hierarchy.
        assertNull(first.findViewById(R.id.webview));
        // the kept page's loading shows on the screen that holds it now
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://chat.example/chat/en/chat", null);
        assertEquals(View.VISIBLE, second.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://chat.example/chat/en/chat");
        assertEquals(View.GONE, second.findViewById(R.id.progressBar).getVisibility());

        // Closing the launcher lets the kept pages go: the next screen builds its own.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // A released page is pointed at about:blank.
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        // After the release, a new screen for the same room gets a WebView of its own.
        assertNotSame(page, open(2).findViewById(R.id.webview));
    }
}
