/*
 * Immutable subtitle entry: the text shown from startTime to endTime, in milliseconds, stored as
 * given, with no check that the start comes before the end.
 */
package com.easefun.polyvsdk.srt;

/**
 * 一条字幕
 */
public class PolyvSRTItemVO {
    private final int startTime;// 开始时间，毫秒
    private final int endTime;// 结束时间，毫秒
    private final String subTitle;

    public PolyvSRTItemVO(int startTime, int endTime, String subTitle) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.subTitle = subTitle;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
