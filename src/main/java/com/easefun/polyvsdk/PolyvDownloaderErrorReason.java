/*
 * Pairs an ErrorType, naming the download step that failed, with the Throwable behind it.
 * DownloaderListenerBase reports the type's name and passes the whole object to the progress
 * listener. It also uses the cause's text as the default error message. Both fields are final, and
 * the cause may be null.
 */
package com.easefun.polyvsdk;

/**
 * 下载失败的原因
 */
public class PolyvDownloaderErrorReason {

    public enum ErrorType {
        VID_IS_NULL, VID_ERROR, NOT_PERMISSION, HLS_SPEED_TYPE_IS_NULL, NETWORK_DENIED, WRITE_EXTERNAL_STORAGE_DENIED,
        DOWNLOAD_DIR_IS_NUll, EXTRA_DIR_IS_NUll, NOT_CREATE_DIR, NOT_CREATE_EXTRA_DIR, CREATE_NOMEDIA_ERROR, DIR_SPACE_LACK,
        MEDIA_CHECKING, MEDIA_NOFS, MEDIA_MOUNTED_READ_ONLY, MEDIA_SHARED, MEDIA_BAD_REMOVAL, MEDIA_UNMOUNTABLE, MEDIA_EJECTING,
        MEDIA_UNMOUNTED, MEDIA_REMOVED, MEDIA_UNKNOWN,
        VIDEO_JSON_CLIENT_ERROR, VIDEO_JSON_SERVER_ERROR, AUDIO_NOT_EXIST, VIDEO_STATUS_ERROR, VIDEO_BITRATE_NOT_EXIST,
        RUNTIME_EXCEPTION, HLS_15X_ERROR, HLS_15X_URL_ERROR, URL_IS_EMPTY,
        M3U8_NOT_DATA, DELETE_ZIP_FILE_ERROR, CREATE_M3U8_FILE_ERROR, WRITE_M3U8_FILE_ERROR, CREATE_VIDEO_JSON_ERROR,
        WRITE_VIDEO_JSON_ERROR, QUESTION_NOT_DATA
    }

    private final ErrorType type;
    private final Throwable cause;

    public PolyvDownloaderErrorReason(ErrorType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public ErrorType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // String concatenation prints a null type or cause as the text null, so this does not
        // throw for missing parts.
        return type + ": " + cause;
    }
}
