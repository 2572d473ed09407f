/*
 * Keeps the set of collected ids and turns it into a progress percentage, either for the whole
 * list or for one category. Ids are added without duplicates and removed by value. getProgressText
 * formats the resulting share into the app's achievement string.
 */
package jalvelor.amiibo;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.gson.Animal;

import app.jalvelor.common.AnimalUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class AchievementTracker {

  /**
   * Holds each collected id at most once; markCollected keeps it that way.
   */
  private ArrayList<Integer> collectedIds = new ArrayList<>();

  public AchievementTracker(){
  }

  public String getProgressText(ArrayList<Animal> animals, int category){
    ArrayList<Animal> anis = new ArrayList<>();
    // Works on a copy, so the category filtering below never alters the caller's list.
    anis.addAll(animals);
    float percent = 0f;
    if(category == 0){
      float num = collectedIds.size();
      float total = anis.size();
      // Counts all stored ids against all animals; for example, 3 ids with 12 animals give 25.0.
      // An empty list gives a zero total, and float division then yields NaN or Infinity instead
      // of throwing.
      percent = num / total;
      percent = percent * 100;
    }else {
      Iterator<Animal> iterator = anis.iterator();
      while (iterator.hasNext()) {
        // Keeps the animals whose cardno falls in the category, then counts which of those have a
        // collected id.
        if (!AnimalUtils.matchesCategory(category, iterator.next().cardno)) {
          iterator.remove();
        }
      }
      float num = 0;
      float total = anis.size();
      for (Animal ani : anis) {
        if (collectedIds.contains(ani.no)) {
          num++;
        }
      }
      percent = num / total;
      percent = percent * 100;
    }
    return String.format(Locale.getDefault(), AnimalApplication.getInstance().getString(R.string.achiev),percent);
  }

  public void markCollected(Integer no) {
    if(!isCollected(no)){
      collectedIds.add(no);
    }
  }

  public boolean isCollected(Integer no){
    if(collectedIds != null){
      return collectedIds.contains(no);
    }else{
      return false;
    }
  }

  public void unmarkCollected(Integer no) {
    if(isCollected(no)){
      // no is an Integer, so this is remove(Object), which deletes that value rather than the
      // element at that index.
      collectedIds.remove(no);
    }
  }
}
