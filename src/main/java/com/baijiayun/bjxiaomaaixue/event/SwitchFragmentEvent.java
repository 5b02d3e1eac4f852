/*
 * Mutable event payload carrying one classification string, which stays null until
 * setClassification is called.
 */
package com.baijiayun.bjxiaomaaixue.event;

/**
 * Asks MyDownloadActivity to open the finished downloads of one classification.
 */
public class SwitchFragmentEvent {
    private String classification;

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }
}
