/*
 * Serializable record that names an entry along with its normal, rainy and snowy strings.
 */
package galdafen.jalvelor.gson;

import java.io.Serializable;

public class MusicCity implements Serializable {
    public int no;
    public String name;
    public String normal;
    public String rainy;
    public String snowy;
}
