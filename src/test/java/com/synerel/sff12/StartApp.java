package com.synerel.sff12;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the replacement server, launches the app, prints the
 * texts on its main screen and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TixdevActivity main = AppRun.start();
		View root = main.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		AppRun.texts(root, texts);
		System.out.println("Server: " + AppRun.server.baseUrl());
		System.out.println("Screen texts:");
		for (String t : texts)
			System.out.println("  " + t);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File f = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(f);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + f.getAbsolutePath());
	}
}
