package com.renlavan.sdll.mylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.PersonalCenterFragment;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.areadb.DBManager;
import com.renlavan.stub.LibraryServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Base of the app's tests: starts the stub library server, points the app at it through the
 * preferences, and idles the main looper while AQuery's requests run on their threads.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	protected LibraryServer server;

	@Before
	public void startServer() throws Exception {
		// DBManager copies its areas database to the device's fixed data folder
		new File(DBManager.DB_PATH).mkdirs();
		// the app's store is static: each test starts logged out
		AppUtility.logout(RuntimeEnvironment.getApplication());
		server = LibraryServer.start();
		PrefUtility.put("pref.siteurl", server.baseUrl());
		PrefUtility.put("pref.configurl", server.baseUrl() + "/notice/config.json");
		PrefUtility.put("pref.ssourl", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("stub.scan.image");
		server.stop();
	}

	/** Idles the main looper until cond holds (AQuery answers on the main thread); false on time-out. */
	public static boolean idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Logs the reader in through ApiHelper, as LoginActivity does (LoginTest drives the screen). */
	public static void loginAs(Activity on, String card, String password) {
		ApiHelper api = new ApiHelper((handle, result, msg) -> {
		}, on, null);
		try {
			api.startLoginApi(card, password);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (!idleUntil(() -> AppUtility.user != null))
			throw new AssertionError("login of " + card + " failed");
	}

	/** Starts MainActivity as the launcher does. */
	public static MainActivity startMain() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Creates and shows the activity that from last started (Robolectric only records the intent). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Shows the personal centre tab and returns its fragment. */
	public static PersonalCenterFragment personal(MainActivity main) {
		main.findViewById(R.id.btn_menu_personal).performClick();
		idleFor(300);
		return (PersonalCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Shows the discovery tab, presses its tab button and returns the fragment that button shows. */
	public static Fragment discovery(MainActivity main, int button) {
		main.findViewById(R.id.btn_menu_discovery).performClick();
		idleFor(200);
		Fragment find = main.getSupportFragmentManager().findFragmentById(R.id.container);
		find.getView().findViewById(button).performClick();
		idleFor(200);
		return find.getChildFragmentManager().findFragmentById(R.id.find_container);
	}

	/** Hands the finished child's result back to parent, as the system does. */
	public static void returnTo(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Hands the finished activity's result back to the one that started it, which then resumes. */
	public static void returnResult(Activity from, Activity to, Intent started) {
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		ins.callActivityOnPause(to);
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		ins.callActivityOnResume(to);
		idleFor(200);
	}

	/** Points the scanner stand-in (stub.scan.image) at a PNG of the code: 3 pixels a module, on a wide white ground. */
	public static void cameraSees(String text, BarcodeFormat format) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(text, format, 0, 0);
		boolean oneRow = m.getHeight() == 1;
		int s = 3, pad = 60, rows = oneRow ? 80 : m.getHeight();
		Bitmap b = Bitmap.createBitmap(m.getWidth() * s + 2 * pad, rows * s + 2 * pad, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < rows; y++)
				if (m.get(x, oneRow ? 0 : y))
					for (int d = 0; d < s * s; d++)
						b.setPixel(pad + x * s + d % s, pad + y * s + d / s, Color.BLACK);
		File png = File.createTempFile("scan", ".png");
		png.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("stub.scan.image", png.getPath());
	}

	/** Idles for a while so that replies that change nothing visible have come in. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		idleUntil(() -> System.currentTimeMillis() >= end);
	}

	/** The texts of the visible TextViews (buttons included) under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
