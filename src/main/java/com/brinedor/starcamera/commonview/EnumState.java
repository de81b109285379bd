/*
 * Groups the state enums used by the camera views.
 */
package com.brinedor.starcamera.commonview;

public class EnumState {

	public enum CamSoftState {
		SOFT_NONE, SOFT_1, SOFT_2, SOFT_3,

	}


	public enum FilterState {
		RECOMMEND, COMMON
	}

	public enum ShareState {

		QQ, WECHAT, MOMENT, SINA, INSTAGRAM, FACEBOOK, TWITTER, LINE, MORE
		;
		/**
		 * Unknown or null names make valueOf throw; both cases are caught and mapped to WECHAT.
		 */
		public static ShareState toEnum(String name) {
			try {
				return valueOf(name);
			} catch (Exception ex) {
				return WECHAT;
			}
		}
	}

	public enum TimeState {
		TIME_NONE, TIME_1, TIME_2, TIME_5,

	}

}
