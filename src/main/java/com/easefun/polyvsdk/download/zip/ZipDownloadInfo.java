/*
 * Immutable description of a zip download, read directly by ZipDownloader through package-private
 * fields: where to fetch it, where to save and unpack it, and which ts names must exist
 * afterwards.
 */
package com.easefun.polyvsdk.download.zip;

import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 待下载的zip包：地址、保存位置和包中应有的ts文件
 */
public class ZipDownloadInfo {
    final String pid;
    final String vid;
    final int bitRate;
    final List<String> tsNames;
    /**
     * Tried in list order; the first URL that downloads, unpacks and passes the ts check wins.
     */
    final ArrayList<PolyvNetUrlVO> urls;
    final String dirPath;
    final String fileName;

    /**
     * @param tsNames  播放列表中的ts文件名，解压后检查
     * @param urls     zip包的地址，依次尝试
     * @param dirPath  保存和解压的目录
     * @param fileName zip包的文件名
     */
    public ZipDownloadInfo(String pid, String vid, int bitRate, List<String> tsNames, ArrayList<PolyvNetUrlVO> urls, String dirPath, String fileName) {
        this.pid = pid;
        this.vid = vid;
        this.bitRate = bitRate;
        this.tsNames = tsNames;
        this.urls = urls;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }
}
