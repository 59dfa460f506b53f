/*
 * Shows a tic-tac-toe board over the lock screen while an alarm sound plays, and the alarm only
 * stops once the user has won enough games against the CPU, or has entered the emergency code.
 * onCreate sets the window flags, then init reads the intent message and the preferences, starts
 * the sound and creates the speech engine. setListeners wires the nine cells and the next button,
 * and cpuAction places the CPU's opening X. Board state lives only in each button's text ("X" for
 * the CPU, "O" for the user, "" for empty) plus the fieldsReserved counter, and every checker
 * reads those texts. stopAlarm and stopAlarmOnFinish share the teardown of sound, repeating-alarm
 * rescheduling and speech.
 */
package de.ixvavan.tictactoelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixvavan.drillclockalarmslite.AlarmHelper;
import de.ixvavan.drillclockalarmslite.PlayAlarm;
import de.ixvavan.drillclockalarmslite.SnoozeActivity;
import de.ixvavan.drillclocklite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing OnInitListener lets the TextToSpeech engine created in init report readiness
 * through onInit, which is where all speech starts.
 */
public class TicTacToeActivity extends Activity implements TextToSpeech.OnInitListener {

    /**
     * Supplies the CPU's random cell index in the range 0 to 8 for both difficulty levels.
     */
    private Random mRandom = new Random();
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton8;
    private Button mButton9;
    /**
     * Indexes the cells row by row: 0,1,2 is the top row, 3,4,5 the middle row and 6,7,8 the
     * bottom row. Every win and block checker below hard-codes these indices, so the array order
     * must match the layout.
     */
    private Button[] mGameField;
    private Button mNextButton;
    /**
     * Counts marks placed in the current game, from 0 to 9. It is raised only when an X or O is
     * actually written, and resetGame sets it back to 0.
     */
    private int fieldsReserved = 0;
    /**
     * Number of user wins needed to stop the alarm, loaded in init as the stored preference plus
     * one.
     */
    private int winCount = 0;
    /**
     * User wins on this screen; resetGame leaves it alone, so it accumulates across games until it
     * reaches winCount.
     */
    private int wins = 0;
    private PlayAlarm mPlayAlarm;
    private SharedPreferences mPrefs;
    private TextView mPointsView;
    /**
     * Alarm text from the intent; it is spoken and handed on to the snooze screen.
     */
    private String message = "";
    private boolean isNastyRingtone = false;
    private boolean isSnooze = false;
    private boolean isOneTimeAlarm = true;
    private int currentUserButtonNumber = -1;
    private boolean isTricky = false;
    private Timer mSpeakOutRepeater;
    private TextToSpeech mTextToSpeech;
    /**
     * Written by the speech-completion callback and by the timer task, and read by the timer task,
     * so volatile makes each write visible across those threads.
     */
    private volatile boolean speechFinished = false;
    private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
    private boolean voiceEnabled = false;
    private boolean voiceRepeat = false;
    private boolean dateAndMessage = false;
    /**
     * Boxed Boolean that onBackPressed unboxes; init fills it from a preference whose default is
     * true.
     */
    private Boolean isEmergencyStopEnabled = false;
    /**
     * Compared as a plain string with the dialog input, so an entry of "00" does not match a
     * stored "0".
     */
    private String emergencyStopPassword = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*
        * Show the game over the lock screen,
        * turn the screen on and keep it on.
        * */
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tic_tac_toe_activity_layout);

        // init must run before setListeners, because the listeners index mGameField and register
        // on mTextToSpeech, both of which init creates.
        init();
        setListeners();

        // The CPU opens every game: here for the first game, and in the next button handler after
        // each reset.
        cpuAction();

    }
    /**
     * Runs once per onCreate. It binds the views, loads every setting, creates the speech engine
     * (which answers later through onInit) and starts the sound, so the alarm is already audible
     * before the first move.
     */
    private void init() {
        Intent intent = getIntent();

        if (intent != null) {
            // A missing message falls back to a localized placeholder, and that placeholder is
            // then what gets spoken and passed on to snooze.
            message = intent.getExtras().getString("ALARM_MESSAGE");
            if (message == null)
                message = getString(R.string.message_not_available);
        } else {
            message = getString(R.string.message_not_available);
        }

        /*
        * We have to check if it is an one time alarm
        * to set it for next day if no.
        * */
        isOneTimeAlarm = intent.getBooleanExtra("IS_ONE_TIME_ALARM", true);

        /*
        * Initialize UI references.
        * */
        mButton1 = (Button) findViewById(R.id.tic_tac_toe_button_1);
        mButton2 = (Button) findViewById(R.id.tic_tac_toe_button_2);
        mButton3 = (Button) findViewById(R.id.tic_tac_toe_button_3);
        mButton4 = (Button) findViewById(R.id.tic_tac_toe_button_4);
        mButton5 = (Button) findViewById(R.id.tic_tac_toe_button_5);
        mButton6 = (Button) findViewById(R.id.tic_tac_toe_button_6);
        mButton7 = (Button) findViewById(R.id.tic_tac_toe_button_7);
        mButton8 = (Button) findViewById(R.id.tic_tac_toe_button_8);
        mButton9 = (Button) findViewById(R.id.tic_tac_toe_button_9);
        // This array order fixes the indices used by every checker; each button reference is kept
        // only through it.
        mGameField = new Button[]{mButton1, mButton2, mButton3, mButton4, mButton5, mButton6, mButton7, mButton8, mButton9};
        mNextButton = (Button) findViewById(R.id.tic_tac_toe_go_forward);
        mPointsView = (TextView) findViewById(R.id.tic_tac_toe_points_view);

        /*
        * Initialize Preferences manager
        * to get settings for the alarm.
        * */
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        /*
        * Get the Emergency stop settings.
        * */
        isEmergencyStopEnabled = mPrefs.getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", true);
        // The default "0" applies when no password has been saved.
        emergencyStopPassword = mPrefs.getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", "0");

        /*
        * get the Speech settings.
        * */
        voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
        voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
        dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);

        /*
        * Prepare speech synthesis.
        * */
        mSpeakOutRepeater = new Timer();
        // The constructor binds to the engine asynchronously. Speech is not requested here; it
        // begins in onInit once the engine reports a status.
        mTextToSpeech = new TextToSpeech(this, this);

        // Example: a stored value of 1 gives winCount 2, so the user must win two games; with no
        // stored value the default 1 also yields 2.
        winCount = mPrefs.getInt("SET_TIC_TAC_TOE_WIN_COUNT", 1) + 1;
        // Shows the starting score before any game, e.g. "2/0".
        setWinsToView();

        /*
        * Prepare Alarm sounds.
        * */
        mPlayAlarm = new PlayAlarm(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
        // Chooses the CPU strategy used in cpuAction: complete, then block, then random, instead
        // of random only.
        isTricky = mPrefs.getBoolean("DRILL_CLOCK_TIC_TAC_TOE_LEVEL", false);
        // Decides whether stopAlarm opens the snooze screen after the alarm ends.
        isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
        // The same flag is branched on again in both stop methods, so the stop call always matches
        // the sound source that was started here.
        if (isNastyRingtone) {
            mPlayAlarm.startRandomGeneratedSound();
        } else {
            mPlayAlarm.startAlarmSound();
        }
    }
    /**
     * Reached after the final user win and after a correct emergency code, each time followed by
     * finish().
     */
    private void stopAlarm() {
        if (isNastyRingtone) {
            mPlayAlarm.stopGeneratedSound();
        } else {
            mPlayAlarm.stopAlarmSound();
        }

        /*
        * After alarm has stopped,
        * we have to check for repeated alarms.
        * */
        if (!isOneTimeAlarm) {
            /*
            * We set repeated alarms for the next time.
            * */
            AlarmHelper helper = new AlarmHelper(this);
            helper.setAllDayAlarms();
        }

        if (isSnooze) {
            // The snooze screen receives the same message, placeholder included.
            Intent snoozeIntent = new Intent(this, SnoozeActivity.class);
            snoozeIntent.putExtra("ALARM_MESSAGE", message);
            startActivity(snoozeIntent);
        }

        // Speech is shut down after snooze has been started, so the timer and engine stop in every
        // stopAlarm path.
        shutDownTextToSpeech();
    }
    /**
     * Same shutdown as stopAlarm, but it never opens the snooze screen. It runs from onPause and
     * from onStop once the activity is finishing, and from onStop when it is rebuilt for a
     * configuration change. After a win or a correct emergency code, the sound stop, the
     * rescheduling and the speech shutdown therefore run again, and those calls must accept being
     * repeated.
     */
    private void stopAlarmOnFinish() {
        if (isNastyRingtone) {
            mPlayAlarm.stopGeneratedSound();
        } else {
            mPlayAlarm.stopAlarmSound();
        }

        /*
        * After alarm has stopped,
        * we have to check for repeated alarms.
        * */
        if (!isOneTimeAlarm) {
            /*
            * We set repeated alarms for the next time.
            * */
            AlarmHelper helper = new AlarmHelper(this);
            helper.setAllDayAlarms();
        }
        shutDownTextToSpeech();
    }
    /**
     * Each cell listener captures its own index in a final local, so a click always refers to the
     * button it was set on.
     */
    private void setListeners() {
        for (int i = 0; i < mGameField.length; i++) {

            /*
            * The index points directly to the button
            * to make things easier.
            * The winner coordinates are also ordered by the index value.
            * */
            final int buttonNumber = i;
            mGameField[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A full board ignores further clicks until the next button resets the
                    // counter.
                    if (fieldsReserved < 9) {
                        // Marks the cell only if it is still empty; the button is also disabled,
                        // so it cannot be taken twice.
                        if (!mGameField[buttonNumber].getText().toString().equals("O") && !mGameField[buttonNumber].getText().toString().equals("X")) {
                            mGameField[buttonNumber].setText("O");
                            mGameField[buttonNumber].setEnabled(false);
                            currentUserButtonNumber = buttonNumber;
                            fieldsReserved++;
                        }

                        // The board is evaluated right after the user's mark. Only "none" lets the
                        // CPU reply, so a finished game gets no further CPU move.
                        String winner = checkWin();
                        if (winner.equals("none")) {
                            cpuAction();
                        } else if (winner.equals("X")) {
                            Toast.makeText(TicTacToeActivity.this, R.string.tic_tac_toe_cpu_is_winner_message, Toast.LENGTH_SHORT).show();
                            disableAllButtons();
                        } else if (winner.equals("O")) {
                            Toast.makeText(TicTacToeActivity.this, R.string.tic_tac_toe_player_is_winner_message, Toast.LENGTH_SHORT).show();
                            // The win is counted and shown before the board is frozen; the user
                            // presses next to start another game.
                            wins++;
                            setWinsToView();
                            disableAllButtons();

                            // Example with winCount 2: the first win gives wins 1, which is below
                            // 2, so play continues; the second win gives 2 and stops the alarm.
                            if (wins >= winCount) {
                                stopAlarm();
                                // After finish(), onPause and onStop see isFinishing and run
                                // stopAlarmOnFinish as well.
                                finish();
                            }
                        }
                    }
                }
            });

            // Each loop pass sets this same handler, and each replaces the previous one with
            // identical behavior: clear the board, then let the CPU open.
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    resetGame();
                    cpuAction();
                }
            });
        }

        /*
        * Listen to the end of speech
        * to speak out again the time and message
        * depending on the settings.
        * */
        mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                // Only utterances that carry an id trigger this callback, which is why speakOut
                // attaches one. The flag lets the repeat timer speak again only after the previous
                // utterance has ended.
                speechFinished = true;
            }
        });
    }
    /**
     * Formats the current moment with mCompleteDate's fixed pattern in the default locale.
     */
    private String getDateInString() {
        Date date = new Date();
        /*
        * date.setTime(); is not needed, because we take "now" for the alarm.
        * The user can not travel on the time-axis with the app :-)
        * */
        return mCompleteDate.format(date);
    }
    /**
     * Runs the task at once and then every 1000 ms on the Timer's thread. A tick speaks only when
     * the previous utterance has finished, and it clears the flag first. For example, an utterance
     * lasting 3.4 s is followed by the next one at the first tick after it completes, about 4 s
     * after it started.
     */
    private void startRepeatSpeech() {
        if (mSpeakOutRepeater != null) {
            mSpeakOutRepeater.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clearing the flag before speaking makes the following ticks wait for this
                    // utterance's completion callback.
                    if (speechFinished) {
                        speechFinished = false;
                        if (dateAndMessage) {
                            speakOut(getDateInString() + "." + message);
                        } else {
                            speakOut(message);
                        }
                    }
                }
            }, 0, 1000);
        }
    }
    /**
     * The timer is cancelled and nulled first, so no tick can speak into a shut-down engine; the
     * null also makes later calls skip the timer.
     */
    private void shutDownTextToSpeech() {
        if (mSpeakOutRepeater != null) {
            mSpeakOutRepeater.cancel();
            mSpeakOutRepeater = null;
        }
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
    }
    /**
     * QUEUE_FLUSH drops whatever is still queued or playing, so each call replaces earlier speech
     * instead of stacking behind it.
     */
    private void speakOut(String text) {

        /*
         * As we want to get at least informed when an speech is finished
         * We have to give an identify for it once.
         * We have no important not unique identify here.
         */
        HashMap<String, String> params = new HashMap<String, String>();
        // One fixed id serves every utterance, since the completion listener never reads the id.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");

        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }
    /**
     * Freezes a finished game; the marks remain visible until resetGame clears them.
     */
    private void disableAllButtons() {
        for (int i = 0; i < mGameField.length; i++) {
            mGameField[i].setEnabled(false);
        }
    }
    /**
     * Clears only the board; wins and winCount carry over to the next game.
     */
    private void resetGame() {
        for (int i = 0; i < mGameField.length; i++) {
            mGameField[i].setEnabled(true);
            mGameField[i].setText("");
            fieldsReserved = 0;
        }
    }
    /**
     * Writes the required count first and the wins second, e.g. "2/1" after one win of two.
     */
    private void setWinsToView() {
        mPointsView.setText(winCount + "/" + wins);
    }
    /**
     * Picks a cell, writes X if it is empty and evaluates the board. An occupied pick retries
     * through recursion with a fresh choice. In tricky mode the order is: a cell that completes an
     * X line, then a cell that blocks an O line, then a random cell.
     */
    private void cpuAction() {

        int buttonNumber;

        if (isTricky) {
            // Returns the index of an empty cell that completes two X marks in a line, or -1 when
            // there is none.
            buttonNumber = checkCPUWinField();

            if (buttonNumber == -1) {
                buttonNumber = checkAvoidPlayerWinField();
            }

            if (buttonNumber == -1) {
                // The random fallback can land on an occupied cell; the retry branch below handles
                // that case.
                buttonNumber = mRandom.nextInt(mGameField.length);
            }
        } else {
            buttonNumber = mRandom.nextInt(mGameField.length);
        }


        // Example in tricky mode: with X at 0 and 1 and cell 2 empty, checkCPUWinField returns 2
        // and the CPU completes the top row.
        String buttonText = mGameField[buttonNumber].getText().toString();
        if (!buttonText.equals("O") && !buttonText.equals("X")) {
            mGameField[buttonNumber].setText("X");
            mGameField[buttonNumber].setEnabled(false);
            fieldsReserved++;

            String winner = checkWin();
            if (winner.equals("none")) {
                // No line and nine marks means a draw: a toast is shown and the board stays as it
                // is until the next button is pressed.
                if (fieldsReserved >= 9) {
                    Toast.makeText(TicTacToeActivity.this, R.string.tic_tac_toe_nobody_has_won, Toast.LENGTH_SHORT).show();
                }
            } else if (winner.equals("X")) {
                // A CPU win leaves wins unchanged, so it does not count toward stopping the alarm.
                Toast.makeText(TicTacToeActivity.this, R.string.tic_tac_toe_cpu_is_winner_message, Toast.LENGTH_SHORT).show();
                disableAllButtons();
                setWinsToView();
            } else if (winner.equals("O")) {
                disableAllButtons();
                setWinsToView();
            }
        } else {
            /*
             * If the field already set,
             * get a new one, if still
             * some fields left.
             */
            if (fieldsReserved < 9) {
                // Each retry draws again. The tricky helpers return only empty cells, so retries
                // come only from the random picks.
                cpuAction();
            } else {
                // Reached when the picked cell is taken and all nine are filled.
                Toast.makeText(this, R.string.tic_tac_toe_nobody_has_won, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Set some fast methods at the end,
     * because they are not central for the view.
     */
    private String checkHorizontalWin() {
        // Checks the rows top to bottom and returns the first complete one. Requiring "X" or "O"
        // keeps three empty cells, which are equal to each other, from counting as a win.
        String winner = "none";

        /*
        * Check horizontal.
        * */
        boolean rowOneWin = false;
        boolean rowTwoWin = false;

        String one = mGameField[0].getText().toString();
        String two = mGameField[1].getText().toString();
        String three = mGameField[2].getText().toString();
        String four = mGameField[3].getText().toString();
        String five = mGameField[4].getText().toString();
        String six = mGameField[5].getText().toString();
        String seven = mGameField[6].getText().toString();
        String eight = mGameField[7].getText().toString();
        String nine = mGameField[8].getText().toString();

        // Top row is cells 0,1,2; the next checks use 3,4,5 and 6,7,8.
        if (one.equals(two) && one.equals(three) && (one.equals("X") || one.equals("O"))) {
            rowOneWin = true;
            winner = one;
        }

        if (!rowOneWin) {
            if (four.equals(five) && four.equals(six) && (four.equals("X") || four.equals("O"))) {
                rowTwoWin = true;
                winner = four;
            }

            if (!rowOneWin && !rowTwoWin) {
                if (seven.equals(eight) && seven.equals(nine) && (seven.equals("X") || seven.equals("O"))) {
                    winner = seven;
                }
            }
        }

        return winner;
    }

    /**
     * Same scheme for the columns 0-3-6, 1-4-7 and 2-5-8, checked left to right; the first
     * complete one decides.
     */
    private String checkVerticalWin() {
        String winner = "none";

        /*
        * Check vertical.
        * */
        boolean colOneWin = false;
        boolean colTwoWin = false;

        String one = mGameField[0].getText().toString();
        String two = mGameField[1].getText().toString();
        String three = mGameField[2].getText().toString();
        String four = mGameField[3].getText().toString();
        String five = mGameField[4].getText().toString();
        String six = mGameField[5].getText().toString();
        String seven = mGameField[6].getText().toString();
        String eight = mGameField[7].getText().toString();
        String nine = mGameField[8].getText().toString();

        if (one.equals(four) && one.equals(seven) && (one.equals("X") || one.equals("O"))) {
            colOneWin = true;
            winner = one;
        }

        if (!colOneWin) {
            if (two.equals(five) && two.equals(eight) && (two.equals("X") || two.equals("O"))) {
                colTwoWin = true;
                winner = two;
            }

            if (!colOneWin && !colTwoWin) {
                if (three.equals(six) && three.equals(nine) && (three.equals("X") || three.equals("O"))) {
                    winner = three;
                }
            }
        }

        return winner;
    }

    /**
     * Checks the main diagonal 0-4-8 first, then the anti-diagonal 2-4-6, both sharing the centre
     * cell 4.
     */
    private String checkDiagonalWin() {
        String winner = "none";

        /*
        * Check diagonal.
        * */
        boolean diagonalOneWin = false;

        String one = mGameField[0].getText().toString();
        String three = mGameField[2].getText().toString();
        String five = mGameField[4].getText().toString();
        String seven = mGameField[6].getText().toString();
        String nine = mGameField[8].getText().toString();


        if (one.equals(five) && one.equals(nine) && (one.equals("X") || one.equals("O"))) {
            diagonalOneWin = true;
            winner = one;
        }

        if (!diagonalOneWin) {
            if (three.equals(five) && three.equals(seven) && (three.equals("X") || three.equals("O"))) {
                winner = three;
            }
        }

        return winner;
    }

    /**
     * Returns "X", "O" or "none". Rows are checked first, then columns, then diagonals, and the
     * first hit decides, so a board with several lines reports the one found earliest in that
     * order.
     */
    private String checkWin() {
        String winner;

        /*
        * First check horizontal.
        * */
        String winnerHorizontal = checkHorizontalWin();
        if (winnerHorizontal.equals("none")) {
            /*
            * Check vertical.
            * */
            String winnerVertical = checkVerticalWin();
            if (winnerVertical.equals("none")) {
                /*
                * Check diagonal.
                * */
                String winnerDiagonal = checkDiagonalWin();
                if (winnerDiagonal.equals("none")) {
                    winner = "none";
                } else {
                    winner = winnerDiagonal;
                }

            } else {
                winner = winnerVertical;
            }
        } else {
            winner = winnerHorizontal;
        }

        return winner;
    }

    /*
    * It is important for the CPU, to know where to fill out
    * if a win through the user can occur. So it must be check if
    * two fields in one direction are filled out from the player.
    * Then it can fill out the third place to avoid it.
    * */

    /*
    * First check the one, that the CPU fills out
    * if the user can win.
    * */
    private int checkHorizontalComingWin() {
        // Looks at each row in turn for two O marks with the third cell empty. A later row
        // overwrites an earlier result, so with O at 0,1 and 3,4, and cells 2 and 5 both empty,
        // the method returns 5.
        int fieldToFill = -1;

        String one = mGameField[0].getText().toString();
        String two = mGameField[1].getText().toString();
        String three = mGameField[2].getText().toString();
        String four = mGameField[3].getText().toString();
        String five = mGameField[4].getText().toString();
        String six = mGameField[5].getText().toString();
        String seven = mGameField[6].getText().toString();
        String eight = mGameField[7].getText().toString();
        String nine = mGameField[8].getText().toString();

        // If the third cell already holds an X, this row yields no block and the result stays as
        // it was.
        if (one.equals("O") && two.equals("O")) {
            if (three.equals("")) {
                fieldToFill = 2;
            }
        } else if (two.equals("O") && three.equals("O")) {
            if (one.equals("")) {
                fieldToFill = 0;
            }
        } else if (one.equals("O") && three.equals("O")) {
            if (two.equals("")) {
                fieldToFill = 1;
            }
        }

        if (four.equals("O") && five.equals("O")) {
            if (six.equals("")) {
                fieldToFill = 5;
            }
        } else if (five.equals("O") && six.equals("O")) {
            if (four.equals("")) {
                fieldToFill = 3;
            }
        } else if (four.equals("O") && six.equals("O")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        if (seven.equals("O") && eight.equals("O")) {
            if (nine.equals("")) {
                fieldToFill = 8;
            }
        } else if (eight.equals("O") && nine.equals("O")) {
            if (seven.equals("")) {
                fieldToFill = 6;
            }
        } else if (seven.equals("O") && nine.equals("O")) {
            if (eight.equals("")) {
                fieldToFill = 7;
            }
        }

        return fieldToFill;
    }

    private int checkVerticalComingWin() {
        // Column version of the block search. As with rows, a later column overwrites an earlier
        // one, so column 2-5-8 takes precedence over columns 0-3-6 and 1-4-7.
        int fieldToFill = -1;

        String one = mGameField[0].getText().toString();
        String two = mGameField[1].getText().toString();
        String three = mGameField[2].getText().toString();
        String four = mGameField[3].getText().toString();
        String five = mGameField[4].getText().toString();
        String six = mGameField[5].getText().toString();
        String seven = mGameField[6].getText().toString();
        String eight = mGameField[7].getText().toString();
        String nine = mGameField[8].getText().toString();

        if (one.equals("O") && four.equals("O")) {
            if (seven.equals("")) {
                fieldToFill = 6;
            }
        } else if (four.equals("O") && seven.equals("O")) {
            if (one.equals("")) {
                fieldToFill = 0;
            }
        } else if (one.equals("O") && seven.equals("O")) {
            if (four.equals("")) {
                fieldToFill = 3;
            }
        }

        if (two.equals("O") && five.equals("O")) {
            if (eight.equals("")) {
                fieldToFill = 7;
            }
        } else if (five.equals("O") && eight.equals("O")) {
            if (two.equals("")) {
                fieldToFill = 1;
            }
        } else if (two.equals("O") && eight.equals("O")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        if (three.equals("O") && six.equals("O")) {
            if (nine.equals("")) {
                fieldToFill = 8;
            }
        } else if (six.equals("O") && nine.equals("O")) {
            if (three.equals("")) {
                fieldToFill = 2;
            }
        } else if (three.equals("O") && nine.equals("O")) {
            if (six.equals("")) {
                fieldToFill = 5;
            }
        }

        return fieldToFill;
    }

    private int checkDiagonalComingWin() {
        // Checks the main diagonal, then the anti-diagonal, which overwrites it. Both diagonals
        // can point at the centre cell 4, e.g. O at 0 and 8, or O at 2 and 6.
        int fieldToFill = -1;

        String one = mGameField[0].getText().toString();
        String three = mGameField[2].getText().toString();
        String five = mGameField[4].getText().toString();
        String seven = mGameField[6].getText().toString();
        String nine = mGameField[8].getText().toString();

        if (one.equals("O") && five.equals("O")) {
            if (nine.equals("")) {
                fieldToFill = 8;
            }
        } else if (five.equals("O") && nine.equals("O")) {
            if (one.equals("")) {
                fieldToFill = 0;
            }
        } else if (one.equals("O") && nine.equals("O")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        if (three.equals("O") && five.equals("O")) {
            if (seven.equals("")) {
                fieldToFill = 6;
            }
        } else if (five.equals("O") && seven.equals("O")) {
            if (three.equals("")) {
                fieldToFill = 2;
            }
        } else if (three.equals("O") && seven.equals("O")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        return fieldToFill;
    }

    /*
    * Method to check all of the avoid player win methods for one return value.
    * */
    private int checkAvoidPlayerWinField() {
        // Prefers a row block, then a column block, then a diagonal block, and moves to the next
        // kind only when the previous one returns -1.
        int field = checkHorizontalComingWin();

        if (field == -1) {
            field = checkVerticalComingWin();

            if (field == -1) {
                field = checkDiagonalComingWin();
            }
        }

        return field;
    }

    /*
    * We need at this point methods to realize,
    * if a CPU win could occur and
    * give the field to fill out to return.
    * */

    /*
    * First check horizontal CPU win.
    * */
    private int checkHorizontalComingCPUWin() {
        // Mirrors the O block search with X marks, so that the CPU finds its own winning cell; a
        // later row overwrites an earlier one here too.
        int fieldToFill = -1;

        String one = mGameField[0].getText().toString();
        String two = mGameField[1].getText().toString();
        String three = mGameField[2].getText().toString();
        String four = mGameField[3].getText().toString();
        String five = mGameField[4].getText().toString();
        String six = mGameField[5].getText().toString();
        String seven = mGameField[6].getText().toString();
        String eight = mGameField[7].getText().toString();
        String nine = mGameField[8].getText().toString();

        if (one.equals("X") && two.equals("X")) {
            if (three.equals("")) {
                fieldToFill = 2;
            }
        } else if (two.equals("X") && three.equals("X")) {
            if (one.equals("")) {
                fieldToFill = 0;
            }
        } else if (one.equals("X") && three.equals("X")) {
            if (two.equals("")) {
                fieldToFill = 1;
            }
        }

        if (four.equals("X") && five.equals("X")) {
            if (six.equals("")) {
                fieldToFill = 5;
            }
        } else if (five.equals("X") && six.equals("X")) {
            if (four.equals("")) {
                fieldToFill = 3;
            }
        } else if (four.equals("X") && six.equals("X")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        if (seven.equals("X") && eight.equals("X")) {
            if (nine.equals("")) {
                fieldToFill = 8;
            }
        } else if (eight.equals("X") && nine.equals("X")) {
            if (seven.equals("")) {
                fieldToFill = 6;
            }
        } else if (seven.equals("X") && nine.equals("X")) {
            if (eight.equals("")) {
                fieldToFill = 7;
            }
        }

        return fieldToFill;
    }

    private int checkVerticalComingCPUWin() {
        // Column version of the CPU win search, with the same last-column-wins overwrite.
        int fieldToFill = -1;

        String one = mGameField[0].getText().toString();
        String two = mGameField[1].getText().toString();
        String three = mGameField[2].getText().toString();
        String four = mGameField[3].getText().toString();
        String five = mGameField[4].getText().toString();
        String six = mGameField[5].getText().toString();
        String seven = mGameField[6].getText().toString();
        String eight = mGameField[7].getText().toString();
        String nine = mGameField[8].getText().toString();

        if (one.equals("X") && four.equals("X")) {
            if (seven.equals("")) {
                fieldToFill = 6;
            }
        } else if (four.equals("X") && seven.equals("X")) {
            if (one.equals("")) {
                fieldToFill = 0;
            }
        } else if (one.equals("X") && seven.equals("X")) {
            if (four.equals("")) {
                fieldToFill = 3;
            }
        }

        if (two.equals("X") && five.equals("X")) {
            if (eight.equals("")) {
                fieldToFill = 7;
            }
        } else if (five.equals("X") && eight.equals("X")) {
            if (two.equals("")) {
                fieldToFill = 1;
            }
        } else if (two.equals("X") && eight.equals("X")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        if (three.equals("X") && six.equals("X")) {
            if (nine.equals("")) {
                fieldToFill = 8;
            }
        } else if (six.equals("X") && nine.equals("X")) {
            if (three.equals("")) {
                fieldToFill = 2;
            }
        } else if (three.equals("X") && nine.equals("X")) {
            if (six.equals("")) {
                fieldToFill = 5;
            }
        }

        return fieldToFill;
    }

    private int checkDiagonalComingCPUWin() {
        // Diagonal version of the CPU win search; the anti-diagonal result overwrites the main
        // diagonal.
        int fieldToFill = -1;

        String one = mGameField[0].getText().toString();
        String three = mGameField[2].getText().toString();
        String five = mGameField[4].getText().toString();
        String seven = mGameField[6].getText().toString();
        String nine = mGameField[8].getText().toString();

        if (one.equals("X") && five.equals("X")) {
            if (nine.equals("")) {
                fieldToFill = 8;
            }
        } else if (five.equals("X") && nine.equals("X")) {
            if (one.equals("")) {
                fieldToFill = 0;
            }
        } else if (one.equals("X") && nine.equals("X")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        if (three.equals("X") && five.equals("X")) {
            if (seven.equals("")) {
                fieldToFill = 6;
            }
        } else if (five.equals("X") && seven.equals("X")) {
            if (three.equals("")) {
                fieldToFill = 2;
            }
        } else if (three.equals("X") && seven.equals("X")) {
            if (five.equals("")) {
                fieldToFill = 4;
            }
        }

        return fieldToFill;
    }

    /*
    * Method to check the three diagonal,horizontal and vertical direction
    * for a CPU win opportunity.
    * */
    private int checkCPUWinField() {
        // A row win is preferred, then a column win, then a diagonal win. cpuAction calls this
        // before the block search, so the CPU takes its own win over blocking the user.
        int field = checkHorizontalComingCPUWin();

        if (field == -1) {
            field = checkVerticalComingCPUWin();

            if (field == -1) {
                field = checkDiagonalComingCPUWin();
            }
        }

        return field;
    }

    /*
    * The methods to create the emergency stop dialog.
    * */
    private Dialog getEmergencyStopDialog() {
        // Builds a new dialog and input field on each back press, so no entered text carries over
        // between attempts.
        AlertDialog.Builder emergencyStopBuilder = new AlertDialog.Builder(TicTacToeActivity.this);
        emergencyStopBuilder.setTitle(R.string.drill_clock_preferences_enable_emergency_stop_alarm_title);
        emergencyStopBuilder.setMessage(R.string.drill_clock_preferences_emergency_stop_dialog_message);

        final EditText codeInputView = new EditText(TicTacToeActivity.this);
        emergencyStopBuilder.setView(codeInputView);
        /*
        * Set input type to number.
        * */
        codeInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        emergencyStopBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String input = codeInputView.getText().toString();
                // A correct code runs the same teardown as a final win. A wrong one shows a toast,
                // the dialog closes, and the alarm keeps ringing.
                if (input.equals(emergencyStopPassword)) {
                    stopAlarm();
                    finish();
                } else {
                    Toast.makeText(TicTacToeActivity.this, R.string.password_wrong_message, Toast.LENGTH_LONG).show();
                }

            }
        });

        emergencyStopBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; the sound and game continue.
                dialog.dismiss();
            }
        });

        return emergencyStopBuilder.create();

    }
    /*
    * The back button never leaves the game;
    * it only opens the emergency stop dialog if that is enabled.
    * */
    @Override
    public void onBackPressed() {
        // When the option is off, the press is swallowed, because super.onBackPressed is not
        // called.
        if (isEmergencyStopEnabled) {
            Dialog emergencyStopDialog = getEmergencyStopDialog();
            emergencyStopDialog.show();
        }
    }
    @Override
    protected void onDestroy() {
        // Only delegates; the alarm teardown happens in onPause and onStop.
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Runs the teardown only when the activity is really going away, not when it is merely
        // covered.
        if (isFinishing()) {
            stopAlarmOnFinish();
        }
        super.onPause();
    }
    @Override
    protected void onStop() {
        // A screen rebuilt for a configuration change stops its alarm too; the new one rings again.
        if (isFinishing() || isChangingConfigurations()) {
            stopAlarmOnFinish();
        }
        super.onStop();
    }
    @Override
    public void onInit(int status) {
        // Called once the engine has bound. It sets the language, marks speech as ready, and then
        // speaks according to the three voice settings.
        if (status == TextToSpeech.SUCCESS) {

            /*
             * In case the users system language is not available,
             * we set en loc manually.
             */
            int result = mTextToSpeech.setLanguage(Locale.getDefault());
            // Falls back to Locale.UK when the default locale is missing or unsupported, after
            // telling the user.
            if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                Toast.makeText(this, getString(R.string.language_not_available), Toast.LENGTH_LONG).show();
                mTextToSpeech.setLanguage(Locale.UK);
            }
            /*
             * Set the flag to true
             * to have the speak out when we need it.
             */
            speechFinished = true;

            /*
             * Invoke speak out depending on the settings.
             */
            if (voiceEnabled) {
                // Repeat takes precedence over a single utterance; with repeat on, the
                // date-and-message choice is applied inside the timer task instead.
                if (voiceRepeat) {
                    startRepeatSpeech();
                } else if (dateAndMessage) {
                    // Spoken text is the formatted date, a period, then the message.
                    speakOut(getDateInString() + "." + message);
                } else {
                    speakOut(message);
                }
            }
        } else {
            // On failure nothing is spoken, and speechFinished stays false.
            Toast.makeText(this, getString(R.string.language_not_init), Toast.LENGTH_LONG).show();
        }
    }
}
