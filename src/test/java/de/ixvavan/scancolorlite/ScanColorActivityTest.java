/*
 * Robolectric tests for the colour-scan alarm screen. openFromAlarm stores mode 7, runs
 * AlarmReceiver, builds the started activity and pulls its alarm player out of private fields. It
 * then fires surfaceCreated by hand so CameraView opens the camera, and records the preview size
 * and which of Red, Green or Blue is asked. Tests feed synthetic NV21 frames through the shadow
 * camera's preview callback and press scan or other buttons. Frames are built pixel by pixel with
 * the BT.601 RGB-to-YUV formulas.
 */
package de.ixvavan.scancolorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.widget.TextView;

import de.ixvavan.drillclockalarmslite.AlarmReceiver;
import de.ixvavan.drillclockalarmslite.AlarmScreens;
import de.ixvavan.drillclocklite.R;

import java.util.Arrays;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanColorActivityTest {

	/**
	 * Red, green and blue, in the same order as the "Red", "Green", "Blue" list, so asked indexes
	 * both.
	 */
	private static final int[] PRIMARIES = {Color.rgb(230, 20, 20), Color.rgb(20, 230, 20), Color.rgb(20, 20, 230)};

	private ScanColorActivity activity;
	private CameraView cameraView;
	private Camera camera;
	private MediaPlayer player;
	private int width;
	private int height;
	private int asked;

	@Before
	public void openFromAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		// A camera with id 0 has to be registered before the view can open one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("OPTION_MODUS", 7).commit();
		new AlarmReceiver().onReceive(app, new Intent().putExtra("MESSAGE", "Scan!").putExtra("IS_ONE_TIME_ALARM", true));
		activity = Robolectric.buildActivity(ScanColorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The alarm player is reached by reflection through the activity's mPlay field and that
		// object's mAlarmPlayer field.
		player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPlay"), "mAlarmPlayer");
		assertTrue(player.isPlaying());

		cameraView = activity.findViewById(R.id.cameraView1);
		// No surface is created on its own here; calling surfaceCreated on every registered
		// callback starts the view's camera setup.
		for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(cameraView.getHolder());
		}
		// The preview size recorded here sets the size of every frame built by frame and put.
		camera = ReflectionHelpers.getField(cameraView, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		String text = ((TextView) activity.findViewById(R.id.scan_color_color_to_scan_view)).getText().toString();
		asked = Arrays.asList("Red", "Green", "Blue").indexOf(text);
		assertTrue(text, asked >= 0);
	}

	@Test
	public void surfaceOpensCameraPreviewingOnItselfAndItsEndReleasesIt() {
		assertTrue(shadowOf(camera).isPreviewing());
		// The preview is drawn on the camera view's own holder.
		assertSame(cameraView.getHolder(), shadowOf(camera).getPreviewDisplay());
		for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(cameraView.getHolder());
		}
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void askedColourAtCentreStopsSoundAndFinishes() throws Exception {
		// The repeater is taken before the scan, so assertCancelled checks the timer the screen
		// was using.
		Timer repeater = AlarmScreens.repeater(activity);
		// Only a small patch around the centre has the asked colour.
		shadowOf(camera).invokePreviewCallback(frame(PRIMARIES[(asked + 1) % 3], PRIMARIES[asked]));
		activity.findViewById(R.id.scan_color_start_scan).performClick();
		assertEquals(activity.getString(R.string.wright), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertFalse(player.isPlaying());
		assertTrue(shadowOf(camera).isReleased());
		AlarmScreens.assertCancelled(repeater);
	}

	@Test
	public void otherDullOrUnclearColourShowsWrongAndRingsOn() {
		// Another primary; the asked channel too dim (130); the asked channel bright but another only 80 below it.
		int[] others = {PRIMARIES[(asked + 1) % 3], withAsked(130, 20, 20), withAsked(230, 150, 20)};
		for (int colour : others) {
			// Background and centre are the same colour, so the whole frame shows the colour under
			// test.
			shadowOf(camera).invokePreviewCallback(frame(colour, colour));
			activity.findViewById(R.id.scan_color_start_scan).performClick();
			assertEquals(activity.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
			assertTrue(player.isPlaying());
		}
	}

	@Test
	public void flashlightButtonSwitchesTorchOnAndOff() {
		activity.findViewById(R.id.scan_color_start_flash_light_button).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		activity.findViewById(R.id.scan_color_start_flash_light_button).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void nv21FrameConvertsToItsColours() {
		int[] colours = {Color.rgb(230, 20, 20), Color.rgb(20, 230, 20), Color.rgb(20, 20, 230), Color.rgb(200, 150, 60)};
		// NV21 takes width*height luma bytes plus half as many interleaved chroma bytes; a 640x480
		// preview needs 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The colour index is (bottom half ? 2 : 0) + (right half ? 1 : 0), so top-left,
				// top-right, bottom-left and bottom-right get colours 0 to 3, matching the order
				// of points.
				put(frame, x, y, colours[(y < height / 2 ? 0 : 2) + (x < width / 2 ? 0 : 1)]);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Bitmap bitmap = cameraView.getColorBitmap();
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		// The four corners are compared per channel with a tolerance of 3, which allows for
		// rounding in the round trip through YUV.
		int[][] points = {{0, 0}, {width - 1, 0}, {0, height - 1}, {width - 1, height - 1}};
		for (int i = 0; i < 4; i++) {
			int expected = colours[i];
			int actual = bitmap.getPixel(points[i][0], points[i][1]);
			String where = "quadrant " + i + ": " + Integer.toHexString(actual);
			assertEquals(where, Color.red(expected), Color.red(actual), 3);
			assertEquals(where, Color.green(expected), Color.green(actual), 3);
			assertEquals(where, Color.blue(expected), Color.blue(actual), 3);
		}
	}

	@Test
	public void backWithEmergencyStopPausesPreviewForCodeDialogAndCancelResumes() {
		// Back stops the preview while the code dialog shows; cancelling it must resume the
		// preview, and the alarm must keep playing.
		activity.onBackPressed();
		assertFalse(shadowOf(camera).isPreviewing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(player.isPlaying());
	}

	/** A preview-size NV21 frame of one colour with a 16-pixel square of another at its centre. */
	private byte[] frame(int background, int centre) {
		// The centre patch covers offsets -7 to +7 from the centre in each direction.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean inCentre = Math.abs(x - width / 2) < 8 && Math.abs(y - height / 2) < 8;
				put(frame, x, y, inCentre ? centre : background);
			}
		}
		return frame;
	}

	/**
	 * Puts askedValue in the asked channel and the other two in cyclic order; with blue asked (2),
	 * withAsked(130, 20, 20) gives rgb(20, 20, 130).
	 */
	private int withAsked(int askedValue, int next, int last) {
		int[] c = new int[3];
		c[asked] = askedValue;
		c[(asked + 1) % 3] = next;
		c[(asked + 2) % 3] = last;
		return Color.rgb(c[0], c[1], c[2]);
	}

	/**
	 * Luma goes at y*width+x; each chroma pair, V then U as NV21 orders them, is shared by a 2x2
	 * block at width*height + (y/2)*width + (x & ~1). For width 4, pixel (3,1) writes luma to 7
	 * and chroma to 8 and 9. Each pixel in a block rewrites the pair, so the last one wins, which
	 * does not matter over areas of one colour. The byte casts keep the low eight bits of values
	 * above 127.
	 */
	private void put(byte[] frame, int x, int y, int c) {
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		frame[y * width + x] = (byte) Math.round(16 + 0.257f * r + 0.504f * g + 0.098f * b);
		int uv = width * height + (y / 2) * width + (x & ~1);
		frame[uv] = (byte) Math.round(128 + 0.439f * r - 0.368f * g - 0.071f * b);
		frame[uv + 1] = (byte) Math.round(128 - 0.148f * r - 0.291f * g + 0.439f * b);
	}
}
