/*
 * Keeps the set of collected art piece ids and reports their share of 33 pieces as a percentage.
 */
package galdafen.jalvelor.art;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Locale;

public class CollectionProgress
{
    private ArrayList<Integer> collectedIds = new ArrayList<>();

    public String getProgressText()
    {
        // The total is fixed at 33 pieces. For example, 11 collected gives 11 / 33 * 100 ≈ 33.33,
        // passed as a float to the achiev format string.
        float total = 33.0F;
        float collected = collectedIds.size();

        float progress = collected / total * 100;

        return String.format(Locale.getDefault(),
                AnimalApplication.getInstance().getString(R.string.achiev),
                progress);
    }

    public void markCollected(Integer id)
    {
        // The guard keeps each id at most once, so the size counts distinct pieces.
        if(!isCollected(id))
            collectedIds.add(id);
    }

    public boolean isCollected(Integer id)
    {
        if(collectedIds != null)
            return collectedIds.contains(id);

        return false;
    }

    public void unmarkCollected(Integer id)
    {
        // id is an Integer, so remove uses the Object overload and deletes by value, not by index.
        if(isCollected(id))
            collectedIds.remove(id);
    }
}
