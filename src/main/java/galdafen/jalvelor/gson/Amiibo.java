/*
 * Pairs an Animal with a flag that records whether it has been collected.
 */
package galdafen.jalvelor.gson;

public class Amiibo {
    public Animal animal;
    public boolean collected;

    public Amiibo(Animal animal, boolean collected) {
        this.animal = animal;
        this.collected = collected;
    }
}
