/*
 * Lets the user choose a drill mode from a radio group and stores the choice as an integer code
 * under one key in the app's default shared preferences. onCreate runs init first, which reads the
 * stored code and checks the matching button, and then setListeners, which attaches the listener
 * that writes a new code whenever the checked button changes. The order matters: the saved button
 * is checked before any listener exists, so restoring the screen does not write anything back. The
 * surprise button is refused with a toast, and the standard mode is restored.
 */
package de.ixvavan.drillclocklite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class OptionsActivity extends Activity {

    private RadioGroup mOptionsGroup;
    private RadioButton mStandardButton;
    private RadioButton mShootAGoalButton;
    private RadioButton mMathematicsButton;
    private RadioButton mGymnasticsButton;
    private RadioButton mLightsOnButton;
    private RadioButton mMagneticFieldButton;
    private RadioButton mScanColorButton;
    private RadioButton mTicTacToeButton;
    private RadioButton mSurpriseButton;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    /**
     * Holds the code read in init; it is only used there to pick which button to check.
     */
    private int settedOption = 0;

    /**
     * The single preference key for the mode, used both when reading the code in init and when the
     * listener writes it.
     */
    private final String OPTION_MODUS = "OPTION_MODUS";
    private final int DEFAULT_OPTION = 0;
    /**
     * No constant has the value 1, so a stored 1 matches no branch in init and is reset to 0
     * there.
     */
    private final int SHOOT_OPTION = 2;
    private final int MATH_OPTION = 3;
    private final int GYM_OPTION = 4;
    private final int LIGHTS_OPTION = 5;
    private final int MAGNETIC_OPTION = 6;
    private final int SCAN_COLOR_OPTION = 7;
    private final int TIC_TAC_TOE_OPTION = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options_activity_layout);

        init();
        setListeners();
    }

    /**
     * Initializes the buttons and the group and checks the button of the saved option
     */
    private void init() {
        mOptionsGroup = (RadioGroup)findViewById(R.id.options_activity_group);

        mStandardButton = (RadioButton)findViewById(R.id.options_activity_default_button);
        mShootAGoalButton = (RadioButton)findViewById(R.id.options_activity_shoot_a_goal_button);
        mMathematicsButton = (RadioButton)findViewById(R.id.options_activity_mathematics_button);
        mGymnasticsButton = (RadioButton)findViewById(R.id.options_activity_gymnastics_button);
        mLightsOnButton = (RadioButton)findViewById(R.id.options_activity_lights_on_button);
        mMagneticFieldButton = (RadioButton)findViewById(R.id.options_activity_electricity_button);
        mScanColorButton = (RadioButton)findViewById(R.id.options_activity_scan_color_button);
        mTicTacToeButton = (RadioButton)findViewById(R.id.options_activity_tic_tac_toe_button);
        mSurpriseButton = (RadioButton)findViewById(R.id.options_activity_surprise_button);

        // One editor is created here and reused for every write, both in init and in the listener.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mPrefs.edit();

        // If the key has never been written, getInt returns DEFAULT_OPTION, so a first launch
        // shows the standard button checked.
        settedOption = mPrefs.getInt(OPTION_MODUS, DEFAULT_OPTION);

        if(settedOption==DEFAULT_OPTION){
            mStandardButton.setChecked(true);
        } else if(settedOption==SHOOT_OPTION){
            mShootAGoalButton.setChecked(true);
        } else if(settedOption==MATH_OPTION){
            mMathematicsButton.setChecked(true);
        } else if(settedOption==GYM_OPTION){
            mGymnasticsButton.setChecked(true);
        } else if(settedOption==LIGHTS_OPTION){
            mLightsOnButton.setChecked(true);
        } else if(settedOption==MAGNETIC_OPTION){
            mMagneticFieldButton.setChecked(true);
        } else if(settedOption==SCAN_COLOR_OPTION){
            mScanColorButton.setChecked(true);
        } else if(settedOption==TIC_TAC_TOE_OPTION){
            mTicTacToeButton.setChecked(true);
        } else {
            // Any stored code without a button, such as 1 or 9, falls through to here. The
            // standard button is checked and the stored value is overwritten with 0, so the next
            // read finds a known code.
            mStandardButton.setChecked(true);
            mEditor.putInt(OPTION_MODUS, DEFAULT_OPTION);
            mEditor.commit();
        }
    }

    /**
     * Sets up the listener of the options group.
     */
    private void setListeners() {
        //When another button gets checked, the option belonging to it is saved
        mOptionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The switch uses the group's current checked id. If no button is checked, the id
                // is -1, no case matches, and nothing is written.
                int buttonId = group.getCheckedRadioButtonId();

                switch (buttonId){
                    case R.id.options_activity_default_button:
                        // commit writes synchronously, so the new mode is already stored when the
                        // callback returns.
                        mEditor.putInt(OPTION_MODUS, DEFAULT_OPTION);
                        mEditor.commit();
                        break;
                    case R.id.options_activity_shoot_a_goal_button:
                        mEditor.putInt(OPTION_MODUS, SHOOT_OPTION);
                        mEditor.commit();
                        break;
                    case R.id.options_activity_mathematics_button:
                        mEditor.putInt(OPTION_MODUS, MATH_OPTION);
                        mEditor.commit();
                        break;
                    case R.id.options_activity_gymnastics_button:
                        mEditor.putInt(OPTION_MODUS, GYM_OPTION);
                        mEditor.commit();
                        break;
                    case R.id.options_activity_lights_on_button:
                        mEditor.putInt(OPTION_MODUS, LIGHTS_OPTION);
                        mEditor.commit();
                        break;
                    // The electricity button id maps to MAGNETIC_OPTION, code 6, which is the same
                    // button init checks for that code.
                    case R.id.options_activity_electricity_button:
                        mEditor.putInt(OPTION_MODUS, MAGNETIC_OPTION);
                        mEditor.commit();
                        break;
                    case R.id.options_activity_scan_color_button:
                        mEditor.putInt(OPTION_MODUS, SCAN_COLOR_OPTION);
                        mEditor.commit();
                        break;

                    case R.id.options_activity_tic_tac_toe_button:
                        mEditor.putInt(OPTION_MODUS, TIC_TAC_TOE_OPTION);
                        mEditor.commit();
                        break;
                    case R.id.options_activity_surprise_button:
                        // The surprise button has no code of its own. After the toast, the
                        // standard button is checked and 0 is written, so the stored mode and the
                        // visible selection both end on the standard mode rather than on surprise.
                        Toast.makeText(OptionsActivity.this, R.string.option_only_in_pro_version_warning, Toast.LENGTH_LONG).show();
                        mStandardButton.setChecked(true);
                        mEditor.putInt(OPTION_MODUS, DEFAULT_OPTION);
                        mEditor.commit();
                        break;
                }
            }
        });
    }
}
