/*
 * Keeps the ids of collected items in a list and reports their number as a formatted percentage.
 * collect and uncollect both check isCollected first, so each id is stored at most once.
 */
package galdafen.jalvelor.publicwork;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Locale;

public class CollectionProgress {
    private ArrayList<Integer> collected;

    public CollectionProgress() {
        collected = new ArrayList<>();
    }

    public String getProgressText() {
        // The count is divided by 104. For example, 26 ids give 26 / 104 * 100 = 25.0, which the
        // achiev string formats.
        float percent = (float)collected.size() / 104 * 100;
        return String.format(Locale.getDefault(),
                AnimalApplication.getInstance().getString(R.string.achiev), percent);
    }

    public void collect(Integer itemId) {
        if (!isCollected(itemId)) {
            collected.add(itemId);
        }
    }

    public boolean isCollected(Integer itemId) {
        if (collected != null){
            return collected.contains(itemId);
        }

        return false;
    }

    public void uncollect(Integer itemId) {
        if (isCollected(itemId)) {
            // remove receives an Integer object here, so it removes the matching id, not the
            // element at that index.
            collected.remove(itemId);
        }
    }
}
