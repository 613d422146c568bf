/*
 * Keeps the older view API working on top of PolyvVideoView, which does all playback. It adds
 * legacy layout constants, deprecated setters that forward old listener types to the newer gesture
 * and play-pause setters, and an ErrorReason wrapper whose enum turns a PolyvPlayErrorReason int
 * into a named constant with its own numeric code. The nested listener types are empty subtypes of
 * the newer listener types, so an object written against an old name can be passed straight to the
 * newer setters.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorLisener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

/**
 * @deprecated
 * Use {@link PolyvVideoView} instead.
 */
@Deprecated
public class IjkVideoView extends PolyvVideoView {
	/**
	 * Four of these five constants share the value 0 and only STRETCH is 1, so a comparison
	 * against them cannot tell ORIGIN, SCALE, ZOOM and AUTO_FIT apart.
	 */
	@Deprecated
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	@Deprecated
	public static final int VIDEO_LAYOUT_SCALE = 0;
	@Deprecated
	public static final int VIDEO_LAYOUT_STRETCH = 1;
	@Deprecated
	public static final int VIDEO_LAYOUT_ZOOM = 0;
	@Deprecated
	public static final int VIDEO_LAYOUT_AUTO_FIT = 0;
	
	public IjkVideoView(Context context) {
		super(context);
	}
	
	/**
	 * Passes 0 as the default style to the three-argument superclass constructor rather than
	 * calling the two-argument one.
	 */
	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * This overload takes a narrower parameter type than the inherited setter; the super.
	 * qualifier is what makes the call reach the inherited method, since an unqualified call with
	 * l would pick this more specific overload again and recurse.
	 */
	@Deprecated
	public void setOnPlayPauseListener(OnPlayPauseListener l) {
		super.setOnPlayPauseListener(l);
	}
	
	/**
	 * Each legacy setter hands its argument unchanged to the matching gesture listener setter;
	 * every legacy type extends the newer listener type, so no wrapping is needed.
	 */
	@Deprecated
	public void setLeftUp(LeftUp mLeftUp) {
		setOnGestureLeftUpListener(mLeftUp);
	}
	
	@Deprecated
	public void setLeftDown(LeftDown mLeftDown) {
		setOnGestureLeftDownListener(mLeftDown);
	}
	
	@Deprecated
	public void setRightUp(RightUp mRightUp) {
		setOnGestureRightUpListener(mRightUp);
	}
	
	@Deprecated
	public void setRightDown(RightDown mRightDown) {
		setOnGestureRightDownListener(mRightDown);
	}
	
	@Deprecated
	public void setSwipeLeft(SwipeLeft mSwipeLeft) {
		setOnGestureSwipeLeftListener(mSwipeLeft);
	}
	
	@Deprecated
	public void setSwipeRight(SwipeRight mSwipeRight) {
		setOnGestureSwipeRightListener(mSwipeRight);
	}
	
	@Deprecated
	public void setClick(Click mClick) {
		setOnGestureClickListener(mClick);
	}
	
	/**
	 * Holds one ErrorType; the constructor stores whatever it is given, null included, without
	 * checking.
	 */
	public static class ErrorReason {
		private final ErrorType type;
		
		public ErrorReason(ErrorType type) {
			this.type = type;
		}
		
		public ErrorType getType() {
			return type;
		}
		
		/**
		 * Each constant carries a fixed code returned by getCode, unrelated to its ordinal; codes
		 * fall in a 20003 to 20018 block and a 30001 to 30012 block, with UNDEFINED at 0.
		 */
		public enum ErrorType {
			UNDEFINED(0),
			NETWORK_DENIED(20003),
			OUT_FLOW(20004),
			TIMEOUT_FLOW(20005),
			
			LOCAL_VIEWO_ERROR(20007),
			START_ERROR(20008),
			NOT_PERMISSION(20009),
			USER_TOKEN_ERROR(20010),
			VIDEO_STATUS_ERROR(20011),
			@Deprecated
			QUESTION_JSON_ERROR(20012),
			@Deprecated
			QUESTION_JSON_PARSE_ERROR(20013),
			VID_ERROR(20014),
			BITRATE_ERROR(20015),
			@Deprecated
			VIDEO_NULL(20016),
			MP4_LINK_NUM_ERROR(20017),
			M3U8_LINK_NUM_ERROR(20018),
			
			HLS_SPEED_TYPE_NULL(30001),
			NOT_LOCAL_VIDEO(30002),
			HLS_15X_INDEX_EMPTY(30003),
			HLS_15X_ERROR(30004),
			HLS_15X_URL_ERROR(30005),
			M3U8_15X_LINK_NUM_ERROR(30006),
			@Deprecated
			CHANGE_EQUAL_BITRATE(30007),
			CHANGE_EQUAL_HLS_SPEED(30008),
			CAN_NOT_CHANGE_BITRATE(30009),
			CAN_NOT_CHANGE_HLS_SPEED(30010),
			@Deprecated
			LOADING_VIDEO_ERROR(30011),
			QUESTION_ERROR(30012);
			
			private final int code;
			ErrorType(int code) {
				this.code = code;
			}
			
			public int getCode() {
				return code;
			}
			
