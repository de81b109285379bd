/*
 * Turns touch events into drag, fling and pinch-scale calls on a GestureListener. create picks one
 * of three nested detectors by SDK level, and each one extends the last: single-pointer drag and
 * fling, then tracking of one active pointer among several, then a ScaleGestureDetector for pinch.
 * Callers pass every MotionEvent to onTouchEvent. The listener is set by create and is called
 * without a null check, so it must be non-null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {
	GestureListener listener;

	public abstract boolean onTouchEvent(MotionEvent ev);
	
	/**
	 * 是否正在执行缩放操作(双指)
	 */
	public abstract boolean isScaling();

	/**
	 * 创建缩放检测器
	 */
	public static TouchGestureDetector create(Context context, GestureListener listener) {
		TouchGestureDetector touchGestureDetector = null;
		// Below ECLAIR the single-pointer detector is used, below FROYO the multi-pointer one, and
		// otherwise the scaling one; for example SDK_INT 16 gives ScaleTouchDetector.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			touchGestureDetector = new BaseGestureDetector(context);
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			touchGestureDetector = new MultiPointerGestureDetector(context);
		}
		else {
			touchGestureDetector = new ScaleTouchDetector(context);
		}
		touchGestureDetector.listener = listener;
		return touchGestureDetector;
	}
	
	/** 手势分析接口 **/
	public interface GestureListener {
		void onFling(float x, float y, float velocityX, float velocityY);
		void onDrag(float dx, float dy);

		void onScale(float scaleFactor, float focusX, float focusY);
	}

	/**
	 * A drag starts once the pointer has moved touchSlop from the DOWN point; until then lastX and
	 * lastY stay put, so small moves add up. For example, with a slop of 8, a move of dx 6 and dy
	 * 6 is about 8.49 and starts the drag.
	 */
	static class BaseGestureDetector extends TouchGestureDetector {
		private boolean isDragging;
		float lastX;	// 上一次处理点
		float lastY;
		
		final float touchSlop; // 滑动临界值
		final float minFlingVelocity; // 最小的fling速度
		private VelocityTracker velocityTracker;
		
		public BaseGestureDetector(Context context) {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			touchSlop = configuration.getScaledTouchSlop();
		}

		float getTouchX(MotionEvent ev) {
			return ev.getX();
		}
		float getTouchY(MotionEvent ev) {
			return ev.getY();
		}

		@Override
		public boolean isScaling() {
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// 手势检测
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new tracker for each gesture; it is recycled on UP or CANCEL.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);

				lastX = getTouchX(event);
				lastY = getTouchY(event);
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = getTouchX(event);
				final float y = getTouchY(event);
				final float dx = x - lastX;
				final float dy = y - lastY;
				
				if (!isDragging) {
					// 未执行过拖拽操作
					// Use Pythagoras to see if drag length is larger than
					// touch slop
					isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
				}
				// After the drag starts, each MOVE reports its offset from the previous point, and
				// only then are samples added to the tracker.
				if (isDragging) {
					listener.onDrag(dx, dy);
					lastX = x;
					lastY = y;

					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				// An UP with no drag gives no fling; it only recycles the tracker.
				if (isDragging) {
					if (velocityTracker != null) {
						lastX = getTouchX(event);
						lastY = getTouchY(event);

						// Compute velocity in pixels per second
						velocityTracker.addMovement(event);
						// 1000 makes the velocities pixels per second.
						velocityTracker.computeCurrentVelocity(1000);

						final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
								.getYVelocity();

						// If the velocity is greater than minVelocity, perform a fling
						if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
							listener.onFling(lastX, lastY, -vX, -vY);
						}
					}
				}

				// Recycle Velocity Tracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
			
			// Every event is reported as consumed.
			return true;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	static class MultiPointerGestureDetector extends BaseGestureDetector {

		/**
		 * The id of the pointer the drag follows; activePointerIndex is found again from it on
		 * every event.
		 */
		private int activePointerId = MotionEvent.INVALID_POINTER_ID;
		private int activePointerIndex = 0;

		public MultiPointerGestureDetector(Context context) {
			super(context);
		}

		@Override
		float getTouchX(MotionEvent ev) {
			float x = 0;
			try {
				// If reading at the stored index throws, the first pointer's coordinate is used.
				x = ev.getX(activePointerIndex);
			}
			catch (Exception e) {
				x = ev.getX();
			}
			return x;
		}

		@Override
		float getTouchY(MotionEvent ev) {
			float y = 0;
			try {
				y = ev.getY(activePointerIndex);
			}
			catch (Exception e) {
				y = ev.getY();
			}
			return y;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = ev.getPointerId(0);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The pointer index sits in the action's upper bits; for example action 0x0106
				// gives masked action 6, which is POINTER_UP, and index (0x0106 & 0xff00) >> 8 =
				// 1.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = ev.getPointerId(newPointerIndex);
					lastX = ev.getX(newPointerIndex);
					lastY = ev.getY(newPointerIndex);
				}
				break;
			}

			// Refreshed before the base class handles the event, so its coordinates come from the
			// active pointer; after UP or CANCEL the lookup uses id 0.
			activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID
					? activePointerId : 0);
			return super.onTouchEvent(ev);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	static class ScaleTouchDetector extends MultiPointerGestureDetector {

		/**
		 * Sees every event before drag handling, so scale and drag calls can both come from the
		 * same event.
		 */
		private final ScaleGestureDetector scaleDetector;
		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {

			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Returning true makes the detector reset its baseline, so each factor is relative
				// to the last one reported rather than to the start of the pinch.
				listener.onScale(detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				return true;
			}
		};

		public ScaleTouchDetector(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			scaleDetector.onTouchEvent(ev);
			return super.onTouchEvent(ev);
		}
	}

}
