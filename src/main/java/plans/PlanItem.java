/*
 * A plan entry whose nine values are set once by the constructor; only title, cover image address
 * and label have getters, and RecentPlanAdapter puts these into a home row.
 */
package plans;

import java.util.ArrayList;

public class PlanItem {
    private String title;
    private String packageName;
    private String coverUrl;
    private String description;
    private String label;
    private String details;
    private String quote;
    /**
     * The goals list is kept as given, not copied, so later changes to it show here.
     */
    private ArrayList<String> goals;
    private String json;

    public PlanItem(String title, String packageName, String coverUrl, String description, String label, String details, String quote, ArrayList<String> goals, String json) {
        this.title = title;
        this.packageName = packageName;
        this.coverUrl = coverUrl;
        this.description = description;
        this.label = label;
        this.details = details;
        this.quote = quote;
        this.goals = goals;
        this.json = json;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLabel() {
        return label;
    }
}
