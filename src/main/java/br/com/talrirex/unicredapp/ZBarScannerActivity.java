/*
 * Shows the back camera's preview on a full-window SurfaceView and hands every preview frame to
 * one ZXing MultiFormatReader until a frame decodes, which ends the activity with the text and
 * format. The camera field is shared by the lifecycle and surface callbacks, and null means no
 * camera is held. onResume opens the camera and registers this activity for frames before starting
 * the preview. surfaceCreated starts the preview again when the surface appears after that.
 * onPause releases the camera every time.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Reads a barcode from the back camera's preview. Each frame's luminance (the Y plane of NV21)
 * goes to ZXing; the first code read comes back as SCAN_RESULT and SCAN_RESULT_TYPE with
 * RESULT_OK. Without a camera it returns RESULT_CANCELED with ERROR_INFO.
 */
@SuppressWarnings("deprecation")
public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceView preview;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		preview = new SurfaceView(this);
		// The surface may not exist yet when onResume runs, so surfaceCreated is the second place
		// where the preview is started.
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or cannot be reached,
			// and it returns null when there is no back-facing camera; both cases end in the error
			// branch below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Intent erro = new Intent();
			erro.putExtra(ZBarConstants.ERROR_INFO, "Camera Indisponível");
			setResult(RESULT_CANCELED, erro);
			finish();
			return;
		}
		// The frame callback is set before the preview starts, so no frame is missed.
		camera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated repeats this call once it is.
		iniciarPreview(preview.getHolder());
	}

	/**
	 * The camera is released whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Setting the field to null keeps surfaceCreated from starting a preview on the
			// released camera.
			camera = null;
		}
	}

	private void iniciarPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// The exception is only printed, so the activity stays open with no preview and no
			// decoding.
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the first width*height bytes of the frame, the Y plane, are read, with the crop
		// covering the whole frame and no mirroring.
		Camera.Size tamanho = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource luminancia = new PlanarYUVLuminanceSource(data, tamanho.width,
				tamanho.height, 0, 0, tamanho.width, tamanho.height, false);
		try {
			// A ReaderException from a frame with no code goes to the catch below, and the next
			// frame is tried.
			Result resultado = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminancia)));
			Intent intent = new Intent();
			intent.putExtra(ZBarConstants.SCAN_RESULT, resultado.getText());
			intent.putExtra(ZBarConstants.SCAN_RESULT_TYPE, resultado.getBarcodeFormat().name());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// No code in this frame: the next one is tried.
		} finally {
			// The reader is reset after every frame, decoded or not, so no state carries from one
			// frame to the next.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is null when onResume failed or after onPause, and then there is nothing to
		// show.
		if (camera != null) {
			iniciarPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
