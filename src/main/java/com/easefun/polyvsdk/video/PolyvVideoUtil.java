/*
 * Static helpers that find and check videos, audio and PPT slides saved under the SDK download
 * directory, plus player native-library loading, seek-log sending and Base64 encoding. Each lookup
 * reads the download directory from PolyvSDKClient and checks the vid with PolyvSDKUtil. It then
 * walks the directories returned by PolyvDownloadDirUtil.mergeSubDir in order, and the first one
 * that holds the wanted file decides the result. Most paths are built from the vid cut before its
 * last underscore plus the bit rate, so vid "abc_1" at bit rate 2 gives the stem "abc_2".
 * loadLocalVideo combines validateVideo with the m3u8 check into a LocalVideoResult, and
 * validateLocalVideo turns that into public value objects.
 */
package com.easefun.polyvsdk.video;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;
import com.easefun.polyvsdk.po.ppt.PolyvPptPageInfo;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.vo.PolyvValidateLocalVideoVO;
import com.easefun.polyvsdk.vo.PolyvValidateLocalVideoVOList;
import com.easefun.polyvsdk.vo.PolyvValidateM3U8VideoVO;
import com.easefun.polyvsdk.vo.PolyvValidatePptVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PolyvVideoUtil {
    private static final String TAG = "PolyvVideoUtil";

    /**
     * 验证本地视频，从最高码率到最低码率逐个验证
     */
    public static PolyvValidateLocalVideoVOList validateLocalVideo(String vid) {
        ArrayList<PolyvValidateLocalVideoVO> vos = new ArrayList<>();

        int minBitRate = PolyvBitRate.getMinBitRate().getNum();
        int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
        // Bit rates are walked from highest to lowest, so the list holds one entry per bit rate in
        // descending order; with min 1 and max 3 it holds the results for 3, 2 and 1.
        for (int r = maxBitRate; r >= minBitRate; r--) {
            vos.add(validateLocalVideo(vid, r));
        }

        return new PolyvValidateLocalVideoVOList(vos);
    }

    /**
     * 验证指定码率的本地视频
     */
    public static PolyvValidateLocalVideoVO validateLocalVideo(String vid, int bitrate) {
        // Always checks the 1x speed variant. The status maps to 1 when a file is found and to -1
        // when there is no file. It maps to -2 when a file is present but incomplete, and also for
        // any other status.
        LocalVideoResult result = loadLocalVideo(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
        switch (result.getStatus()) {
            case LocalVideoResult.STATE_OK:
                return new PolyvValidateLocalVideoVO(1, result.getPath(), vid, bitrate);
            case LocalVideoResult.STATE_NOT_FOUND:
                return new PolyvValidateLocalVideoVO(-1, result.getPath(), vid, bitrate);
            case LocalVideoResult.STATE_ERROR:
            default:
                return new PolyvValidateLocalVideoVO(-2, result.getPath(), vid, bitrate);
        }
    }

    /**
     * 验证下载的m3u8视频
     */
    public static int validateM3U8Video(String vid, int bitRate) {
        // Returns only the PolyvValidateM3U8VideoReturnType code and drops the located file.
        return validateM3U8Video2(vid, bitRate).getType();
    }

    /**
     * 验证下载的m3u8视频，可以播放倍速视频
     */
    @Deprecated
    public static int validateM3U8Video(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        return validateM3U8Video2(vid, bitRate, hlsSpeedType).getType();
    }

    /**
     * 验证下载的m3u8视频
     */
    public static PolyvValidateM3U8VideoVO validateM3U8Video2(String vid, int bitRate) {
        return validateM3U8Video2(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 验证下载的m3u8视频，可以播放倍速视频
     */
    private static PolyvValidateM3U8VideoVO validateM3U8Video2(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        // A missing or non-directory download root, or a vid that PolyvSDKUtil rejects, is
        // reported as file-not-found rather than as a separate error.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND);
        }
        if (!downloadDir.isDirectory()) {
            return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND);
        }
        //验证vid
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND);
        }
        List<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        // Drops the part after the last underscore, so "abc_1" becomes "abc"; a vid with no
        // underscore would make substring throw.
        String subVid = vid.substring(0, vid.lastIndexOf("_"));
        for (File dir : dirs) {
            String currentDir = dir.getAbsolutePath();
            StringBuilder sb = new StringBuilder();
            // First tries the nested layout, e.g. <dir>/abc_2/abc_2.m3u8 for vid "abc_1" at bit
            // rate 2.
            sb.append(currentDir).append(File.separator).append(subVid).append("_").append(bitRate).append(File.separator).append(subVid).append("_").append(bitRate).append(".m3u8");
            File file = new File(sb.toString());
            if (!file.exists()) {
                sb.delete(0, sb.length());
                sb.append(currentDir).append(File.separator);
                // Falls back to the flat layout <dir>/abc_2.m3u8. Only the 1.5x speed type adds
                // its name and an underscore as a prefix; every other speed type uses the plain
                // name.
                if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                    sb.append(hlsSpeedType.getName()).append("_");
                }
                sb.append(subVid).append("_").append(bitRate).append(".m3u8");
                file = new File(sb.toString());
            }
            // The first directory holding an m3u8 decides the outcome: any failure below returns
            // at once, so later directories are never tried.
            if (file.exists()) {
                String m3u8data = PolyvSDKUtil.getFile2String(file);
                if (TextUtils.isEmpty(m3u8data)) {
                    return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_FILE_CONTENT_EMPTY);
                }
                List<String> tsPathList = getTSFileList(m3u8data, vid, bitRate, hlsSpeedType, currentDir);
                // An m3u8 with no line matching the ts pattern counts as broken, not as missing.
                if (tsPathList.isEmpty()) {
                    return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_TS_LIST_EMPTY);
                }
                // Only existence is checked, so a ts file of any size passes.
                for (String tsPath : tsPathList) {
                    File fts = new File(tsPath);
                    if (!fts.exists()) {
                        return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_TS_FILE_NOT_FOUND);
                    }
                }

                //检测key文件
                if (m3u8data.contains("EXT-X-KEY")) {
                    sb.delete(0, sb.length());
                    sb.append(file.getParent()).append(File.separator);
                    if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                        sb.append(hlsSpeedType.getName()).append("_");
                    }
                    sb.append(subVid).append("_").append(bitRate).append(".key");
                    if (!new File(sb.toString()).exists()) {
                        return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_KEY_FILE_NOT_FOUND);
                    }
                }

                // Success carries the m3u8 file so that loadLocalVideo can return its absolute
                // path.
                return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_CORRECT, file);
            }
        }
        return new PolyvValidateM3U8VideoVO(PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND);
    }

    /**
     * 从m3u8文件中提取所有ts文件，并保存成绝对路径
     */
    private static List<String> getTSFileList(String m3u8data, String vid, int bitRate, Video.HlsSpeedType hlsSpeedType, String dirPath) {
        // Matches within one line, since . stops at line breaks, everything up to the last .ts or
        // _ts on that line; for example, "seg/0.ts?x" yields "seg/0.ts".
        Pattern pt = Pattern.compile(".*[\\._]ts");
        Matcher mc = pt.matcher(m3u8data);
        // This cuts the vid at its first underscore and then appends the bit rate: vid "abc_1" at
        // bit rate 2 gives "abc_2".
        String subVid = vid.substring(0, vid.indexOf("_")) + "_" + bitRate;
        List<String> list = new ArrayList<>();
        StringBuilder tsPath = new StringBuilder();
        while (mc.find()) {
            String tsLine = mc.group(); //一行ts
            tsPath.delete(0, tsPath.length());
            tsPath.append(dirPath).append(File.separator);
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                tsPath.append(hlsSpeedType.getName()).append("_");
            }
            // Lines that already contain the "abc_2/" folder are appended as they are, while bare
            // names such as "0.ts" get that folder added, so both end up as <dir>/abc_2/0.ts. The
            // 1.5x prefix, when present, goes before this folder name.
            if (!tsLine.contains(subVid + "/")) {
                tsPath.append(subVid).append(File.separator);
            }
            tsPath.append(tsLine);
            list.add(tsPath.toString());
        }
        return list;
    }

    /**
     * 验证下载的mp4视频
     */
    public static File validateMP4Video(String vid, int bitRate) {
        // Here the download root is not tested for being a directory, as it is in the m3u8 check.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        //验证vid
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        List<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        String subVid = vid.substring(0, vid.lastIndexOf("_"));
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            // Looks for a file abc_2.mp4 or an entry named abc_2_mp4 in each directory. The .mp4
            // name wins when both exist, and the first directory that has either one is returned.
            File file = new File(dir.getAbsolutePath() + File.separator + subVid + "_" + bitRate + ".mp4");
            File saveDirFile = new File(dir.getAbsolutePath() + File.separator + subVid + "_" + bitRate + "_mp4");
            if (file.exists()) {
                return file;
            } else if (saveDirFile.exists()) {
                return saveDirFile;
            }
        }
        return null;
    }


    /**
     * 获取mp3视频码率集合
     */
    public static SparseArray<File> validateMP3Audio(String vid) {
        // Keys are bit rates, and only bit rates with a found mp3 entry are stored, so an empty
        // array means nothing was found.
        SparseArray<File> audioBitRate = new SparseArray<>();
        int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
        int minBitRate = PolyvBitRate.getMinBitRate().getNum();
        for (int bitrate = maxBitRate; bitrate >= minBitRate; bitrate--) {
            File file = validateMP3Audio(vid, bitrate);
            if (file != null) {
                audioBitRate.put(bitrate, file);
            }
        }
        return audioBitRate;
    }

    /**
     * 验证下载的mp3视频
     */
    public static File validateMP3Audio(String vid, int bitRate) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        //验证vid
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        List<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            // For vid "abc_1" at bit rate 2, checks <dir>/abc/abc_2/audio/abc_mp3 in each
            // directory in order and returns the first that exists.
            File mp3Dir = getMP3SavePath(dir.getAbsolutePath(), vid, bitRate);
            if (mp3Dir.exists()) {
                return mp3Dir;
            }
        }
        return null;
    }

    /***
     * 获取保存路径
     */
    public static File getMP3SavePath(String dir, String vid, int bitRate) {
        // Appends the entry name abc_mp3 to the audio folder that getMP3SaveDir builds.
        String subVid = vid.substring(0, vid.lastIndexOf("_"));
        return new File(getMP3SaveDir(dir, vid, bitRate), subVid + "_mp3");
    }

    /***
     * 根据下载的根目录、vid、码率，获取保存本地的目录
     *
     * @param dir     下载的根目录
     * @param vid     有可能带码率
     * @param bitRate 码率
     * @return 视频下载后保存本地的目录，文件夹可能不存在
     */
    public static File getMP3SaveDir(String dir, String vid, int bitRate) {
        // For "abc_1" at bit rate 2 under /d, this yields /d/abc/abc_2/audio.
        String subVid = vid.substring(0, vid.lastIndexOf("_"));
        return new File(dir + File.separator + subVid + File.separator + subVid + "_" + bitRate + File.separator + "audio");
    }

    /**
     * 验证下载的视频
     */
    public static File validateVideo(String vid, int bitRate) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        if (!downloadDir.isDirectory()) {
            return null;
        }
        //验证vid
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        List<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File dir : dirs) {
            // Only plain files directly inside each directory are examined; subfolders are
            // skipped.
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }
            String subVid = vid.substring(0, vid.lastIndexOf("_")) + "_" + bitRate;
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String fullName = file.getName();
                String nameWithoutExtension;
                // Names with a dot lose the text after the last dot, so "abc_2.mp4" becomes
                // "abc_2". Playlist, key and json files are skipped so that parts of an m3u8
                // download never count as a single-file video.
                if (fullName.contains(".")) {
                    int index = fullName.lastIndexOf(".");
                    String extension = fullName.substring(index + 1);
                    if ("m3u8".equals(extension) || "key".equals(extension) || "json".equals(extension)) {
                        continue;
                    }
                    nameWithoutExtension = fullName.substring(0, index);
                } else if (fullName.matches(".+_\\d_.+")) {
                    int index = fullName.lastIndexOf("_");
                    String extension = fullName.substring(index + 1);
                    if ("m3u8".equals(extension) || "key".equals(extension) || "json".equals(extension)) {
                        continue;
                    }
                    nameWithoutExtension = fullName.substring(0, index);
                } else {
                    continue;
                }
                // The first file whose stem matches wins. When several match, listFiles gives no
                // fixed order, so which one is returned is not defined.
                if (subVid.equals(nameWithoutExtension)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 验证下载的临时视频文件
     */
    public static File validateTmpVideo(String vid, int bitRate) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        if (!downloadDir.isDirectory()) {
            return null;
        }
        //验证vid
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        List<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }
            String subVid = vid.substring(0, vid.lastIndexOf("_")) + "_" + bitRate;
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String fullName = file.getName();
                // Only names with no dot that also do not fit the _digit_ pattern are candidates,
                // which is the opposite set of what validateVideo accepts. So "abc_2" matches,
                // while "abc_2.mp4" and "abc_2_mp4" do not.
                if (fullName.contains(".") || fullName.matches(".+_\\d_.+")) {
                    continue;
                }
                if (subVid.equals(fullName)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 获取保存ppt的javascript脚本路径
     */
    public static File getPptJsPath(File dir, String vid) {
        // The script is named after the full vid, e.g. /d/abc/ppt/abc_1.js for vid "abc_1", while
        // its folder uses the vid cut at the last underscore.
        return new File(getPptSaveDir(dir, vid), vid + ".js");
    }

    /**
     * 获取保存ppt的图片路径
     */
    public static File getPptImagePath(File dir, String vid, String name) {
        // Images live in the same ppt folder as the script.
        return new File(getPptSaveDir(dir, vid), name);
    }

    /***
     * 根据下载的根目录、vid，获取保存ppt本地的目录
     *
     * @param dir 下载的根目录
     * @param vid 有可能带码率
     * @return 视频下载后保存本地的目录，文件夹可能不存在
     */
    public static File getPptSaveDir(File dir, String vid) {
        String subVid = vid.substring(0, vid.lastIndexOf("_"));
        return new File(dir + File.separator + subVid + File.separator + "ppt");
    }

    /**
     * 验证下载的PPT
     */
    public static PolyvValidatePptVO validatePpt(String vid) {
        // The three early exits return RESULT_NOT_LOCAL_PPT with an empty path, the same result as
        // finding no script in any directory.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_NOT_LOCAL_PPT, "", vid);
        }
        if (!downloadDir.isDirectory()) {
            return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_NOT_LOCAL_PPT, "", vid);
        }
        //验证vid
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_NOT_LOCAL_PPT, "", vid);
        }
        List<File> list = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File dir : list) {
            // Directories without the script are skipped. The first directory that has it decides
            // the result, and any problem there returns RESULT_LOCAL_PPT_ERROR with the script
            // path.
            File jsFile = getPptJsPath(dir, vid);
            if (!jsFile.exists()) {
                continue;
            }
            String jsData = PolyvSDKUtil.getFile2String(jsFile);
            if (jsData.isEmpty()) {
                return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_LOCAL_PPT_ERROR, jsFile.getAbsolutePath(), vid);
            }

            JSONObject jsObj;
            try {
                jsObj = new JSONObject(jsData);
            } catch (JSONException e) {
                e.printStackTrace();
                return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_LOCAL_PPT_ERROR, jsFile.getAbsolutePath(), vid);
            }

            // PolyvPptInfo.format2PptInfo builds the page list from the parsed JSON; a script with
            // no pages counts as an error.
            PolyvPptInfo pptInfo = PolyvPptInfo.format2PptInfo(vid, jsObj, true);
            ArrayList<PolyvPptPageInfo> pages = pptInfo.getPages();
            if (pages.isEmpty()) {
                return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_LOCAL_PPT_ERROR, jsFile.getAbsolutePath(), vid);
            }

            // Each page needs both its image and its t_img file in the ppt folder. As each check
            // passes, the stored name is replaced by the absolute path, so a successful result
            // points directly at local files.
            for (PolyvPptPageInfo pageInfo : pages) {
                File src = getPptImagePath(dir, vid, pageInfo.getImg());
                if (!src.exists()) {
                    return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_LOCAL_PPT_ERROR, jsFile.getAbsolutePath(), vid);
                }
                pageInfo.setImg(src.getAbsolutePath());
                File t_src = getPptImagePath(dir, vid, pageInfo.getT_img());
                if (!t_src.exists()) {
                    return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_LOCAL_PPT_ERROR, jsFile.getAbsolutePath(), vid);
                }
                pageInfo.setT_img(t_src.getAbsolutePath());
            }

            PolyvValidatePptVO validatePpt = new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_HAVE_LOCAL_PPT, jsFile.getAbsolutePath(), vid);
            validatePpt.setPptInfo(pptInfo);
            return validatePpt;
        }
        return new PolyvValidatePptVO(PolyvValidatePptVO.RESULT_NOT_LOCAL_PPT, "", vid);
    }

    static void sendSeekELog(int curPosition, int prePosition, int seekCount, int playTimeDuration, int stayTimeDuration, long flow, String playId, String vid, int bitRate) {
        // Positions are turned into whole seconds by integer division, so 65500 becomes 65.
        int secFrom = prePosition / 1000;
        int secTo = curPosition / 1000;

        // Each value is sent as a "key: value" string, together with a SEEK statistics record
        // built from the play id, vid and bit rate.
        List<String> params = new ArrayList<>();
        params.add("seek_time_ago: " + secFrom);
        params.add("seek_time_later: " + secTo);
        params.add("seek_count: " + seekCount);
        params.add("play_time_duration: " + playTimeDuration);
        params.add("stay_time_duration: " + stayTimeDuration);
        params.add("flow: " + flow);
        PolyvStatisticsVideoPlay param = new PolyvStatisticsVideoPlay(playId, vid, bitRate, PolyvStatisticsVideoPlay.SEEK);
        PolyvLogFile.launcher(param, null, params);
    }

    /**
     * A single-file video from validateVideo is preferred and returned with the default
     * M3U8_CORRECT detail; only when there is none is the m3u8 layout checked for the given speed.
     */
    static LocalVideoResult loadLocalVideo(String vid, int bitrate, Video.HlsSpeedType hlsSpeedType) {
        PolyvValidateM3U8VideoVO validateVideo;
        File mp4File = validateVideo(vid, bitrate);
        if (mp4File != null) {
            return new LocalVideoResult(LocalVideoResult.STATE_OK, mp4File.getAbsolutePath());
        }
        //验证m3u8视频
        validateVideo = PolyvVideoUtil.validateM3U8Video2(vid, bitrate, hlsSpeedType);
        switch (validateVideo.getType()) {
            case PolyvValidateM3U8VideoReturnType.M3U8_CORRECT:
                return new LocalVideoResult(LocalVideoResult.STATE_OK, validateVideo.getFile().getAbsolutePath(), validateVideo.getType());
            // A missing m3u8 becomes STATE_NOT_FOUND. Every other non-correct code, known or not,
            // becomes STATE_ERROR with an empty path, and the code is kept as the detail type.
            case PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND:
                return new LocalVideoResult(LocalVideoResult.STATE_NOT_FOUND, "", validateVideo.getType());
            case PolyvValidateM3U8VideoReturnType.M3U8_FILE_CONTENT_EMPTY:
            case PolyvValidateM3U8VideoReturnType.M3U8_TS_FILE_NOT_FOUND:
            case PolyvValidateM3U8VideoReturnType.M3U8_TS_LIST_EMPTY:
            case PolyvValidateM3U8VideoReturnType.M3U8_KEY_FILE_NOT_FOUND:
            default:
                return new LocalVideoResult(LocalVideoResult.STATE_ERROR, "", validateVideo.getType());
        }
    }

    public static void initPlayerSOLib() {
        // ABI策略为2时，使用自定义的库名加载播放器so
        if (PolyvSDKClient.getInstance().getAbiStrategy() == 2) {
            // The custom loader passes every library name through
            // PolyvVideoUrlUtil.appendV7aSuffix before System.loadLibrary. The name given to
            // native_profileBegin also comes from PolyvVideoUrlUtil instead of the fixed one.
            IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                @Override
                public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                    String libNameV7a = PolyvVideoUrlUtil.appendV7aSuffix(libName);
                    PolyvCommonLog.d(TAG, libNameV7a);
                    System.loadLibrary(libNameV7a);
                }
            });
            String libName = PolyvVideoUrlUtil.getIjkPlayerLibName();
            PolyvCommonLog.d(TAG, libName);
            IjkMediaPlayer.native_profileBegin(libName);
        } else {
            // Any other strategy uses IjkMediaPlayer's own loading with a null loader and profiles
            // the standard library name.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise it encodes the default-charset bytes in
     * URL-safe Base64 (- and _ instead of + and /) on one line, with no wrapping.
     */
    static String base64Encoder(String src) {
        if (TextUtils.isEmpty(src))
            return src;
        return Base64.encodeToString(src.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
