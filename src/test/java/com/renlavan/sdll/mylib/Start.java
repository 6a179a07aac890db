/*
 * Runs the app once as the launcher would and prints the test server's address and every text on
 * the first screen. It also draws the whole window and saves it to target/start.png. It asserts
 * nothing; its waits only let the home screen fill in before the output is taken.
 */
package com.renlavan.sdll.mylib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the stub server, then MainActivity as the launcher starts it;
 * prints the texts the screen shows and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// The main action, the launcher category and the explicit component make this the intent a
		// launcher sends.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.renlavan.sdll.mylib", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Waits for the slider data, then 1.5 s more for the rest of the home screen; the wait's
		// result is ignored, so a slow load still gives output.
		idleUntil(() -> !AppUtility.getSliderMos().getSliderMos().isEmpty());
		idleFor(1500);
		System.out.println("Server: " + server.baseUrl());
		System.out.println("Screen texts:");
		for (String t : texts(main))
			System.out.println("  " + t);
		View root = main.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the window's decor view into a bitmap the size of the window.
		root.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG at quality 100; try-with-resources closes the file even when compress fails.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
