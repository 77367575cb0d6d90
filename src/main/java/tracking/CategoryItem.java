/*
 * A category's display name and image address, fixed at construction and read by
 * RecipeHomeAdapter.
 */
package tracking;

public class CategoryItem {
    private String name;
    private String imageUrl;

    public CategoryItem(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
