/*
 * Keeps a duplicate-free list of collected ids and reports progress as a percentage of 72,
 * formatted into R.string.achiev with the default locale.
 */
package galdafen.jalvelor.collector.fish;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Locale;

public class AchievementTracker {

    private ArrayList<Integer> collectedIds;

    public AchievementTracker() {
        collectedIds = new ArrayList<>();
    }

    public String getAchievementText() {
        // For example, 18 ids give 18 / 72 * 100 = 25.0; the float divisor keeps the fraction.
        float totalProgress = (collectedIds.size() / 72.0f) * 100;
        return String.format(Locale.getDefault(), AnimalApplication.getInstance().getString(R.string.achiev),
                totalProgress);
    }

    public void markCollected(Integer id) {
        if (!isCollected(id)) {
            collectedIds.add(id);
        }
    }

    public boolean isCollected(Integer id) {
        if (collectedIds != null) {
            return collectedIds.contains(id);
        }
        return false;
    }

    public void unmarkCollected(Integer id) {
        if (isCollected(id)) {
            // Because id is an Integer, remove(Object) deletes that value and not the element at
            // that index.
            collectedIds.remove(id);
        }
    }
}
