/*
 * Maps the numeric bitrate codes 0 to 3 to display names and to positions in a video's per-bitrate
 * URL list. Code 0 means automatic selection and has no position in that list.
 */
package com.easefun.polyvsdk;

/**
 * 码率（清晰度）
 */
public enum PolyvBitRate {
    ziDong(0, "自动"),
    liuChang(1, "流畅"),
    gaoQing(2, "高清"),
    chaoQing(3, "超清");

    private final int num;
    private final String name;

    PolyvBitRate(int num, String name) {
        this.num = num;
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    /**
     * 在视频地址列表中的索引，流畅为0
     */
    public int getIndexByVideoUrlList() {
        // Example: gaoQing has num 2, which gives index 1. ziDong gives -1, so it cannot be used
        // as a list index.
        return num - 1;
    }

    public static PolyvBitRate getMinBitRate() {
        return liuChang;
    }

    public static PolyvBitRate getMaxBitRate() {
        return chaoQing;
    }

    /**
     * @return 没有对应的码率时返回null
     */
    public static PolyvBitRate getBitRate(int num) {
        return getBitRate(num, null);
    }

    /**
     * Searches values() in order. An unknown num such as 4 falls through to defaultBitRate, which
     * may itself be null.
     */
    public static PolyvBitRate getBitRate(int num, PolyvBitRate defaultBitRate) {
        for (PolyvBitRate bitRate : values()) {
            if (bitRate.num == num) {
                return bitRate;
            }
        }
        return defaultBitRate;
    }
}
