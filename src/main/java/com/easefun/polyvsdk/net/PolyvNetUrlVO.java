package com.easefun.polyvsdk.net;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvDnsUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络请求地址信息对象
 */

public class PolyvNetUrlVO {
    private static final String TAG = "PolyvNetUrlVO";
    private final int strategyType;
    private final String originUrl;
    private final String urlHost;

    public PolyvNetUrlVO(@StrategyType int strategyType, String originUrl) {
        this.strategyType = strategyType;
        this.originUrl = originUrl;
        String host;
        try {
            // A malformed URL leaves the host empty, which makes getUrl return the original
            // address unchanged.
            host = new URL(originUrl).getHost();
        } catch (MalformedURLException e) {
            host = "";
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        this.urlHost = host;
    }

    /**
     * Takes the host as given, without checking that it appears in the URL.
     */
    public PolyvNetUrlVO(@StrategyType int strategyType, String originUrl, String urlHost) {
        this.strategyType = strategyType;
        this.originUrl = originUrl;
        this.urlHost = urlHost;
    }

    /**
     * 获取策略
     */
    @StrategyType
    public int getStrategyType() {
        return strategyType;
    }

    /**
     * 获取最终地址，会根据码策略替换域名为ip如果需要域名变成ip的地方，请使用此地址
     */
    public String getUrl() {
        if (TextUtils.isEmpty(urlHost))
            return originUrl;

        // 非http地址不替换域名为ip
        if (!originUrl.startsWith("http://")) {
            return originUrl;
        }

        if (strategyType == NORMAL) {
            String ip = PolyvDnsUtil.getIP(originUrl);
            if (!TextUtils.isEmpty(ip)) {
                return originUrl.replace(urlHost, ip);
            }
        }
        // NOT_USE_HTTPDNS, or NORMAL when no IP was found, keeps the original address.
        return originUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getUrlHost() {
        return urlHost;
    }

    @Override
    public String toString() {
        return "PolyvNetUrlVO{" +
                "strategyType=" + strategyType +
                ", originUrl='" + originUrl + '\'' +
                ", urlHost='" + urlHost + '\'' +
                '}';
    }

    //策略的描述
    @IntDef({NORMAL, NOT_USE_HTTPDNS})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface StrategyType {
    }

    public static final int NORMAL = 0;//正常读取ip
    public static final int NOT_USE_HTTPDNS = 1;//不需要转换url中的域名为ip


}
