/*
 * Deletes downloaded files for a video, applying each deletion to every directory
 * PolyvDownloadDirUtil.mergeSubDir returns for the download directory. deleteVideo covers every
 * bit rate and speed type, then the vid's own and extra-resource directories; the other methods
 * remove one bit rate or the PPT. Deletion results are not checked.
 */
package com.easefun.polyvsdk.download.util;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;

/**
 * 删除下载的文件，按PolyvVideoUtil读取的目录结构
 */
public class PolyvDownloaderUtils {

    /**
     * 删除视频一个码率的播放列表、ts、key、视频信息和mp4或源文件
     */
    public static void deleteAllVideoFile(String vid, int bitRate, File downloadDir, Video.HlsSpeedType hlsSpeedType) {
        // For example, vid abc_x, bitRate 1 and a non-1.5x speed give an empty prefix and the name
        // abc_1, so the abc_1 directory and files starting with abc_1. or abc_1_ are removed.
        String prefix = hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X ? hlsSpeedType.getName() + "_" : "";
        // vid must contain an underscore, or substring throws.
        String name = vid.substring(0, vid.lastIndexOf("_")) + "_" + bitRate;
        for (File dir : PolyvDownloadDirUtil.mergeSubDir(downloadDir)) {
            delete(new File(dir, prefix + name));
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (file.isFile() && (fileName.startsWith(prefix + name + ".") || fileName.startsWith(name + "_"))) {
                        delete(file);
                    }
                }
            }
        }
    }

    /**
     * 删除音频一个码率的文件
     */
    public static void deleteAllAudioFile(String vid, int bitRate, File downloadDir, Video.HlsSpeedType hlsSpeedType) {
        for (File dir : PolyvDownloadDirUtil.mergeSubDir(downloadDir)) {
            delete(PolyvVideoUtil.getMP3SaveDir(dir.getAbsolutePath(), vid, bitRate));
        }
    }

    public static void deletePpt(String vid) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir != null) {
            for (File dir : PolyvDownloadDirUtil.mergeSubDir(downloadDir)) {
                delete(PolyvVideoUtil.getPptSaveDir(dir, vid));
            }
        }
    }

    /**
     * 删除视频所有码率的视频、音频、PPT和额外资源
     */
    public static void deleteVideo(String vid) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return;
        }
        // Loops inclusively from the minimum to the maximum bit-rate number, trying each speed
        // type for each.
        for (int bitRate = PolyvBitRate.getMinBitRate().getNum(); bitRate <= PolyvBitRate.getMaxBitRate().getNum(); bitRate++) {
            for (Video.HlsSpeedType speedType : Video.HlsSpeedType.values()) {
                deleteAllVideoFile(vid, bitRate, downloadDir, speedType);
            }
        }
        for (File dir : PolyvDownloadDirUtil.mergeSubDir(downloadDir)) {
            delete(new File(dir, vid.substring(0, vid.lastIndexOf("_"))));
            delete(PolyvDownloadDirUtil.getExtraResourceDir(vid, dir));
        }
    }

    private static void delete(File file) {
        // Recursive and children first, because File.delete fails on a non-empty directory;
        // listFiles returns null for a plain or missing file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
