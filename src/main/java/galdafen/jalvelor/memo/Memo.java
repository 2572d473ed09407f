/*
 * A serializable note whose id, taken from the clock when the object is built, names the file it
 * is saved under.
 */
package galdafen.jalvelor.memo;

import java.io.Serializable;

public class Memo implements Serializable {
    public String id = String.valueOf(System.currentTimeMillis());
    public String message;
    public String title;
    public long timestamp;

    public Memo(String title, String message) {
        this.title = title;
        this.message = message;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Replaces both texts and moves the timestamp to now, but keeps the id, so the next save
     * overwrites the same file.
     */
    public void update(String title, String message) {
        this.title = title;
        this.message = message;
        timestamp = System.currentTimeMillis();
    }
}
