/*
 * Serializable record of a numbered, named entry with note, aircheck, musicbox and live strings.
 */
package galdafen.jalvelor.gson;

import java.io.Serializable;

public class MusicTK implements Serializable {
    public int no;
    public String name;
    public String note;
    public String aircheck;
    public String musicbox;
    public String live;
}
