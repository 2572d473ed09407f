/*
 * Serializable sea entry whose month text setMonthArray splits into a private list before
 * isContainMonth can match.
 */
package galdafen.jalvelor.gson;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Sea implements Serializable {
    public int no;
    public String name;
    public String month;
    private ArrayList<String> months = new ArrayList<>();
    public String bell;
    public String location;
    public String shadow;
    public String time;

    public boolean isContainMonth(String month) {
        return months.contains(month);
    }

    /**
     * A comma list such as "5,6,6" gives [5, 6] with duplicates dropped; pieces are not trimmed,
     * and empty input adds nothing.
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
