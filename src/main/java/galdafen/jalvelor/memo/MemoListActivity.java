/*
 * Lists all saved memos and starts the editor for new ones. On every resume it reads each file in
 * files/memo with Java serialization, so memos added, changed or deleted on other screens show up
 * when the user returns. The list is created once and shared with the MemoAdapter built in
 * initViews; loadMemos clears and refills it in place, then notifies the adapter.
 */
package galdafen.jalvelor.memo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.ads.BaseAdActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MemoListActivity extends BaseAdActivity {
    /**
     * Never replaced, since the adapter keeps this same reference; reloads must clear and refill
     * it.
     */
    private ArrayList<Memo> memos = new ArrayList<>();
    private MemoAdapter adapter;
    private RecyclerView memoList;
    private TextView emptyText;

    private void loadMemos() {
        // Clearing first keeps repeated resumes from adding duplicate entries.
        memos.clear();
        File internalDir = AnimalApplication.getInstance().getFilesDir();
        if (internalDir.exists()) {
            Logger.log("MemoListActivity", "internalDir:" + internalDir.getAbsolutePath());
            File memoDir = new File(internalDir, "memo");
            if (!memoDir.exists()) {
                memoDir.mkdir();
            }
            // Memos appear in the order listFiles returns them, which is not sorted here; a null
            // result, as on an I/O error, leaves the list empty.
            File[] files = memoDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        // Each file is read on its own, so a file that fails to open or does not
                        // hold a Memo is skipped with a stack trace while the rest still load.
                        try (FileInputStream fis = new FileInputStream(file);
                             ObjectInputStream ois = new ObjectInputStream(fis)) {
                            Memo memo = (Memo) ois.readObject();
                            memos.add(memo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Covers the case where the files dir is missing too: the list stays empty and only the
        // empty text shows.
        boolean empty = memos.size() == 0;
        memoList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    protected void initViews() {
        memoList = findViewById(R.id.list_memo);
        emptyText = findViewById(R.id.txt_empty);
        // The adapter gets this same list object, which loadMemos fills later.
        adapter = new MemoAdapter(this, memos);
        memoList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_list);
        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.memo);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // No extra is added, so the editor opens in create mode.
                Intent intent = new Intent(this, MemoEditActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here runs after onCreate, so the views and adapter already exist, and it picks
        // up changes made in the editor.
        loadMemos();
    }
}
