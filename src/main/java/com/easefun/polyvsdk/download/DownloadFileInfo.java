/*
 * Holds a download's source URL with its target directory and file name. getFile joins the two
 * into a new File on every call.
 */
package com.easefun.polyvsdk.download;

import java.io.File;

/**
 * 待下载的文件：地址和保存位置
 */
public class DownloadFileInfo {
    private final String url;
    private final String dirPath;
    private final String fileName;

    public DownloadFileInfo(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return new File(dirPath, fileName);
    }
}
