/*
 * Holds one recent-page entry, and its identity is its page URL: equals compares pageUrl against
 * either another Recent or a plain String.
 */
package cn.hz.ycqy.wonderlens.bean;

public class Recent {
    public int unread;
    public long id;
    public String title;
    public String thumbUrl;
    public String background;
    public String pageUrl;
    public String foreground;
    public int recent;
    public String focusString;
    public String subTitle;

    /**
     * The recent argument goes into id, not into the recent field, and each new entry starts with
     * unread set to 1.
     */
    public Recent(String title, String thumbUrl, String pageUrl, int recent) {
        this.title = title;
        this.id = recent;
        this.thumbUrl = thumbUrl;
        this.pageUrl = pageUrl;
        this.unread = 1;
    }

    @Override
    public boolean equals(Object o) {
        // A null pageUrl on this side throws NullPointerException, whichever branch is taken.
        if (o instanceof Recent) {
            return this.pageUrl.equals(((Recent) o).pageUrl);
        } else if (o instanceof String) {
            return this.pageUrl.equals(o.toString());
        }
        return false;
    }

    @Override
    public String toString() {
        return "bg:" + background + ",pageUrl:" + pageUrl;
    }
}
