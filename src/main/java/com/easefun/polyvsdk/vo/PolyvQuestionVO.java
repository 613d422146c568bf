/*
 * Turns in-video quiz questions from JSON into final fields, and keeps the source object so it can
 * be saved as it came. formatJSONObject walks an array and builds one question for each object
 * item, passing the same download flag to every one. The constructor reads each key with a
 * default, so a missing key never throws.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频中的问答题
 */
public class PolyvQuestionVO {
    /**
     * 题目类型：问答题
     */
    public static final int TYPE_QUESTION = 0;

    private final String examId;
    private final String vid;
    private final int showTime;// 弹出的时间，秒
    private final int type;
    private final String question;
    private final List<String> choices;
    private final String answer;// 正确选项的序号，从0开始，以","分隔
    private final boolean skip;// 是否可以跳过
    private final int wrongTime;// 答错后回退到的时间，秒，小于0时不回退
    private final boolean isFromDownload;
    private final JSONObject json;

    /**
     * Protected, so outside this package a question comes from formatJSONObject or a subclass. The
     * defaults are: seconds 0, type TYPE_QUESTION, skip false and wrongTime -1.
     */
    protected PolyvQuestionVO(JSONObject json, boolean isFromDownload) {
        this.json = json;
        this.isFromDownload = isFromDownload;
        examId = json.optString("examId", "");
        vid = json.optString("vid", "");
        showTime = json.optInt("seconds", 0);
        type = json.optInt("type", TYPE_QUESTION);
        question = json.optString("question", "");
        // Each array item becomes one entry, with "" as the fallback. Choice positions therefore
        // match the array's indices, which the numbers in answer refer to.
        choices = new ArrayList<>();
        JSONArray choicesJson = json.optJSONArray("choices");
        if (choicesJson != null) {
            for (int i = 0; i < choicesJson.length(); i++) {
                choices.add(choicesJson.optString(i, ""));
            }
        }
        answer = json.optString("answer", "");
        skip = json.optBoolean("skip", false);
        wrongTime = json.optInt("wrongTime", -1);
    }

    /**
     * 从json数组转换，不是对象的项被跳过
     */
    public static List<PolyvQuestionVO> formatJSONObject(JSONArray jsonArray, boolean isFromDownload) {
        // Worked example: the array [object, 5, object] yields two questions, and the skipped
        // item's index is not kept anywhere.
        List<PolyvQuestionVO> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                list.add(new PolyvQuestionVO(jsonObject, isFromDownload));
            }
        }
        return list;
    }

    public String getExamId() {
        return examId;
    }

    public String getVid() {
        return vid;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getChoices() {
        // Returns the internal list itself, so a caller's changes to it change this question.
        return choices;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isSkip() {
        return skip;
    }

    public int getWrongTime() {
        return wrongTime;
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    /**
     * 题目的json，保存到数据库时使用
     */
    public JSONObject toJSONObject() {
        // Returns the object passed to the constructor. Edits made to it later don't reach the
        // fields already parsed from it.
        return json;
    }
}
