/*
 * Feeds a RecyclerView with memos from a list that the caller owns and passes in. Tapping a row
 * opens MemoEditActivity with that memo as the "memo_item" extra. A row's remove button asks for
 * confirmation in a MaterialDialog, then deletes the memo's file under files/memo and removes the
 * memo from the shared list. MemoListActivity refills the same list object in place, so its
 * reloads show here after it notifies the adapter.
 */
package galdafen.jalvelor.memo;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class MemoAdapter extends RecyclerView.Adapter<MemoAdapter.MemoViewHolder> implements FastScrollRecyclerView.SectionedAdapter
{
    /**
     * The caller's own list object, not a copy, so removals here change the caller's list and the
     * caller's reloads change what this adapter shows.
     */
    private ArrayList<Memo> memos;
    private Context context;

    public class MemoViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public TextView messageText;
        public TextView dateText;
        public ImageButton removeButton;

        public MemoViewHolder(View itemView)
        {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            messageText = itemView.findViewById(R.id.txt_message);
            dateText = itemView.findViewById(R.id.txt_date);
            removeButton = itemView.findViewById(R.id.btn_remove);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(MemoAdapter.this.context, MemoEditActivity.class);
                    // The memo goes to the editor as a Serializable extra; changes made there
                    // reach this list through the saved file, which MemoListActivity reads again
                    // on resume.
                    intent.putExtra("memo_item", MemoAdapter.this.memos.get(MemoViewHolder.this.getAdapterPosition()));
                    MemoAdapter.this.context.startActivity(intent);
                }
            });

            // The trash icon is tinted with the theme's widget color when each holder is built.
            removeButton.setColorFilter(ThemeSingleton.get().widgetColor);
            removeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MaterialDialog.Builder md = new MaterialDialog.Builder(MemoAdapter.this.context);
                        md.content(R.string.memo_delete_description);
                        md.positiveText(R.string.delete);
                        md.negativeText(R.string.common_cancel);
                        md.onPositive(new MaterialDialog.SingleButtonCallback() {
                            public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                // Deletes from the same files/memo folder, with the file named by
                                // memo.id, that MemoEditActivity writes to; when the app's files
                                // dir does not exist, neither the file nor the list entry is
                                // removed.
                                File internalDir = AnimalApplication.getInstance().getFilesDir();
                                if (internalDir.exists()) {
                                    File memoDir = new File(internalDir, "memo");
                                    if (!memoDir.exists()) {
                                        memoDir.mkdir();
                                    }
                                    // The position is read when the user confirms, not when the
                                    // dialog opened.
                                    Memo memo = MemoAdapter.this.getMemo(MemoViewHolder.this.getAdapterPosition());
                                    File memoFile = new File(memoDir, memo.id);
                                    if (memoFile.exists()) {
                                        memoFile.delete();
                                    }
                                    // Removes the first entry equal to the memo; Memo does not
                                    // override equals, so the match is by identity.
                                    MemoAdapter.this.memos.remove(memo);
                                    MemoAdapter.this.notifyItemRemoved(MemoViewHolder.this.getAdapterPosition());
                                }
                            }
                        });
                        md.show();
                    } catch (Exception e) {
                        // Failures while building or showing the dialog are printed and otherwise
                        // ignored.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public MemoAdapter(Context context, ArrayList<Memo> memos)
    {
        this.context = context;
        this.memos = memos;
    }

    /**
     * A null list counts as zero rows.
     */
    public int getItemCount()
    {
        if (memos != null) {
            return memos.size();
        }
        return 0;
    }

    /**
     * The fast-scroll bubble gets an empty label for every position.
     */
    public String getSectionName(int position)
    {
        return "";
    }

    public void onBindViewHolder(MemoViewHolder memoViewHolder, int position)
    {
        Memo memo = getMemo(position);
        memoViewHolder.titleText.setText(memo.title);
        memoViewHolder.messageText.setText(memo.message);
        // The date shown is the memo's last change time, set by its constructor or by update.
        memoViewHolder.dateText.setText(AnimalUtils.formatDate(memo.timestamp));
    }

    public MemoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new MemoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_memo, viewGroup, false));
    }

    /**
     * Returns null only when there is no list; with a list, a position out of range throws from
     * ArrayList.get.
     */
    public Memo getMemo(int position)
    {
        if (memos != null) {
            return memos.get(position);
        }
        return null;
    }
}
