/*
 * Holds one headline's ID, title and date as read-only strings with no setters.
 */
package com.dradetor.mobile.library.data;

/** One news headline from GetNews. */
public class NewsItem {
    private String newsID;
    private String title;
    private String newsDate;

    public String getNewsID() {
        return newsID;
    }

    public String getTitle() {
        return title;
    }

    public String getNewsDate() {
        return newsDate;
    }
}
