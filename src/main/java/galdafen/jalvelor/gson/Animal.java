/*
 * Serializable record of one animal's details, from its number, name and species to its birthday,
 * speaking and card fields.
 */
package galdafen.jalvelor.gson;

import java.io.Serializable;

public class Animal implements Serializable {
    public int no;
    public String name;
    public String species;
    public String gender;
    public String img;
    public String coffee;
    public String personality;
    public int day;
    public int month;
    public String constellation;
    public String speaking;
    public String cardno;
    public int point;

    public Animal() {
    }

    /**
     * Copies only the number, name and coffee from the Npc, and every other field keeps its
     * default.
     */
    public Animal(Npc npc) {
        this.no = npc.no;
        this.name = npc.name;
        this.coffee = npc.coffee;
    }
}
