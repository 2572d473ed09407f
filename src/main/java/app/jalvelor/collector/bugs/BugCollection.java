package app.jalvelor.collector.bugs;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Locale;

public class BugCollection {

    private ArrayList<Integer> collected = new ArrayList<>();

    public String getProgressText() {
        float percent = ((float) collected.size() / 72f) * 100f;
        String progress = String.format(Locale.getDefault(),
                AnimalApplication.getInstance().getString(R.string.achiev), percent);
        return progress;
    }

    public void addCollected(Integer i) {
        boolean uncollected = !isCollected(i);
        if (uncollected)
            collected.add(i);
    }

    public boolean isCollected(Integer i) {
        return collected != null ? collected.contains(i) : false;
    }

    public void removeCollected(Integer i) {
        boolean collected = isCollected(i);
        if (collected)
            this.collected.remove(i);
    }

}
