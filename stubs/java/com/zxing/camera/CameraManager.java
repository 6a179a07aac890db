// Stand-in for the scanner's com.zxing.camera.CameraManager (own code, not the vendor's).
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the scanner's camera (the app's trimmed copy of the ZXing Barcode Scanner client,
 * whose source is lost). The camera is a device, so this one films a still image: the frame is
 * the picture file named by the system property stub.scan.image, read anew for each frame.
 * flashHandler() switches the torch on and off while the camera is open.
 */
public final class CameraManager {

	/** System property naming the picture file the camera sees. */
	public static final String IMAGE_SETTING = "stub.scan.image";

	private static CameraManager cameraManager;

	private boolean open = false;
	private boolean flashOn = false;

	private CameraManager() {
	}

	/** Makes the one camera manager; later calls keep it. */
	public static synchronized void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	/** The camera manager, null before init. */
	public static synchronized CameraManager get() {
		return cameraManager;
	}

	public synchronized void openDriver() {
		open = true;
	}

	/** Closing the camera also puts the torch out. */
	public synchronized void closeDriver() {
		open = false;
		flashOn = false;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	/** Switches the torch on when it is off and off when it is on. Nothing while closed. */
	public synchronized void flashHandler() {
		if (open) {
			flashOn = !flashOn;
		}
	}

	public synchronized boolean isFlashOn() {
		return flashOn;
	}

	/**
	 * One frame: the picture named by stub.scan.image, or null while the camera is closed, no
	 * picture is named, or the file is missing or no picture.
	 */
	public synchronized Bitmap takeFrame() {
		if (!open) {
			return null;
		}
		String path = System.getProperty(IMAGE_SETTING);
		if (path == null || path.trim().length() == 0) {
			return null;
		}
		File file = new File(path.trim());
		if (!file.isFile()) {
			return null;
		}
		// Read as bytes: decodeFile goes through file descriptors that a JVM may not open up.
		byte[] data;
		try {
			data = readAll(file);
		} catch (IOException e) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
