package com.elrolin.android.slitherpuzzle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for the board. The zoom factor never drops below 1; each scale step of the pinch
 * multiplies it and is reported through onZoomChanged, and the end of the pinch through
 * onZoomEnded.
 */
public class ZoomDetector {
	public interface ZoomListener {
		void onZoomChanged(float zoom);

		void onZoomEnded(float zoom);
	}

	private final ScaleGestureDetector detector;
	private float scale = 1.f;

	private ZoomDetector(Context context, final ZoomListener listener) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scale = Math.max(1.f, scale * d.getScaleFactor());
				listener.onZoomChanged(scale);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				listener.onZoomEnded(scale);
			}
		});
	}

	public static ZoomDetector create(Context context, ZoomListener listener) {
		return new ZoomDetector(context, listener);
	}

	public void setScale(float zoom) {
		scale = Math.max(1.f, zoom);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public boolean isScaling() {
		return detector.isInProgress();
	}
}
