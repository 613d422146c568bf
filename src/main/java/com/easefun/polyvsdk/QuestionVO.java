/*
 * Wraps an existing question by rebuilding it from its JSON form and its from-download flag.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * 问答题，旧版本的名称，同{@link PolyvQuestionVO}
 */
@Deprecated
public class QuestionVO extends PolyvQuestionVO {
    public QuestionVO(PolyvQuestionVO questionVO) {
        super(questionVO.toJSONObject(), questionVO.isFromDownload());
    }
}
