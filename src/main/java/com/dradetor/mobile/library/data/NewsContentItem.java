/*
 * Holds one news item's ID, title, date and body as read-only strings, plus a link that
 * setLinkAdds can replace.
 */
package com.dradetor.mobile.library.data;

/** The body of one news item from GetNewsContent, with its link. */
public class NewsContentItem {
    private String newsID;
    private String title;
    private String newsDate;
    private String content;
    private String linkAdds;

    public String getNewsID() {
        return newsID;
    }

    public String getTitle() {
        return title;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getContent() {
        return content;
    }

    public String getLinkAdds() {
        return linkAdds;
    }

    public void setLinkAdds(String linkAdds) {
        this.linkAdds = linkAdds;
    }
}
