/*
 * Deprecated variant that passes a PolyvQuestionVO instead of a QuestionVO; both the interface and
 * its one method are marked deprecated.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * 题目出点监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnQuestionListener}
 * 替换{@link IPolyvOnQuestionOutListener}
 */
@Deprecated
public interface IPolyvOnQuestionOutListener2 {

    @Deprecated
    void onOut(PolyvQuestionVO vo);

}
