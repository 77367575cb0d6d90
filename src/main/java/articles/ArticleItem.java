/*
 * An article entry whose five values are set once in the constructor; ArticleAdapter reads label,
 * title and img for the row and id for the tap.
 */
package articles;

public class ArticleItem {
    private String label;
    private String title;
    private int id;
    private String img;
    private String description;

    public ArticleItem(String label, String title, int id, String img, String description) {
        this.label = label;
        this.title = title;
        this.id = id;
        this.img = img;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }
}
