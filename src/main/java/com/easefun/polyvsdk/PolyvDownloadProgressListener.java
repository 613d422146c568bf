package com.easefun.polyvsdk;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

/**
 * Deprecated
 */
@Deprecated
public interface PolyvDownloadProgressListener extends IPolyvDownloaderProgressListener {

}
