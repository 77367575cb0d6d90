/*
 * A meal plan's name, category and days, set once; PlanAdapter shows the name, the category and
 * the number of days.
 */
package oa;

import java.util.ArrayList;

public class MealPlan {
    private String name;
    private ArrayList<String> days;
    private String category;

    public MealPlan(String name, ArrayList<String> days, String category) {
        this.name = name;
        this.days = days;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getDays() {
        return days;
    }

    public String getCategory() {
        return category;
    }
}
