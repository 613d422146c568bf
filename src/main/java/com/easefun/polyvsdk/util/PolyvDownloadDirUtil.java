/*
 * Lists the SDK's download directory together with the client's sub-directories. It builds the
 * extra/vid folder path under any of them and looks files up there, searching the main directory
 * first. It also wraps directory creation in a few timed retries.
 */
package com.easefun.polyvsdk.util;

import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PolyvDownloadDirUtil {
    private static final String TAG = PolyvDownloadDirUtil.class.getSimpleName();

    /**
     * 合并目录和子目录
     */
    public static ArrayList<File> mergeSubDir(File downloadDir) {
        // The main directory always comes first and null entries are dropped, so a null or empty
        // sub-directory list gives a one-element list.
        ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
        ArrayList<File> dirList = new ArrayList<File>();
        dirList.add(downloadDir);
        if (subDirList != null) {
            for (File subDir : subDirList) {
                if (subDir != null) {
                    dirList.add(subDir);
                }
            }
        }
        return dirList;
    }

    /**
     * 合并目录和子目录,转成路径
     */
    public static ArrayList<String> mergeSubDirPath(File downloadDir) {
        ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
        ArrayList<String> dirList = new ArrayList<String>();
        // Same order as mergeSubDir, but as absolute path strings.
        dirList.add(downloadDir.getAbsolutePath());
        if (subDirList != null) {
            for (File subDir : subDirList) {
                if (subDir != null) {
                    dirList.add(subDir.getAbsolutePath());
                }
            }
        }
        return dirList;
    }

    /**
     * 获取下载的vid加密文件保存目录,"extra/vid/"
     *
     * @param destFile 父级文件夹
     */
    public static File getExtraResourceDir(String vid, File destFile) {
        return new File(destFile, "extra" + File.separator + vid);
    }

    /**
     * 获取文件，其中root中的文件优先返回
     */
    public static File getFileFromExtraResourceDir(String vid, String unique_name) {
        File destDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (destDir == null) {
            return null;
        }
        // The search order follows mergeSubDir, so a file in the main directory wins over a copy
        // in a sub-directory. The result is null when no directory holds the file or no download
        // directory is set.
        ArrayList<File> destList = mergeSubDir(destDir);
        for (File file : destList) {
            File dirFile = getExtraResourceDir(vid, file);
            File f = new File(dirFile, unique_name);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    /**
     * 类似File.mkdirs()方法，但更可靠
     * 创建目录，重试最多3次
     * 需要在子线程中执行
     */
    public static boolean mkdirs(File directory) {
        if (directory.exists()) {
            return true;
        }

        boolean success;
        // Up to three attempts, with a 300 ms sleep after each failure including the last, so a
        // full failure takes about 900 ms. An interrupt is only logged and the loop carries on.
        for (int i = 3; i > 0; i--) {
            success = executeMkdirs(directory);
            if (success) {
                return true;
            }

            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
        }

        return false;
    }

    private static boolean executeMkdirs(File directory) {
        // Reports success whenever the directory exists afterwards. This also covers the case
        // where it was made elsewhere between the check and mkdirs.
        if (!directory.exists() && directory.mkdirs()) {
            return true;
        }
        return directory.exists();
    }
}
