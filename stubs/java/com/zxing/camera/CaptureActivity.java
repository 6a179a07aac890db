// Stand-in for the scanner's com.zxing.camera.CaptureActivity (own code, not the vendor's).
package com.zxing.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the scanner screen the scan screens extend (the app's trimmed copy of the ZXing
 * Barcode Scanner client, whose source is lost). It shows R.layout.camera, the layout its
 * subclasses look their views up in. The camera is a device, so CameraManager films a still
 * image (system property stub.scan.image); the frame is decoded with zxing core for real and
 * a barcode found is handed to handleDecode(Result, Bitmap) on the main thread. A frame without
 * a barcode is dropped and handleDecode is not called, as with a camera that sees no code.
 *
 * The scanner takes one frame when the screen resumes and one each time initScanner() is called
 * while it is shown; after a barcode is handed over it waits for initScanner() (or the next
 * resume) before it looks again.
 */
public class CaptureActivity extends MyActivity {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** True while the scanner may hand over a barcode. */
	private boolean armed = false;
	private boolean resumed = false;

	private final Runnable scanFrame = new Runnable() {
		@Override
		public void run() {
			scanFrame();
		}
	};

	@Override
	protected int getContainerView() {
		return R.layout.camera;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		CameraManager.init(getApplication());
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		CameraManager.get().openDriver();
		initScanner();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		armed = false;
		handler.removeCallbacks(scanFrame);
		CameraManager.get().closeDriver();
	}

	/** (Re)starts scanning: the next frame is taken and decoded once the main thread is free. */
	public void initScanner() {
		armed = true;
		if (resumed) {
			handler.removeCallbacks(scanFrame);
			handler.post(scanFrame);
		}
	}

	/**
	 * Called with each barcode found. Subclasses act on it; the scanner itself only stops until
	 * initScanner() is called again.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
	}

	private void scanFrame() {
		if (!armed || !resumed || isFinishing()) {
			return;
		}
		Bitmap frame = CameraManager.get().takeFrame();
		Result result = frame == null ? null : decode(frame);
		if (result != null) {
			armed = false;
			handleDecode(result, frame);
		}
	}

	/** The barcode in frame, or null when there is none. */
	static Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			// A second try with the global binarizer, which suits 1D barcodes on plain ground.
		}
		try {
			return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		}
	}
}
