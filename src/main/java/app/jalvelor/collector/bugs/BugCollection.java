/*
 * Keeps a list of collected item numbers without duplicates and reports progress as a percentage
 * formatted through a localized string.
 */
package app.jalvelor.collector.bugs;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Locale;

public class BugCollection {

    private ArrayList<Integer> collected = new ArrayList<>();

    public String getProgressText() {
        // Example: 18 entries give 18 / 72 * 100 = 25.0.
        float percent = ((float) collected.size() / 72f) * 100f;
        return String.format(Locale.getDefault(),
                AnimalApplication.getInstance().getString(R.string.achiev), percent);
    }

    public void addCollected(Integer i) {
        if (!isCollected(i))
            collected.add(i);
    }

    public boolean isCollected(Integer i) {
        return collected != null ? collected.contains(i) : false;
    }

    public void removeCollected(Integer i) {
        // Because i is an Integer, List.remove(Object) runs, which removes the matching value
        // rather than the element at that index.
        if (isCollected(i))
            collected.remove(i);
    }

}
