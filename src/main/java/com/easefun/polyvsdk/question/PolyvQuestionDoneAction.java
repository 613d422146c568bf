/*
 * Int constants for what the player does once a question is done. DoneAction is a source-only
 * IntDef, so lint checks that the ints it annotates are only CONTINUE or BACK.
 */
package com.easefun.polyvsdk.question;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 问答结束后播放器的动作
 */
public class PolyvQuestionDoneAction {
    /**
     * 继续播放
     */
    public static final int CONTINUE = 1;
    /**
     * 回退到答错后回退的时间再播放
     */
    public static final int BACK = 2;

    @IntDef({CONTINUE, BACK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DoneAction {
    }
}
