/*
 * These tests cover how InfoHelper copies the manual PDF from a raw resource to external storage
 * and opens it. setUp makes AsyncTask work run inline on the calling thread, so a copy finishes
 * during the click, and tearDown restores the executor. Idling the main looper then runs whatever
 * the task posted back. The cases are a fresh copy, an existing file kept as it is, a read failing
 * partway, and no PDF viewer installed.
 */
package de.ixvavan.drillclockinfolite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import de.ixvavan.drillclocklite.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoHelperTest {

	private DrillClockInfoActivity activity;
	private File manual;

	@Before
	public void setUp() {
		// Runnable::run executes background work synchronously; reset() in tearDown keeps this
		// from leaking into other test classes.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(DrillClockInfoActivity.class);
		// The path under external storage where the copy is expected and which the view intent
		// must name.
		manual = new File(Environment.getExternalStorageDirectory(), "OMDDrillClock/manual.pdf");
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private Intent openManual() {
		activity.findViewById(R.id.drill_clock_manual_button).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void manualIsCopiedByteForByteAndOpenedAsPdf() throws IOException {
		Intent view = openManual();
		byte[] pdf = activity.getResources().openRawResource(R.raw.manual).readAllBytes();
		// Checking the PDF header first makes sure the byte comparison is not between two empty
		// arrays.
		assertEquals("%PDF-", new String(pdf, 0, 5, "ISO-8859-1"));
		assertArrayEquals(pdf, Files.readAllBytes(manual.toPath()));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(manual), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void existingCopyIsNotOverwritten() throws IOException {
		manual.getParentFile().mkdirs();
		// A three-byte file stands in for an earlier copy; it must survive unchanged and still be
		// the file opened.
		Files.write(manual.toPath(), new byte[] {1, 2, 3});
		Intent view = openManual();
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(manual.toPath()));
		assertEquals(Uri.fromFile(manual), view.getData());
	}

	@Test
	public void copyFailingPartwayLeavesNoManualAndReportsTheProblem() {
		// Wraps the activity so the helper reads the manual through a stream that gives 1500 '%'
		// bytes and then fails; the partly written file must be gone, a problem toast shown, and
		// no viewer started.
		Context failingRead = new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				Resources r = activity.getResources();
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new InputStream() {
							private int left = 1500;

							@Override
							public int read() throws IOException {
								// left-- is a post-decrement, so reads 1 to 1500 return '%' and
								// read 1501 throws.
								if (left-- <= 0) {
									throw new IOException("read error");
								}
								return '%';
							}
						};
					}
				};
			}
		};
		new InfoHelper(failingRead).startCopy();
		ShadowLooper.idleMainLooper();
		assertFalse(manual.exists());
		assertEquals(activity.getString(R.string.problem_using_manual), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutViewerTheAttentionDialogOffersPdfApps() {
		// checkActivities(true) makes startActivity throw for intents nothing resolves, so the PDF
		// intent finds no viewer; it is switched off before OK so the store intent can start.
		shadowOf(activity.getApplication()).checkActivities(true);
		openManual();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.drill_clock_attention_dialog_title), shadowOf(dialog).getTitle().toString());
		shadowOf(activity.getApplication()).checkActivities(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The store link searches for PDF apps.
		assertEquals("market://search?q=pdf&c=apps", store.getDataString());
	}
}
