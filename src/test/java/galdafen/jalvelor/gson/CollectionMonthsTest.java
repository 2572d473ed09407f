/*
 * Checks that for fish, bugs and sea creatures alike, the comma-separated month field is matched
 * one whole part at a time once setMonthArray has split it.
 */
package galdafen.jalvelor.gson;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CollectionMonthsTest {
    @Test
    public void monthsAreWholeCommaSeparatedParts() {
        Fish fish = new Fish();
        fish.month = "11,12,1";
        fish.setMonthArray();
        assertTrue(fish.isContainMonth("1") && fish.isContainMonth("11") && fish.isContainMonth("12"));
        assertFalse(fish.isContainMonth("2"));

        Bugs bug = new Bugs();
        bug.month = "12";
        bug.setMonthArray();
        assertTrue(bug.isContainMonth("12"));
        // "12" matches neither "1" nor "2", so the match is not by substring.
        assertFalse(bug.isContainMonth("1") || bug.isContainMonth("2"));

        Sea sea = new Sea();
        sea.month = "3,4";
        sea.setMonthArray();
        // A second call must leave the same parts, not extra ones.
        sea.setMonthArray();
        assertTrue(sea.isContainMonth("3") && sea.isContainMonth("4"));
        assertFalse(sea.isContainMonth("3,4") || sea.isContainMonth("34"));

        Sea none = new Sea();
        none.month = "";
        none.setMonthArray();
        // An empty month string matches nothing, not even an empty query.
        assertFalse(none.isContainMonth(""));
    }
}
