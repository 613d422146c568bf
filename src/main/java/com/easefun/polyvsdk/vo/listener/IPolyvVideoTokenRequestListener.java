package com.easefun.polyvsdk.vo.listener;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * token的请求监听
 */
public interface IPolyvVideoTokenRequestListener {
    /**
     * 请求token
     *
     * @param videoVO            视频对象
     * @param ignoreErrorMessage 是否忽略错误信息
     * @return 是否正确设置
     */
    boolean requestToken(PolyvVideoVO videoVO, boolean ignoreErrorMessage);
}
