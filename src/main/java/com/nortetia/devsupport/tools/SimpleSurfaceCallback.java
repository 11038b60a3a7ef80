/*
 * Forwards the surface holder to a single Callback1 whenever the system creates the surface, and
 * leaves the change and destroy hooks empty.
 */
package com.nortetia.devsupport.tools;

import android.view.SurfaceHolder;

import com.nortetia.devsupport.callbacks.Callback1;

/**
 * SurfaceHolder.Callback that reports only surface creation, each time the surface is (re)created.
 */
public class SimpleSurfaceCallback implements SurfaceHolder.Callback {

	private final Callback1<SurfaceHolder> onCreated;

	public SimpleSurfaceCallback(Callback1<SurfaceHolder> onCreated) {
		this.onCreated = onCreated;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onCreated.callback(holder);
	}

	/**
	 * Empty, so callers that need the new size or format have to read it from the holder
	 * themselves.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
