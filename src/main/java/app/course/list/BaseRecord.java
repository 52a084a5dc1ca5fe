/*
 * Holds eight common properties of a listed record (id, title, slug, description, color,
 * thumbnail, rating and sort order), each with a plain getter and setter and no checks or
 * conversions.
 */
package app.course.list;

import java.io.Serializable;

/**
 * Abstract and without a parser of its own, so values reach these fields only through setters
 * called by a subclass or by code that builds one; until then the strings are null and the numbers
 * zero.
 */
public abstract class BaseRecord implements Serializable {
    private long id;
    private String title;
    private String slug;
    private String description;
    private String color;
    private String thumbnail;
    private double rating;
    private int sortOrder;

    public String getThumbnail() {
        return this.thumbnail;
    }

    public long getId() {
        return this.id;
    }

    public String getDescription() {
        return this.description;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getColor() {
        return this.color;
    }

    public double getRating() {
        return this.rating;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
