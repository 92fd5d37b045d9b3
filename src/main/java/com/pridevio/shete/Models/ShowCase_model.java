/*
 * Holder for one showcase post, read by ShoeCase_adapter. The adapter shows the title and image
 * and uses category and video_id to choose what a tap opens.
 */
package com.pridevio.shete.Models;

/**
 * One showcase post: its picture address, title, category ("2" images, "3" video) and, for a
 * video, the video id.
 */
public class ShowCase_model {
    private String showCase_image;
    private String showCase_title;
    private String category;
    /**
     * Read only when category is "3"; ShoeCase_adapter appends it to a YouTube watch address.
     */
    private String video_id;

    public String getShowCase_image() {
        return showCase_image;
    }

    public void setShowCase_image(String showCase_image) {
        this.showCase_image = showCase_image;
    }

    public String getShowCase_title() {
        return showCase_title;
    }

    public void setShowCase_title(String showCase_title) {
        this.showCase_title = showCase_title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
