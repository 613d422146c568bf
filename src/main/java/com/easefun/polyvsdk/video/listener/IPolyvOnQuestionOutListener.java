/*
 * Deprecated callback that receives a QuestionVO at a question's out point;
 * IPolyvOnQuestionListener replaces it.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.QuestionVO;

/**
 * 题目出点监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnQuestionListener}
 */
@Deprecated
public interface IPolyvOnQuestionOutListener {

    void onOut(QuestionVO vo);

}
