/*
 * Requests a server-rendered frame of a video at a given second and saves it as a JPEG file. The
 * snapshot overloads fill in defaults (a save directory built from the context and the fixed tag,
 * no media-library update) and all lead to snapshot_t, which validates the arguments, signs the
 * query and enqueues an asynchronous call. ScreenshotCallBack then checks the status, decodes the
 * body into a bitmap, writes it to a timestamped path and reports the outcome through
 * ScreenshotListener.
 */
package com.easefun.polyvsdk.sub.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easefun.polyvsdk.sub.auxilliary.CheckThrows;
import com.easefun.polyvsdk.sub.auxilliary.IOUtil;
import com.easefun.polyvsdk.sub.auxilliary.MediaData;
import com.easefun.polyvsdk.sub.auxilliary.RetrofitHelper;
import com.easefun.polyvsdk.sub.auxilliary.SDCardUtil;
import com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolyvScreenShot {
	/**
	 * The tag is both the directory name given to SDCardUtil and the suffix of the signed string,
	 * so changing it affects both.
	 */
	private static final String SNAPSHOT_STR = "polyvsnapshot";

	private Context context;

	public PolyvScreenShot(Context context) {
		this.context = context.getApplicationContext();
		// Runs in the constructor, so it has already happened before snapshot_t calls
		// RetrofitHelper.getPolyvGoApi.
		RetrofitHelper.init(context);
	}

	/**
	 * 视频截屏
	 * @param vid 视频vid
	 * @param bitrate 码率
	 * @param currenttime_second 截屏时间戳，单位：秒
	 * @param listener  监听截屏接口回调
	 * @return retrofit网络请求的句柄，可以根据用户需求进行cancel、execute、clone测操作
	 */
	public Call<ResponseBody> snapshot(String vid,int bitrate,int currenttime_second,ScreenshotListener listener){
		String savePath = SDCardUtil.createPathPF(context, SNAPSHOT_STR);
		return snapshot(vid, bitrate, currenttime_second, listener, savePath);
	}

	/**
	 * 视频截屏
	 * @param vid 视频vid
	 * @param bitrate 码率
	 * @param currenttime_second 截屏时间戳，单位：秒
	 * @param listener  监听截屏接口回调
	 * @param savePath  截屏文件保存目录
	 * @return retrofit网络请求的句柄，可以根据用户需求进行cancel、execute、clone测操作
	 */
	public Call<ResponseBody> snapshot(String vid,int bitrate,int currenttime_second,ScreenshotListener listener,String savePath){
		return snapshot(vid, bitrate, currenttime_second, listener, savePath, false);
	}
	
	/**
	 * 视频截屏
	 * @param vid 视频vid
	 * @param bitrate 码率
	 * @param currenttime_second 截屏时间戳，单位：秒
	 * @param listener  监听截屏接口回调
	 * @param savePath  截屏文件保存目录
	 * @param updateMedia 是否更新媒体库
	 * @return retrofit网络请求的句柄，可以根据用户需求进行cancel、execute、clone测操作
	 */
	public Call<ResponseBody> snapshot(String vid,int bitrate,int currenttime_second,ScreenshotListener listener,String savePath,boolean updateMedia){
		try {
			return snapshot_t(vid, bitrate, currenttime_second, listener, savePath, updateMedia);
		} catch (Exception e) {
			// Validation or request-building errors reach the listener synchronously and no call
			// is returned, so callers must null-check the handle before cancelling it.
			if (listener != null){
				listener.fail(e);
			}
			return null;
		}
	}
	
	public Call<ResponseBody> snapshot_t(String vid,int bitrate,int currenttime_second,ScreenshotListener listener,String savePath,boolean updateMedia) throws Exception{
		CheckThrows.checkNotNull("vid", vid);
		CheckThrows.checkRange_lessequal0("bitrate", bitrate);
		CheckThrows.checkRange_less0("currenttime_second", currenttime_second);
		CheckThrows.checkNotNull("savePath", savePath);
		CheckThrows.checkNotFile("savePath", savePath);
		
		Map<String, Object> params = new HashMap<>();
		params.put("vid", vid);
		params.put("level", bitrate);
		params.put("second", currenttime_second);
		// vid,level,second三个参数按顺序拼接，再拼接"polyvsnapshot",经过md5运算，得到sign。
		params.put("sign", Md5Util.getMd5(vid+bitrate+currenttime_second+SNAPSHOT_STR));
		
		Call<ResponseBody> call = RetrofitHelper.getPolyvGoApi().screenshot(params);
		// The file name is fixed when the request is enqueued, not when the response arrives; with
		// pattern kk the hour runs 1 to 24, so midnight prints as 24, e.g. abc_..._24-05-09.jpg.
		call.enqueue(new ScreenshotCallBack(updateMedia, new File(savePath,vid+"_"+new SimpleDateFormat("yyyy-MM-dd_kk-mm-ss").format(new Date())+".jpg").getAbsolutePath(), listener));
		return call;
	}
	
	public class ScreenshotCallBack implements Callback<ResponseBody>{
		private boolean update;
		private String filePath;
		private ScreenshotListener listener;
		
		public ScreenshotCallBack(boolean updateMedia,String filePath,ScreenshotListener listener) {
			this.update = updateMedia;
			this.filePath = filePath;
			this.listener = listener;
		}
		
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			int code = response.code();
			// 206 (partial content) is accepted alongside 200; any other status goes to the
			// failure path without reading the body.
			if (code != 200 && code != 206){
				onFailure(call,new Exception("response code is " + code));
				return;
			}
			
			FileOutputStream fileOutputStream = null;
			try {
				// decode bytes
				byte[] data = response.body().bytes();
				// decodeByteArray returns null when the bytes are not a decodable image, such as
				// an error page.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// io operation
				if (bitmap == null){
					onFailure(call,new Exception("decode data fail, bitmap is null"));
					return;
				}
				fileOutputStream = new FileOutputStream(filePath);
				// Quality 100 re-encodes at the highest JPEG quality rather than copying the
				// downloaded bytes.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)){
					onFailure(call,new Exception("bitmap compress fail"));
					return;
				}
				if (listener != null){
					listener.success(filePath);
				}
				// The media database is updated only after success has been reported.
				if (update){
					MediaData.updateToMediaDatabase(context, filePath);
				}
			} catch (FileNotFoundException e) {
				onFailure(call,e);
			} catch (IOException e) {
				onFailure(call,e);
			} finally {
				// Runs on every exit, including the early returns; the stream is still null when
				// decoding failed before the file was opened.
				IOUtil.closeIO(fileOutputStream);
			}
		}
		
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			if (listener != null){
				listener.fail(t);
			}
		}
	}
	
	public interface ScreenshotListener {
		public void success(String path);
		public void fail(Throwable tr);
	}
}
