/*
 * Runs each collection's progress tracker directly, with no screen, to check three things:
 * repeated marks count once, unmarking goes by id, and the percentage is rounded to one decimal.
 * The test sets no totals; they follow from the expected texts.
 */
package galdafen.jalvelor.collector.fish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.jalvelor.collector.bugs.BugCollection;
import jalvelor.collector.sea.CollectionTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each tracker counts distinct ids against its own total; unmarking removes the id itself, not the
 * entry at that index.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressTextsTest {
    @Test
    public void distinctIdsAgainstEachTotal() {
        AchievementTracker fish = new AchievementTracker();
        fish.markCollected(5);
        fish.markCollected(5);
        // Ids 5, 40 and 41 are marked, 5 twice; after 40 is unmarked, 5 and 41 remain, and 2 of 72
        // is 2.78%, shown as 2.8%.
        fish.markCollected(40);
        fish.markCollected(41);
        fish.unmarkCollected(40);
        assertFalse(fish.isCollected(40));
        assertTrue(fish.isCollected(41));
        assertEquals("2.8% collected", fish.getAchievementText());

        BugCollection bugs = new BugCollection();
        // Id 72 counts once and 9 is removed, leaving 1 id; 1.4% fits a total of 72.
        bugs.addCollected(72);
        bugs.addCollected(72);
        bugs.addCollected(9);
        bugs.removeCollected(9);
        assertEquals("1.4% collected", bugs.getProgressText());

        CollectionTracker sea = new CollectionTracker();
        sea.markCollected(30);
        sea.markCollected(30);
        // Ids 30 and 3 remain once 7 is removed; 2 of 30 is 6.67%, shown as 6.7%, so the text fits
        // a total of 30.
        sea.markCollected(3);
        sea.markCollected(7);
        sea.unmarkCollected(7);
        assertEquals("6.7% collected", sea.getProgressText());

        galdafen.jalvelor.art.CollectionProgress art = new galdafen.jalvelor.art.CollectionProgress();
        for (int id = 1; id <= 33; id++) {
            art.markCollected(id);
        }
        art.markCollected(33);
        assertEquals("100.0% collected", art.getProgressText());
        // All 33 ids give 100.0%, even with 33 marked twice; removing one leaves 32 of 33, which
        // is 96.97%, shown as 97.0%.
        art.unmarkCollected(33);
        assertEquals("97.0% collected", art.getProgressText());

        galdafen.jalvelor.publicwork.CollectionProgress works = new galdafen.jalvelor.publicwork.CollectionProgress();
        // Marks ids 104 down to 53, which is 52 of them; 60 again adds nothing and removing 104
        // leaves 51, so 49.0% fits a total of 104 (51 / 104 ≈ 49.04%).
        for (int id = 104; id > 52; id--) {
            works.collect(id);
        }
        works.collect(60);
        works.uncollect(104);
        assertEquals("49.0% collected", works.getProgressText());
    }
}
