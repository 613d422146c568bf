/*
 * Turns a log record, plus optional exception and information lists, into one JSON string, and
 * sends it as a video log when the record is a statistics record. putOpt leaves out null values,
 * so a null video id or null list adds no key.
 */
package com.easefun.polyvsdk.log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.vo.log.PolyvLogBase;
import com.easefun.polyvsdk.vo.log.PolyvLogFileField;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoPlay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 把日志记录和它的异常、信息列表写成日志文本，上传到服务器
 */
public class PolyvLogFile {
    private static final String TAG = "PolyvLogFile";

    /**
     * @param param           日志记录，视频的统计记录按视频上传
     * @param exceptionList   异常信息，可为null
     * @param informationList 数据信息，可为null
     */
    public static void launcher(PolyvLogBase param, List<String> exceptionList, List<String> informationList) {
        PolyvLogFileField field = new PolyvLogFileField();
        field.setException(exceptionList);
        field.setInfomation(informationList);
        String log;
        try {
            JSONObject json = param.toJSONObject();
            if (param instanceof PolyvStatisticsBase) {
                json.putOpt("videoId", ((PolyvStatisticsBase) param).getVideoId());
            }
            // Only video-play statistics carry a bitrate; statistics records add only their video
            // id above.
            if (param instanceof PolyvStatisticsVideoPlay) {
                json.put("bitrate", ((PolyvStatisticsVideoPlay) param).getBitrate());
            }
            log = json.putOpt("infomation", field.getInfomation()).putOpt("exception", field.getException()).toString();
        } catch (JSONException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return;
        }
        // Records that are not statistics records get their JSON built but are not sent anywhere.
        if (param instanceof PolyvStatisticsBase) {
            new PolyvELogStore().sendVodLog(((PolyvStatisticsBase) param).getVideoId(), param.getVersion2(), log);
        }
    }
}
