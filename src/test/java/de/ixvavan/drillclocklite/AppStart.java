/*
 * start() resolves the launcher activity from the package manager, builds it through create, start
 * and resume, and hands its decor view first to the recursive text printer and then to the PNG
 * writer. A dialog that is still showing after setup goes through the same two steps. Output paths
 * are relative to the working directory.
 */
package de.ixvavan.drillclocklite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app inside Robolectric, its host here: launches the launcher activity that the
 * manifest names, prints the texts on screen (an open dialog's included) and writes PNGs of the
 * windows to target/. Not a test: run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if the package declares no launcher activity; with several, the first one
		// resolved is used.
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		String name = launchers.get(0).activityInfo.name;
		System.out.println("Started " + name);
		// Class.forName returns Class<?>, so the cast to an Activity subclass is unchecked.
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getTitle());
		printTexts(screen, "  ");
		save(screen, "target/start-screen.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be null when setup opened none, or dismissed, and then it is
		// skipped.
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			printTexts(dialogView, "  ");
			save(dialogView, "target/start-dialog.png");
		}
	}

	private static void printTexts(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree, whether it is
		// GONE or INVISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Every line of a multi-line text gets the indent: "a\nb" with indent "  " prints "
			// a" and then "  b". The indent does not grow with depth, because children get the
			// same string.
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void save(View view, String path) throws Exception {
		// The bitmap takes the laid-out view size; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + path);
	}
}
