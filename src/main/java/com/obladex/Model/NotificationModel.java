/*
 * Mutable holder for one notification, with each field set and read through its own accessor pair.
 */
package com.obladex.Model;

/**
 * A notification of getNotifications / getNotificationsId.
 */
public class NotificationModel {

    private int id;
    private String title;
    private String text;
    /**
     * The creation time stays the string it was given, and nothing here parses or checks it.
     */
    private String created_at;
    /**
     * The image is a plain string, null until set, with no check of its form.
     */
    private String image;

    public NotificationModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
