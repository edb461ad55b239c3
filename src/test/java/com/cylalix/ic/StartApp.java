/*
 * Runs the launcher path twice and keeps what each run shows. The start page lasts two seconds,
 * and its image is served by the server. Each run resolves and builds the launcher activity, runs
 * the image download service it started, then builds whichever activity it started next. Each
 * screen reached is drawn into a 480x800 PNG, and its visible texts are printed alongside the file
 * path. The first run's download is still cached when the second run starts.
 */
package com.cylalix.ic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalix.ic.service.DownLoadImageService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: opens the app through its launcher entry as a new user would, twice, on
 * the stand-in server, and saves a picture of each screen reached under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// A 240x400 solid blue PNG serves as the start picture.
		Bitmap image = Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.rgb(30, 136, 229));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.putFile("/files/start.png", "image/png", png.toByteArray());
		server.setStartPage(true, 2, "/files/start.png");

		for (int run = 1; run <= 2; run++) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// Resolves the launcher intent so the run follows the manifest rather than a named
			// class.
			String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
			Activity logo = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
			// Runs the started download service synchronously before asking which activity the
			// logo screen opened next.
			Robolectric.buildIntentService(DownLoadImageService.class, shadowOf(logo).getNextStartedService()).handleIntent();
			Intent next = shadowOf(logo).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			idle();
			save(screen, new File("target/start-" + run + ".png"));
		}
	}

	private void save(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Measures and lays out the whole window at exactly 480x800 so drawing has a size without
		// a real display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(file.toPath(), png.toByteArray());
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(screen.getClass().getSimpleName() + ": " + file.getAbsolutePath() + texts);
	}

	private void collectTexts(View view, StringBuilder texts) {
		// Hidden or gone views and their children are skipped, so only texts that would show are
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
