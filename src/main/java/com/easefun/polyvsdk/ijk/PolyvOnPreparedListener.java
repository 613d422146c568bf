/*
 * Deprecated prepared callback that, when a path was given, passes it and the first character of
 * the video id to SDKUtil.saveVideo.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.SDKUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@Deprecated
public class PolyvOnPreparedListener implements OnPreparedListener{

	private String path;
	private String videoId;

	public PolyvOnPreparedListener(String path, String videoId) {
		super();
		this.path = path;
		this.videoId = videoId;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// With a non-empty path, videoId must be non-null and non-empty, or charAt(0) throws.
		if (path != null && path.length() > 0) {
			SDKUtil.saveVideo(path, videoId.charAt(0));
		}
	}

}
