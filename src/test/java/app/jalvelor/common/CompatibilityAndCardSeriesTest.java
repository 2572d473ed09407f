/*
 * Pins down AnimalUtils.getCompatibility, which sums a personality score, a star-sign score and a
 * species score, and AnimalUtils.matchesCategory, which decides whether a card number belongs to a
 * card series. The villager helper sets only species, personality and sign, so each assertion
 * changes one part while the other two stay fixed. The first test also scores every loaded pair
 * both ways to check symmetry and range.
 */
package app.jalvelor.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.gson.Animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompatibilityAndCardSeriesTest {

    private static Animal villager(String species, String personality, String constellation) {
        Animal animal = new Animal();
        animal.species = species;
        animal.personality = personality;
        animal.constellation = constellation;
        return animal;
    }

    private static int score(Animal a, Animal b) {
        return AnimalUtils.getCompatibility(a, b);
    }

    @Test
    public void compatibilityIsSymmetricAndAddsPersonalitySignAndSpecies() {
        List<Animal> all = AnimalApplication.getInstance().getAnimals();
        for (Animal a : all) {
            for (Animal b : all) {
                int ab = score(a, b);
                assertEquals(a.name + "/" + b.name, ab, score(b, a));
                // The range follows from the lowest and highest parts below: 1 + 1 + 0 = 2 and 6 +
                // 6 + 5 = 17.
                assertTrue(ab >= 2 && ab <= 17);
            }
        }

        // Lazy with Lazy gives 5, so species and sign are what changes below.
        Animal cat = villager("Cat", "Lazy", "Aries");
        // The sum is personality + sign + species: Aries and Leo are both fire, worth 6, and two
        // cats give 5.
        assertEquals(5 + 6 + 5, score(cat, villager("Cat", "Lazy", "Leo")));
        // Cat with Bear gives 3 for species; Sagittarius is fire like Aries, so the sign still
        // gives 6.
        assertEquals(5 + 6 + 3, score(cat, villager("Bear", "Lazy", "Sagittarius")));
        assertEquals(5 + 6 + 0, score(cat, villager("Mouse", "Lazy", "Aries")));
        // Cat with Mouse gives 0 for species in either order.
        assertEquals(5 + 6 + 0, score(villager("Mouse", "Lazy", "Aries"), cat));

        // Star signs by element: fire-air 5, fire-earth 3, fire-water 1, earth-water 5, earth-air 1.
        assertEquals(5 + 5 + 3, score(cat, villager("Bear", "Lazy", "Gemini")));
        assertEquals(5 + 3 + 3, score(cat, villager("Bear", "Lazy", "Taurus")));
        assertEquals(5 + 1 + 3, score(cat, villager("Bear", "Lazy", "Pisces")));
        // Virgo is earth and Scorpio water, so earth-water gives 5; Capricorn (earth) with Libra
        // (air) below gives 1.
        assertEquals(5 + 5 + 3, score(villager("Cat", "Lazy", "Virgo"), villager("Bear", "Lazy", "Scorpio")));
        assertEquals(5 + 1 + 3, score(villager("Cat", "Lazy", "Capricorn"), villager("Bear", "Lazy", "Libra")));

        // Personalities range from clash (Lazy-Jock 1) to best friends (Lazy-Normal 6); unknown is 3.
        assertEquals(1 + 6 + 3, score(cat, villager("Bear", "Jock", "Leo")));
        assertEquals(6 + 6 + 3, score(cat, villager("Bear", "Normal", "Leo")));
        // A null personality and a null sign each score 3 and must not throw; Cat with Bear adds
        // 3.
        assertEquals(3 + 3 + 3, score(cat, villager("Bear", null, null)));
    }

    @Test
    public void cardSeriesMatchTheirNumbersAndMarks() {
        // Category 0 accepts every card, plain numbers and all marked kinds.
        String[] cards = {"1", "100", "101", "200", "301", "400", "401", "+1", "+5", "s2", "f1"};
        for (String card : cards) {
            assertTrue(card, AnimalUtils.matchesCategory(0, card));
        }
        assertTrue(AnimalUtils.matchesCategory(1, "1"));
        assertTrue(AnimalUtils.matchesCategory(1, "100"));
        // Series 1 runs from 1 to 100 and series 2 starts at 101, so each hundred numbers is one
        // series; series 4 ends at 400.
        assertFalse(AnimalUtils.matchesCategory(1, "101"));
        assertTrue(AnimalUtils.matchesCategory(2, "101"));
        assertTrue(AnimalUtils.matchesCategory(2, "200"));
        assertTrue(AnimalUtils.matchesCategory(4, "400"));
        assertFalse(AnimalUtils.matchesCategory(4, "401"));
        // A "+" card carries a small number but belongs to its own group, not to series 1.
        assertFalse(AnimalUtils.matchesCategory(1, "+5"));
        assertFalse(AnimalUtils.matchesCategory(1, "s2"));
        assertTrue(AnimalUtils.matchesCategory(5, "+5"));
        // Category 5 holds only "+" cards, so a plain 5 is out; 6 takes "s" cards and 7 takes "f"
        // cards, each rejecting the other marks.
        assertFalse(AnimalUtils.matchesCategory(5, "5"));
        assertTrue(AnimalUtils.matchesCategory(6, "s2"));
        assertFalse(AnimalUtils.matchesCategory(6, "f1"));
        assertTrue(AnimalUtils.matchesCategory(7, "f1"));
        assertFalse(AnimalUtils.matchesCategory(7, "+1"));
    }
}
