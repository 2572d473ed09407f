/*
 * Keeps an in-memory list of collected entry numbers with no duplicates and turns its size into a
 * progress percentage out of 30.
 */
package jalvelor.collector.sea;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Locale;

public class CollectionTracker {
    private ArrayList<Integer> collectedIds = new ArrayList<>();

    public CollectionTracker() {
    }

    public String getProgressText() {
        float max = 30f;
        // Float division against a fixed 30; for example 6 collected gives 6 / 30 * 100 = 20.0.
        float percent = (collectedIds.size() / max) * 100;
        return String.format(Locale.getDefault(), AnimalApplication.getInstance().getString(R.string.achiev), percent);
    }

    public void markCollected(Integer index) {
        if (!isCollected(index)) {
            collectedIds.add(index);
        }
    }

    public boolean isCollected(Integer index) {
        return collectedIds != null && collectedIds.contains(index);
    }

    public void unmarkCollected(Integer index) {
        if (isCollected(index)) {
            // index is an Integer, so this removes the matching value, not the element at that
            // position.
            collectedIds.remove(index);
        }
    }
}
