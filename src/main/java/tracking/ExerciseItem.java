/*
 * An item with twelve values set once in the constructor. Only the title, the image address and
 * the locked flag have getters, and DietPlanAdapter reads them to fill a row and show its lock.
 */
package tracking;

public class ExerciseItem {
    private String title;
    private String id;
    /**
     * An int here, unlike the long duration in Exercise.
     */
    private int duration;
    private String name;
    private String imageUrl;
    private String code;
    private String serves;
    private String cal;
    private String carb;
    private String fat;
    private String prot;
    private boolean locked;

    public ExerciseItem(String title, String id, int duration, String name, String imageUrl, String code, String serves, String cal, String carb, String fat, String prot, boolean locked) {
        this.title = title;
        this.id = id;
        this.duration = duration;
        this.name = name;
        this.imageUrl = imageUrl;
        this.code = code;
        this.serves = serves;
        this.cal = cal;
        this.carb = carb;
        this.fat = fat;
        this.prot = prot;
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isLocked() {
        return locked;
    }
}
