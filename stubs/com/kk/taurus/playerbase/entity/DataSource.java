// Stand-in for the playerbase data source: what the video view plays (a path or URL) and its title.
package com.kk.taurus.playerbase.entity;

public class DataSource {
    private final String data;
    private String title;

    public DataSource(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
