/*
 * Lets the user build a vibration pattern as alternating pause and vibration durations in
 * milliseconds, held as strings in patternValues. On start, the comma-separated pattern stored in
 * the default shared preferences is read into that list and drawn. The add dialog appends a
 * pause/vibrate pair and the minus button drops the last pair; each change is followed by
 * setPatterns, which redraws the chips. The play button turns the list into a long array for the
 * Vibrator, and the save button writes the list back under the same key.
 */
package de.ixvavan.drillclockalarmslite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import de.ixvavan.customguielementslite.FlowLayout;
import de.ixvavan.drillclocklite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * With this Activity you can create your own vibration Pattern
 */
public class CreateVibratePatternActivity extends Activity {

	private Button mAddButton, mMinusButton, mVibrateButton, mSaveButton;
	private FlowLayout mPatternViewContainer;
	private Vibrator mVibrator;
	/**
	 * Durations are kept as decimal strings in pause, vibrate, pause, vibrate order, so even
	 * indices are pauses and odd indices are vibrations; setPatterns and vibrate both rely on this
	 * layout.
	 */
	private ArrayList<String> patternValues = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Content View
		setContentView(R.layout.create_vibrate_pattern_activity_layout);
		init();
		setListeners();

	}

	/**
	 * initialize needed classes
	 */
	private void init() {
		mAddButton = (Button) findViewById(R.id.create_vibrate_pattern_add_button);
		mMinusButton = (Button) findViewById(R.id.create_vibrate_pattern_minus_button);
		mVibrateButton = (Button) findViewById(R.id.create_vibrate_pattern_play_button);
		mSaveButton = (Button) findViewById(R.id.create_vibrate_pattern_save_button);
		mPatternViewContainer = (FlowLayout) findViewById(R.id.create_vibrate_pattern_pattern_container);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Any exception thrown while reading the stored pattern is swallowed, so the screen still
		// opens, only without the stored pattern.
		try {
			readSavedPatterns();
		} catch (Exception e) {

		}

	}

	/**
	 * listeners for the buttons
	 */
	private void setListeners() {

		/**
		 * Add button listener, on click a dialog appears where you can select
		 * your pause and vibration time
		 */
		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(CreateVibratePatternActivity.this, "ADD BUTTON TEST", Toast.LENGTH_SHORT).show();
				// A new dialog is built on every click. The dismiss listener redraws the container
				// after any dismissal, because only the OK path changes patternValues.
				Dialog createPatternDialog = getCreatePatternDialog();
				// refreshes the content of the container on dismiss
				createPatternDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						setPatterns();

					}
				});
				createPatternDialog.show();
			}
		});

		/**
		 * Remove the last item, 2 times because we have a pause time and
		 * vibration time
		 */
		mMinusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard needs at least two entries, so a list with fewer than two is left as
				// it is. The redraw below runs in either case.
				if (patternValues.size() > 1) {
					patternValues.remove(patternValues.size() - 1);
					patternValues.remove(patternValues.size() - 1);

				}
				setPatterns();

			}
		});

		/**
		 * Let's vibrate our created pattern
		 */
		mVibrateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrate();
			}
		});

		/**
		 * Save your current pattern
		 */
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exceptions from saving are swallowed, and the saved toast then does not appear.
				try {
					savePattern();					
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * save the pattern on "Save - button" was pressed
	 */
	private void savePattern() {
		// Joins the list with commas, so ["200","300"] becomes "200,300". commit writes it before
		// returning, and readSavedPatterns splits the same key apart again.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("VIBRATE_PATTERN_LIST", TextUtils.join(",", patternValues));
		editor.commit();
		Toast.makeText(this, getString(R.string.saved_message), Toast.LENGTH_LONG).show();

	}

	/**
	 * read the saved patterns
	 */
	private void readSavedPatterns() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		patternValues.clear();

		// A null default marks that nothing has been saved yet, and only a stored value is copied
		// into patternValues and drawn.
		String vibratePatternString = prefs.getString("VIBRATE_PATTERN_LIST", null);
		List<String> transferList = Arrays.asList(TextUtils.split(vibratePatternString, ","));
		if (vibratePatternString != null) {
			for (int i = 0; i < transferList.size(); i++) {
				patternValues.add(transferList.get(i));
			}
			setPatterns();
		}
	}

	/**
	 * vibrate the stuff
	 */
	private void vibrate() {
		// Each string is parsed into the long array in list order. The Vibrator treats the first
		// value as a delay before it vibrates and then alternates off and on, which matches the
		// pause-first pairs. The index -1 plays the pattern once without repeating. For example,
		// ["200","300"] waits 200 ms and then vibrates 300 ms.
		int size = patternValues.size();
		long[] vibratePattern = new long[size];
		for (int i = 0; i < patternValues.size(); i++) {
			vibratePattern[i] = Long.parseLong(patternValues.get(i));
		}
		mVibrator.vibrate(vibratePattern, -1);
	}

	/**
	 * Refresh our View
	 */
	private void setPatterns() {
		// Rebuilds every chip from patternValues, so the container always mirrors the list. Even
		// indices (pauses) get the pressed shape and odd indices (vibrations) get the normal
		// shape.
		mPatternViewContainer.removeAllViews();
		for (int i = 0; i < patternValues.size(); i++) {
			TextView patternValueView = new TextView(this);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(10, 10);
			patternValueView.setGravity(Gravity.CENTER);
			if (i % 2 == 0) {
				patternValueView.setBackgroundResource(R.drawable.timer_item_shape_pressed);
			} else {
				patternValueView.setBackgroundResource(R.drawable.timer_item_shape);
			}
			float textSize = getResources().getDimension(R.dimen.create_pattern_activity_pattern_text_size);
			patternValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			patternValueView.setText(patternValues.get(i));
			// The size comes from a dimension resource in pixels. The height is fixed, while the
			// minimum width lets longer text widen the chip.
			int patternValueViewDimension = (int) getResources().getDimension(R.dimen.create_pattern_activity_pattern_size);
			patternValueView.setMinimumWidth(patternValueViewDimension);
			patternValueView.setHeight(patternValueViewDimension);
			patternValueView.setLayoutParams(params);
			mPatternViewContainer.addView(patternValueView);
		}

	}

	/**
	 * Here we create our dialog and return it
	 */
	private Dialog getCreatePatternDialog() {
		final Dialog createPatternDialog = new Dialog(this);
		createPatternDialog.setContentView(R.layout.create_vibrate_pattern_dialog_layout);
		final NumberPicker vibratePicker = (NumberPicker) createPatternDialog
				.findViewById(R.id.create_vibrate_pattern_dialog_vibrate_picker);
		// Six labels, from 0 to 500 in steps of 100, are shared by both pickers. The picker values
		// are the indices 0 to 5, and the OK handler multiplies them by 100 to get milliseconds.
		String[] values = new String[6];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.toString(i * 100);
		}

		vibratePicker.setMaxValue(values.length - 1);
		vibratePicker.setMinValue(0);
		// Without wrapping, scrolling stops at 0 and at 500 instead of cycling round.
		vibratePicker.setWrapSelectorWheel(false);
		vibratePicker.setDisplayedValues(values);

		final NumberPicker pausePicker = (NumberPicker) createPatternDialog
				.findViewById(R.id.create_vibrate_pattern_dialog_pause_picker);

		pausePicker.setMaxValue(values.length - 1);
		pausePicker.setMinValue(0);
		pausePicker.setWrapSelectorWheel(false);
		pausePicker.setDisplayedValues(values);

		final Button okButton = (Button) createPatternDialog.findViewById(R.id.create_vibrate_pattern_dialog_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the index to milliseconds, so index 3 gives 300. The pause is added
				// before the vibration so the pair keeps the off-then-on order that vibrate relies
				// on.
				int vibrate = vibratePicker.getValue() * 100;
				int pause = pausePicker.getValue() * 100;
				patternValues.add(Integer.toString(pause));
				patternValues.add(Integer.toString(vibrate));
				createPatternDialog.dismiss();

			}
		});

		Button cancelButton = (Button) createPatternDialog.findViewById(R.id.create_vibrate_pattern_dialog_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createPatternDialog.dismiss();

			}
		});

		return createPatternDialog;

	}

}
