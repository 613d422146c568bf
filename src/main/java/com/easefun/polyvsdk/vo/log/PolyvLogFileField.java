/*
 * Mutable holder for the parts of a log file: system log text, SDK information text, exception
 * text and a list of player parameters. The list overloads of setInfomation and setException join
 * their lines into one string, each line followed by "\r\n". They leave the current value
 * unchanged when the list is null or empty, while the String overloads always overwrite it, even
 * with null.
 */
package com.easefun.polyvsdk.vo.log;

import com.easefun.polyvsdk.video.PolyvPlayerParam;

import java.util.List;

public class PolyvLogFileField {

    private String systemLog;//系统日志

    private String infomation; //sdk数据

    private String exception; //sdk异常信息

    private List<PolyvPlayerParam> playerParam; //播放参数

    public String getSystemLog() {
        return systemLog;
    }

    public void setSystemLog(String systemLog) {
        this.systemLog = systemLog;
    }

    public String getInfomation() {
        return infomation;
    }

    public void setInfomation(String infomation) {
        this.infomation = infomation;
    }

    public void setInfomation(List<String> list) {
        // A null or empty list keeps the earlier value. Otherwise ["a","b"] becomes "a\r\nb\r\n",
        // and a null element is appended as "null".
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append("\r\n");
        }
        this.infomation = sb.toString();
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setException(List<String> list) {
        // Same joining rule as the list form of setInfomation: null or empty keeps the earlier
        // value, otherwise every line ends with "\r\n".
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append("\r\n");
        }
        this.exception = sb.toString();
    }

    public List<PolyvPlayerParam> getPlayerParam() {
        return playerParam;
    }

    public void setPlayerParam(List<PolyvPlayerParam> playerParam) {
        this.playerParam = playerParam;
    }

}
