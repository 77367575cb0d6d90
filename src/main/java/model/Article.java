/*
 * A mutable article record with a getter and setter for each of its eight fields. Title, author,
 * id, main image, hashtags and share link are strings, while description and images are lists of
 * strings. No constructor is declared, so a new instance starts with every field null until it is
 * set.
 */
package model;

import java.util.ArrayList;

public class Article {
    private String title;
    private String author;
    private String id;
    private String mainImage;
    private String hashtags;
    /**
     * The list getters and setters store and hand out the same list object, so changes made
     * through a returned list show up in the article.
     */
    private ArrayList<String> description;
    private ArrayList<String> images;
    private String shareLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getHashtags() {
        return hashtags;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    public ArrayList<String> getDescription() {
        return description;
    }

    public void setDescription(ArrayList<String> description) {
        this.description = description;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