			/**
			 * Matches each PolyvPlayErrorReason constant to the enum constant of the same name
			 * rather than comparing against getCode, and every constant except UNDEFINED has
			 * exactly one case. An int equal to none of the case values falls to default and
			 * yields UNDEFINED, whose getCode() is 0, so the method never returns null.
			 */
			public static ErrorType getErrorType(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
				switch (playErrorReason) {
					case PolyvPlayErrorReason.NETWORK_DENIED:
						return NETWORK_DENIED;
					case PolyvPlayErrorReason.OUT_FLOW:
						return OUT_FLOW;
					case PolyvPlayErrorReason.TIMEOUT_FLOW:
						return TIMEOUT_FLOW;
					
					case PolyvPlayErrorReason.LOCAL_VIEWO_ERROR:
						return LOCAL_VIEWO_ERROR;
					case PolyvPlayErrorReason.START_ERROR:
						return START_ERROR;
					case PolyvPlayErrorReason.NOT_PERMISSION:
						return NOT_PERMISSION;
					case PolyvPlayErrorReason.USER_TOKEN_ERROR:
						return USER_TOKEN_ERROR;
					case PolyvPlayErrorReason.VIDEO_STATUS_ERROR:
						return VIDEO_STATUS_ERROR;
					case PolyvPlayErrorReason.QUESTION_JSON_ERROR:
						return QUESTION_JSON_ERROR;
					case PolyvPlayErrorReason.QUESTION_JSON_PARSE_ERROR:
						return QUESTION_JSON_PARSE_ERROR;
					case PolyvPlayErrorReason.VID_ERROR:
						return VID_ERROR;
					case PolyvPlayErrorReason.BITRATE_ERROR:
						return BITRATE_ERROR;
					case PolyvPlayErrorReason.VIDEO_NULL:
						return VIDEO_NULL;
					case PolyvPlayErrorReason.MP4_LINK_NUM_ERROR:
						return MP4_LINK_NUM_ERROR;
					case PolyvPlayErrorReason.M3U8_LINK_NUM_ERROR:
						return M3U8_LINK_NUM_ERROR;
					
					case PolyvPlayErrorReason.HLS_SPEED_TYPE_NULL:
						return HLS_SPEED_TYPE_NULL;
					case PolyvPlayErrorReason.NOT_LOCAL_VIDEO:
						return NOT_LOCAL_VIDEO;
					case PolyvPlayErrorReason.HLS_15X_INDEX_EMPTY:
						return HLS_15X_INDEX_EMPTY;
					case PolyvPlayErrorReason.HLS_15X_ERROR:
						return HLS_15X_ERROR;
					case PolyvPlayErrorReason.HLS_15X_URL_ERROR:
						return HLS_15X_URL_ERROR;
					case PolyvPlayErrorReason.M3U8_15X_LINK_NUM_ERROR:
						return M3U8_15X_LINK_NUM_ERROR;
					case PolyvPlayErrorReason.CHANGE_EQUAL_BITRATE:
						return CHANGE_EQUAL_BITRATE;
					case PolyvPlayErrorReason.CHANGE_EQUAL_HLS_SPEED:
						return CHANGE_EQUAL_HLS_SPEED;
					case PolyvPlayErrorReason.CAN_NOT_CHANGE_BITRATE:
						return CAN_NOT_CHANGE_BITRATE;
					case PolyvPlayErrorReason.CAN_NOT_CHANGE_HLS_SPEED:
						return CAN_NOT_CHANGE_HLS_SPEED;
					case PolyvPlayErrorReason.LOADING_VIDEO_ERROR:
						return LOADING_VIDEO_ERROR;
					case PolyvPlayErrorReason.QUESTION_ERROR:
						return QUESTION_ERROR;
					
					default:
						return UNDEFINED;
				}
			}
		}
	}
	
	/**
	 * These empty interfaces add no methods; each extends its newer listener interface, so an
	 * implementation of the old name is accepted wherever the newer type is expected.
	 */
	@Deprecated
	public interface RightDown extends IPolyvOnGestureRightDownListener {
	}
	
	@Deprecated
	public interface LeftDown extends IPolyvOnGestureLeftDownListener {
	}
	
	@Deprecated
	public interface LeftUp extends IPolyvOnGestureLeftUpListener {
	}
	
	@Deprecated
	public interface RightUp extends IPolyvOnGestureRightUpListener {
	}
	
	@Deprecated
	public interface Click extends IPolyvOnGestureClickListener {
	}
	
	/**
	 * Unlike the interfaces, this is an abstract inner (non-static) class extending a class, so an
	 * instance can only be made against an enclosing IjkVideoView, for example as an anonymous
	 * subclass inside an instance method of the view.
	 */
	@Deprecated
	public abstract class SwipeLeft extends IPolyvOnGestureSwipeLeftListener {
	}
	
	@Deprecated
	public abstract class SwipeRight extends IPolyvOnGestureSwipeRightListener {
	}
	
	@Deprecated
	public interface OnQuestionOutListener extends IPolyvOnQuestionOutListener {
	}
	
	@Deprecated
	public interface OnVideoStatusListener extends IPolyvOnVideoStatusListener {
	}
	
	@Deprecated
	public interface OnPlayPauseListener extends IPolyvOnPlayPauseListener {
	}
	
	@Deprecated
	public interface OnQuestionAnswerTipsListener extends IPolyvOnQuestionAnswerTipsListener {
	}
	
	@Deprecated
	public interface OnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorLisener {
	}
	
	/**
	 * Inner and abstract like SwipeLeft, so it also needs an enclosing IjkVideoView instance.
	 */
	@Deprecated
	public abstract class OnVideoSRTListener extends IPolyvOnVideoSRTListener {
	}
	
	@Deprecated
	public interface OnAdvertisementEventListener extends IPolyvOnAdvertisementEventListener {
	}
	
	@Deprecated
	public interface OnAdvertisementCountDownListener extends IPolyvOnAdvertisementCountDownListener {
	}
	
	@Deprecated
	public interface OnAdvertisementOutListener extends IPolyvOnAdvertisementOutListener {
	}
}
