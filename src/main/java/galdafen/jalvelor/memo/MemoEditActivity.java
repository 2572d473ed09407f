/*
 * Creates, shows and edits one memo. With no "memo_item" extra it opens in create mode (mode 0):
 * the fields can be edited, the editor menu shows, and confirming saves the memo and closes the
 * screen. With the extra it opens in view mode (mode 1): the fields are locked and the viewer menu
 * shows. Its edit item unlocks the fields and starts an action mode, and any item in that mode
 * saves; ending the mode locks the fields again. Saving writes the memo with Java serialization to
 * files/memo/<id>, the files MemoListActivity reads back.
 */
package galdafen.jalvelor.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MemoEditActivity extends BaseAdActivity implements android.support.v7.view.ActionMode.Callback {
    private Memo memo;
    private EditText titleEdit;
    private EditText messageEdit;
    /**
     * 0 is create mode and 1 is view mode; only loadMemo sets it, and refreshFields, saveEdits and
     * onCreateOptionsMenu read it.
     */
    private int mode = 0;

    /**
     * Writes the whole object to a file named by memo.id, replacing any earlier save of that memo.
     * I/O errors are printed and swallowed, and when the files dir does not exist nothing is
     * written.
     */
    private void saveMemo(Memo memo) {
        try {
            File internalDir = AnimalApplication.getInstance().getFilesDir();
            if (internalDir.exists()) {
                File memoDir = new File(internalDir, "memo");
                if (!memoDir.exists()) {
                    memoDir.mkdir();
                }
                File memoFile = new File(memoDir, memo.id);
                // The try-with-resources closes the object stream and then the file stream, even
                // when writeObject throws.
                try (FileOutputStream fos = new FileOutputStream(memoFile);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    oos.writeObject(memo);
                    oos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMemo() {
        // Whether the extra is present decides the mode; the cast expects a Memo, as MemoAdapter
        // puts there.
        Serializable serializable = getIntent().getSerializableExtra("memo_item");
        if (serializable != null) {
            memo = (Memo) serializable;
            mode = 1;
            setTitle(R.string.memo);
        }
        // Runs after initViews, so the fields exist; in view mode this locks them and fills them
        // from the memo.
        refreshFields();
    }

    /**
     * Text is trimmed first, and a title that is empty after trimming saves nothing. For example,
     * a title of "  " becomes "", so no memo is created or updated, yet create mode still closes
     * the screen.
     */
    private void saveEdits() {
        String title = titleEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            // In create mode the first save builds the memo, with a fresh id from the clock; in
            // view mode the loaded memo is updated, keeping its id and file.
            if (memo == null) {
                memo = new Memo(title, message);
            } else {
                memo.update(title, message);
            }
            saveMemo(memo);
        }

        // Create mode leaves after confirming; view mode stays and shows the saved text again with
        // the fields locked.
        if (mode == 0) {
            finish();
        } else {
            refreshFields();
        }
    }

    /**
     * The fields are editable only in create mode. Text is overwritten only when a memo exists, so
     * in create mode without a memo the typed text stays.
     */
    private void refreshFields() {
        titleEdit.setEnabled(mode == 0);
        messageEdit.setEnabled(mode == 0);
        if (memo != null) {
            titleEdit.setText(memo.title);
            messageEdit.setText(memo.message);
        }
    }

    /**
     * However the action mode ends, the fields are locked and reset to the memo's stored text, so
     * edits that were not saved are dropped from the screen.
     */
    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        refreshFields();
    }

    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // The editor menu is reused, so its confirm item shows in the action bar.
        mode.getMenuInflater().inflate(R.menu.activity_menu_editor, menu);
        mode.setTitle(R.string.memo_edit);
        return true;
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        // Every item in the action mode saves and then ends the mode, which leads to
        // onDestroyActionMode.
        saveEdits();
        mode.finish();
        return false;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // The action menu is not changed when the mode is prepared again.
        return false;
    }

    /**
     * Binds the edit fields. It must run before loadMemo, which fills them.
     */
    protected void initViews() {
        titleEdit = (EditText) findViewById(R.id.edt_title);
        messageEdit = (EditText) findViewById(R.id.edt_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_editor);
        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is set to "create" first; loadMemo replaces it with the memo title when an
        // extra is present, so this must come before loadMemo.
        setTitle(R.string.memo_create);
        initViews();
        loadMemo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on the mode that loadMemo set in onCreate.
        if (mode == 0) {
            getMenuInflater().inflate(R.menu.activity_menu_editor, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_menu_viewer, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm:
                saveEdits();
                break;
            case R.id.action_edit:
                // The fields are unlocked before the action mode starts; onDestroyActionMode locks
                // them again.
                titleEdit.setEnabled(true);
                messageEdit.setEnabled(true);
                messageEdit.requestFocus();
                startSupportActionMode(this);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
