/*
 * A serializable wish for one slot: its slot number, an optional animal, and a flag where 1 means
 * achieved.
 */
package galdafen.jalvelor.wish;

import galdafen.jalvelor.gson.Animal;

import java.io.Serializable;

public class WishItem implements Serializable
{
    public int slot;
    public Animal animal;
    public int achieved;

    public WishItem(int slot, Animal animal, int achieved) {
        this.slot = slot;
        this.animal = animal;
        this.achieved = achieved;
    }
}
