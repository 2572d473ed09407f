/*
 * Serializable bug entry whose month text setMonthArray splits into a private list, which must
 * happen before isContainMonth can match anything.
 */
package galdafen.jalvelor.gson;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Bugs implements Serializable {
    public int no;
    public String name;
    public String month;
    private ArrayList<String> months = new ArrayList<>();
    public String bell;
    public String difficulty;
    public String location;
    public String time;
    public String rare;

    public boolean isContainMonth(String month) {
        return months.contains(month);
    }

    /**
     * A comma list such as "1,2,2" gives [1, 2] with duplicates dropped; pieces are not trimmed,
     * and a null or empty month adds nothing.
     */
    public void setMonthArray() {
        if (!TextUtils.isEmpty(month)) {
            if (month.contains(",")) {
                for (String s : month.split(",")) {
                    if (!months.contains(s)) {
                        months.add(s);
                    }
                }
            } else {
                months.add(month);
            }
        }
    }
}
