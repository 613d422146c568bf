package com.easefun.polyvsdk.sub.auxilliary;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 视频云的截图服务
 */
public interface PolyvGoApi {
    /**
     * A frame of a video as an image: vid, level (bitrate), second and sign.
     */
    @GET("snapshot")
    Call<ResponseBody> screenshot(@QueryMap Map<String, Object> params);
}
