/*
 * Opens the camera when the surface appears and closes it when the surface goes. surfaceCreated
 * opens it, records the preview size, attaches the surface, registers this view for frames and
 * starts the preview; surfaceDestroyed calls stopCamera. Each frame replaces mFrame, and
 * getColorBitmap converts the latest one to an RGB bitmap whose centre getCenterX and getCenterY
 * give. The flash and preview methods do nothing while no camera is open.
 */
package de.ixvavan.scancolorlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview and keeps its latest frame, so the colour at the centre can be read.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	/**
	 * The latest preview frame in NV21, the preview's default format; null until the first one.
	 */
	private byte[] mFrame;
	private int mFrameWidth = 1;
	private int mFrameHeight = 1;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		// The size is read once, so the conversion assumes the preview size does not change while
		// the camera is open.
		Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
		mFrameWidth = previewSize.width;
		mFrameHeight = previewSize.height;
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("drill", "No preview display: " + e);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the latest frame is kept; each new one replaces the last.
		mFrame = data;
	}

	/**
	 * The latest frame as an RGB bitmap; before the first frame a single black pixel.
	 */
	public Bitmap getColorBitmap() {
		if (mFrame == null) {
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		int frameSize = mFrameWidth * mFrameHeight;
		int[] colors = new int[frameSize];
		for (int y = 0; y < mFrameHeight; y++) {
			// NV21: a full-size Y plane, then one V,U pair for each 2x2 block of pixels.
			int uvRow = frameSize + (y >> 1) * mFrameWidth;
			for (int x = 0; x < mFrameWidth; x++) {
				// Y values below 16 count as black.
				int luma = Math.max((mFrame[y * mFrameWidth + x] & 0xff) - 16, 0);
				// x & ~1 rounds x down to even, so pixels 4 and 5 share V at offset 4 and U at
				// offset 5 of the chroma row.
				int v = (mFrame[uvRow + (x & ~1)] & 0xff) - 128;
				int u = (mFrame[uvRow + (x & ~1) + 1] & 0xff) - 128;
				// These are the BT.601 video-range coefficients; clamp keeps each channel within 0
				// to 255.
				int red = clamp((int) (1.164f * luma + 1.596f * v));
				int green = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
				int blue = clamp((int) (1.164f * luma + 2.018f * u));
				// Packs an opaque alpha and the three channels into one ARGB int.
				colors[y * mFrameWidth + x] = 0xff000000 | (red << 16) | (green << 8) | blue;
			}
		}
		return Bitmap.createBitmap(colors, mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
	}

	private int clamp(int value) {
		return Math.min(255, Math.max(0, value));
	}

	public int getCenterX() {
		// Gives 0 before the first frame, the only pixel of the 1x1 bitmap returned then.
		return mFrame == null ? 0 : mFrameWidth / 2;
	}

	public int getCenterY() {
		return mFrame == null ? 0 : mFrameHeight / 2;
	}

	public void enableFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void disableFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	public void restartPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/**
	 * The callback is removed before release, so no frame arrives for a released camera. Clearing
	 * mCamera makes a second call, and the flash and preview methods, do nothing.
	 */
	public void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
}
