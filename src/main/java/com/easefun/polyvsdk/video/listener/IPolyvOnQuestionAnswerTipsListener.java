package com.easefun.polyvsdk.video.listener;

/**
 * 提示语句回调
 *
 * @deprecated 已废弃使用
 */
@Deprecated
public interface IPolyvOnQuestionAnswerTipsListener {

    /**
     * 提示语句
     *
     * @param msg 提示语句
     *
     * @deprecated 已废弃此方法，改为{@link #onTips(String, int)}
     */
    @Deprecated
    void onTips(String msg);

    /**
     * 显示提示语句
     *
     * @param msg 提示语句
     * @param type 提示类型
     */
    @Deprecated
    void onTips(String msg, int type);
}
