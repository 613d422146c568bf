/*
 * Immutable pair of a result type and the parsed question list; in PolyvNetQuestionRequest the
 * list is null whenever the request did not succeed.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.List;

public class PolyvNetQuestionRequestResult {
    @PolyvNetRequestResult.ResultType
    private final int resultType;
    private final List<PolyvQuestionVO> questionList;

    public PolyvNetQuestionRequestResult(@PolyvNetRequestResult.ResultType int resultType, List<PolyvQuestionVO> questionList) {
        this.resultType = resultType;
        // Stores the list reference as given, not a copy.
        this.questionList = questionList;
    }

    /**
     * 获取结果类型
     */
    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    public List<PolyvQuestionVO> getQuestionList() {
        return questionList;
    }
}
