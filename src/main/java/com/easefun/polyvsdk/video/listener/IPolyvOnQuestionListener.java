package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * 问答监听
 */
public interface IPolyvOnQuestionListener {

    /**
     * 到达弹题的时间时
     *
     * @param questionVO 题目对象
     */
    void onPopUp(PolyvQuestionVO questionVO);

    /**
     * 回答结果回调
     *
     * @param right true为对，false为错
     * @param questionVO 题目对象
     * @param answer 已做答案
     * @param wrongTimes 错题次数
     */
    void onAnswerResult(boolean right, PolyvQuestionVO questionVO, String answer, int wrongTimes);

    /**
     * 跳过该题时回调此方法
     * @param questionVO 题目对象
     */
    void onSkipCallback(PolyvQuestionVO questionVO);
}
