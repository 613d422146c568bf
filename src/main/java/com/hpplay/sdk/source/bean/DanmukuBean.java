package com.hpplay.sdk.source.bean;

/**
 * A bullet comment sent to a receiver to show over what it plays.
 */
public class DanmukuBean {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
