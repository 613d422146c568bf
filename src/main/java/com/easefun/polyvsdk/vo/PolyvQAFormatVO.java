/*
 * One piece of Q&A text, tagged as plain text or as an address so callers can treat the two kinds
 * differently.
 */
package com.easefun.polyvsdk.vo;

/**
 * 问答文本的片段：普通文本或地址
 */
public class PolyvQAFormatVO {

    public enum StringType {
        STRING, URL
    }

    private final StringType type;
    private final String str;

    public PolyvQAFormatVO(StringType type, String str) {
        this.type = type;
        this.str = str;
    }

    public StringType getType() {
        return type;
    }

    public String getStr() {
        return str;
    }
}
