package galdafen.jalvelor.gson;

/**
 * Plain record with no behaviour. Its string fields start as null.
 */
public class MusicTK {
    public int no;
    public String name;
    public String note;
    public String aircheck;
    public String musicbox;
    public String live;
}
