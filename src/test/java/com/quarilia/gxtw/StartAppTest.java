package com.quarilia.gxtw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.gxtw.activity.news.TWAtyNews;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command (mvn -B test -Dtest=StartAppTest -Drobolectric.graphicsMode=NATIVE): the stand-in server
 * runs, the app starts from its launcher AtyGuide as on a first install and runs its start flow against the server to
 * its first main screen, whose texts are printed and, with native graphics, whose picture is saved as start-main.png
 * in the build directory (target/). In the normal test run (legacy graphics) it only checks and prints the texts.
 */
public class StartAppTest extends AppTestBase {

	@Test
	public void start() throws Exception {
		TWAtyNews main = startApp();
		advance(1000);
		View root = layout(main);
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		System.out.println("first main screen " + main.getClass().getSimpleName() + ": " + texts);
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			System.out.println("picture: " + shot(root, "start-main.png"));
		}
		assertTrue(texts.contains("资讯"));
	}

	/** The texts of the TextViews on the screen, in layout order. */
	static void texts(View v, List<String> into) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** The build directory (target/), where the build put the resource apk that Robolectric reads. */
	static File buildDir() throws Exception {
		Properties config = new Properties();
		try (InputStream in = StartAppTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}

	/** The screen's view tree, laid out at the display's size. */
	static View layout(Activity a) {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		return root;
	}

	/** Draws the laid out view tree and saves it as a PNG in the build directory. */
	static File shot(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(buildDir(), name);
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
