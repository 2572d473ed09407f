/*
 * Plain holder of a number, a name and a coffee string, which Animal copies.
 */
package galdafen.jalvelor.gson;

public class Npc {
    public int no;
    public String name;
    public String coffee;
}
