/*
 * Takes a memo through its whole life across two activities. The list starts the editor by intent,
 * the test builds the editor from that intent itself, and after each save it pauses and resumes
 * the list so that the list reloads. Memos are files in the "memo" folder under the app's files
 * folder, and the test counts them to see that saving and deleting touch exactly one file. The
 * second test checks that a blank title finishes the editor without saving.
 */
package galdafen.jalvelor.memo;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import galdafen.jalvelor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoListActivityTest {

    private static File memoDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo");
    }

    private static MemoEditActivity openEditor(Intent intent) {
        // Started intents are only recorded, so each editor is built and set up here from the
        // intent taken off the list's shadow.
        return Robolectric.buildActivity(MemoEditActivity.class, intent).setup().get();
    }

    private static void type(MemoEditActivity editor, String title, String message) {
        ((EditText) editor.findViewById(R.id.edt_title)).setText(title);
        ((EditText) editor.findViewById(R.id.edt_message)).setText(message);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void createViewEditAndDeleteAMemo() {
        ActivityController<MemoListActivity> controller = Robolectric.buildActivity(MemoListActivity.class).setup();
        MemoListActivity list = controller.get();
        RecyclerView memos = list.findViewById(R.id.list_memo);
        // A fresh run has no memos, so the empty text shows.
        assertTrue(list.findViewById(R.id.txt_empty).isShown());

        shadowOf(list).clickMenuItem(R.id.action_add);
        MemoEditActivity editor = openEditor(shadowOf(list).getNextStartedActivity());
        type(editor, "Turnips", "Buy on Sunday");
        shadowOf(editor).clickMenuItem(R.id.action_confirm);
        // Confirming closes the editor; the list shows the new memo only after it resumes.
        assertTrue(editor.isFinishing());

        // Pauses and resumes the list, as returning from the editor would, so it reloads the
        // memos.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, memos.getAdapter().getItemCount());
        assertEquals("Turnips", text(memos.getChildAt(0), R.id.txt_title));
        assertEquals("Buy on Sunday", text(memos.getChildAt(0), R.id.txt_message));

        // the row opens the memo locked; the action mode unlocks it and saves it in place
        memos.getChildAt(0).performClick();
        MemoEditActivity viewer = openEditor(shadowOf(list).getNextStartedActivity());
        assertEquals("Turnips", text(viewer.getWindow().getDecorView(), R.id.edt_title));
        // Opened from a row, the title field stays disabled until the edit action runs.
        assertFalse(viewer.findViewById(R.id.edt_title).isEnabled());
        shadowOf(viewer).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.findViewById(R.id.edt_title).isEnabled());
        type(viewer, "Turnips at 500", "Sell on Wednesday");
        // The confirm is clicked as a view in the window rather than through clickMenuItem, since
        // it sits in the action mode that the edit action started.
        viewer.getWindow().getDecorView().findViewById(R.id.action_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.findViewById(R.id.edt_title).isEnabled());
        // Still one file after the edit, so saving wrote over the memo instead of adding another.
        assertEquals(1, memoDir().list().length);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Turnips at 500", text(memos.getChildAt(0), R.id.txt_title));
        assertEquals("Sell on Wednesday", text(memos.getChildAt(0), R.id.txt_message));

        memos.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, memos.getAdapter().getItemCount());
        assertEquals(0, memoDir().list().length);
    }

    @Test
    public void anEmptyTitleIsNotSaved() {
        MemoEditActivity editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), MemoEditActivity.class));
        // A title of spaces only counts as no title: the editor still finishes but writes nothing.
        type(editor, "   ", "No title");
        shadowOf(editor).clickMenuItem(R.id.action_confirm);
        assertTrue(editor.isFinishing());

        MemoListActivity list = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        assertTrue(list.findViewById(R.id.txt_empty).isShown());
        // With nothing saved, the list stays hidden and the empty text shows.
        assertFalse(list.findViewById(R.id.list_memo).isShown());
    }
}
