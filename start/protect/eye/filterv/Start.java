/*
 * Collects the screen for each step by reading the private mViews list of
 * android.view.WindowManagerGlobal through reflection, so dialogs and other windows are captured
 * as well as the activity. show copies the list before looping, draws each window that has a size
 * into a bitmap and writes it out, then printTexts walks that window's view tree depth first.
 * Native graphics mode is needed for draw to produce real pixels.
 */
package protect.eye.filterv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (the README's start command): launches the app from the
 * launcher as on a fresh install, presses the guide's Next, and after each step writes every
 * window on screen as target/screen-STEP-N.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		show("guide");
		host.top().findViewById(R.id.guide_next).performClick();
		host.settle();
		show("panel");
	}

	@SuppressWarnings("unchecked")
	private static void show(String step) throws Exception {
		Class<?> globalType = Class.forName("android.view.WindowManagerGlobal");
		Object global = globalType.getMethod("getInstance").invoke(null);
		Field views = globalType.getDeclaredField("mViews");
		views.setAccessible(true);
		// A copy, so windows added or removed while drawing cannot disturb the loop.
		List<View> windows = new ArrayList<View>((List<View>) views.get(global));
		for (int i = 0; i < windows.size(); i++) {
			View root = windows.get(i);
			// A window not yet laid out has no size, and createBitmap rejects a width or height of
			// 0.
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				continue;
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// N is the window's position in mViews; the target directory must already exist, since
			// FileOutputStream does not create it.
			File file = new File("target/screen-" + step + "-" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== " + step + ": window " + i + " (" + root.getClass().getSimpleName() + ") -> " + file);
			printTexts(root);
		}
	}

	private static void printTexts(View view) {
		// Both INVISIBLE and GONE return here before the children, so a hidden subtree prints
		// nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
