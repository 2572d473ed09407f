/*
 * Parses one slash-separated record into id, name, size, bell and note, in that order.
 */
package galdafen.jalvelor.publicwork;

import android.text.TextUtils;

public class PublicWork {
    public String itemId;
    public String name;
    public String size;
    public String bell;
    public String note;

    public PublicWork(String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("/");

            // A record with fewer than five parts stops at the first missing index, and the fields
            // after it stay null until the defaults below set them to "". An empty input skips all
            // parsing and leaves every field null.
            try {
                itemId = split[0];
                name = split[1];
                size = split[2];
                bell = split[3];
                note = split[4];
            } catch (Exception ex) {
            }

            // A size of "x" becomes empty, so the adapter hides the size row for that item.
            if ("x".equals(size)) {
                size = "";
            }
            if (name == null) {
                name = "";
            }
            if (size == null) {
                size = "";
            }
            if (bell == null) {
                bell = "";
            }
            if (note == null) {
                note = "";
            }
        }
    }
}
