/*
 * Starts the app through Host and then reads its window's decor view twice. First a depth-first
 * walk prints the text views that have some part on screen. Then the view is drawn into a bitmap
 * sized to its laid-out width and height. NATIVE graphics mode is what makes that draw produce
 * real pixels for the PNG.
 */
package cn.teldario.snow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: runs snow from HomeActivity on the host (mvn -B test -Dtest=StartApp), prints the
 * texts on its screen and saves a screenshot as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.start();
		print(host.activity.getWindow().getDecorView());
		// getLatestAlertDialog gives null when no alert dialog has been built, so this line needs
		// Host.start to have raised one; otherwise it throws NullPointerException.
		System.out.println("licence alert showing: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
		View root = host.activity.getWindow().getDecorView();
		// The decor view must already be measured and laid out, since a width or height of 0 makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there, as
		// it does in a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// getGlobalVisibleRect is false for a view with no part on screen, so hidden or fully
		// clipped labels are not printed.
		if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect())) {
			System.out.println(((TextView) view).getText());
		}
		// Testing instanceof in the loop condition ends the loop at once for a leaf view, so one
		// loop serves both plain views and groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
