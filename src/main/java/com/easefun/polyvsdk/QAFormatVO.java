/*
 * Keeps the old class name working by passing the fragment type and text straight to
 * PolyvQAFormatVO.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQAFormatVO;

/**
 * 问答文本的片段，旧版本的名称，同{@link PolyvQAFormatVO}
 */
@Deprecated
public class QAFormatVO extends PolyvQAFormatVO {
    public QAFormatVO(StringType type, String str) {
        super(type, str);
    }
}
