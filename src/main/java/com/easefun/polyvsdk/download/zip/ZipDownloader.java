/*
 * Fetches a video's zip into dirPath, unpacks it there and checks that every expected ts file
 * exists, trying each URL in turn until one passes. Byte progress comes from fetchListener(true),
 * and the last exception is reported only after every URL has failed.
 */
package com.easefun.polyvsdk.download.zip;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.FileDownloadTask;
import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.download.util.DownloadHelper;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载视频的zip包，解压到它的目录，检查播放列表中的ts都已解压；进度为zip包已下载和总的字节数
 */
public class ZipDownloader extends FileDownloadTask {
    private final ZipDownloadInfo info;

    public ZipDownloader(ZipDownloadInfo info) {
        this.info = info;
    }

    @Override
    public void start() {
        File zipFile = new File(info.dirPath, info.fileName);
        // Default error, so an empty URL list still ends in onFailure.
        Exception error = new IOException("no zip url");
        for (PolyvNetUrlVO url : info.urls) {
            try {
                // Each attempt writes to the same zip path; a cancel returns with no callback.
                if (!DownloadHelper.fetch(url.getUrl(), zipFile, fetchListener(true))) {
                    return;
                }
                unzip(zipFile);
                // Every playlist ts must exist as a plain file in dirPath after unpacking, or this
                // attempt fails.
                for (String tsName : info.tsNames) {
                    if (!new File(info.dirPath, tsName).isFile()) {
                        throw new IOException(tsName + " is not in " + info.fileName);
                    }
                }
                DownloadTaskListener l = listener;
                if (!stopped && l != null) {
                    l.onSuccess();
                }
                return;
            } catch (Exception e) {
                // Keeps only the latest failure and moves on to the next URL.
                error = e;
            }
        }
        DownloadHelper.notifyFailure(listener, stopped, info.pid + " " + info.vid + " " + info.bitRate + " " + info.fileName,
                PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, error);
    }

    private void unzip(File zipFile) throws IOException {
        // Canonical paths make the containment check compare real locations, resolving .. and
        // symbolic links.
        File dir = new File(info.dirPath).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            // Checks stopped between entries, so a stop leaves the unpack partial and the ts check
            // may then fail.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null && !stopped; ) {
                File file = new File(dir, entry.getName()).getCanonicalFile();
                // An entry resolving outside dir, such as ../x, aborts the unpack with an
                // IOException.
                if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("entry outside the dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates parents for entries whose directory entry is absent or comes later in
                // the zip.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
