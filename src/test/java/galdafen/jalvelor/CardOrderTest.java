/*
 * Writes a shuffled animals JSON file where AnimalUtils.getAnimalsFile points, has the application
 * reload it, and checks the loaded order: plain numbers first, then "+", "s" and "f" cards, each
 * group sorted by its numeric part.
 */
package galdafen.jalvelor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.gson.Animal;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardOrderTest {

    @Test
    public void downloadedListIsOrderedByCardNumberWithinEachGroup() throws Exception {
        // Record i gets no = i + 1, so the file's record order differs from the card order
        // expected at the end.
        String[] shuffled = {"s10", "12", "+3", "f2", "2", "s2", "100", "+1", "f1", "s1", "9"};
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < shuffled.length; i++) {
            // Each entry looks like
            // {"no":1,"name":"V0","species":"Cat","personality":"Lazy","cardno":"s10"}, joined by
            // commas.
            json.append(i == 0 ? "" : ",").append("{\"no\":").append(i + 1).append(",\"name\":\"V").append(i)
                    .append("\",\"species\":\"Cat\",\"personality\":\"Lazy\",\"cardno\":\"").append(shuffled[i]).append("\"}");
        }
        // The file is overwritten, so the reload sees only these eleven records.
        try (FileOutputStream out = new FileOutputStream(AnimalUtils.getAnimalsFile())) {
            out.write(json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        }

        AnimalApplication.getInstance().loadAnimals();

        List<String> order = new ArrayList<>();
        for (Animal animal : AnimalApplication.getInstance().getAnimals()) {
            order.add(animal.cardno);
        }
        // Numbers compare as numbers: "9" before "12", "s2" before "s10".
        assertEquals(java.util.Arrays.asList("2", "9", "12", "100", "+1", "+3", "s1", "s2", "s10", "f1", "f2"), order);
    }
}
