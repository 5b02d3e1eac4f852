// Stand-in for the RichText library's LinkHolder: one link of the rendered text, whose colour the caller may fix.
package com.zzhoujay.richtext;

public class LinkHolder {
    private final String url;
    private Integer color;

    LinkHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setColor(int color) {
        this.color = color;
    }

    Integer getColor() {
        return color;
    }
}
