package de.ixvavan.drillclocklite;

public final class R {
    public static final class array {
        public static final int drill_text_array=0x7f060000;

        /**
         * Colors to scan.
         */
        public static final int scan_color_colors=0x7f060001;
        public static final int drill_text_nasty_array=0x7f060002;
    }
    public static final class attr {
    }

    public static final class color {
        public static final int dark_orange=0x7f070000;
        public static final int light_gray=0x7f070002;
        public static final int light_orange=0x7f070001;
        public static final int dark_orange_pressed=0x7f070003;
        public static final int light_orange_pressed=0x7f070004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;

        /**
         * Height of the timer_item (a list item).
         */
        public static final int timer_item_height=0x7f080002;

        /**
         * Padding of the timer_item.
         */
        public static final int timer_item_padding=0x7f080003;

        /**
         * Textsize of the timer_item.
         */
        public static final int timer_item_text_size=0x7f080004;

        /**
         * Size of the timer_item's enable-view
         */
        public static final int timer_item_enabled_view_size=0x7f080005;

        /**
         * Size of a pattern button in create vibrate pattern activity
         */
        public static final int create_pattern_activity_pattern_size=0x7f080007;

        /**
         * Text-size of the pause- and vibrate-view
         */
        public static final int create_pattern_activity_pattern_text_size=0x7f080006;

        /**
         * Height of the MathGeniusView.
         */
        public static final int math_genius_view_height=0x7f080008;

        /**
         * The text size in several views in the MathGenius-Activity.
         */
        public static final int math_genius_view_text_size=0x7f080009;
        public static final int morning_exercise_text_size=0x7f08000a;

        /**
         * The view-size in several views in the Morning-Exercise-Activity.
         */
        public static final int morning_exercise_view_size=0x7f08000b;

        /**
         * Text size at the scan_color-activity.
         */
        public static final int scan_color_text_size=0x7f08000c;

        /**
         * The size of the buttons in the info-activity
         */
        public static final int info_activity_button_size=0x7f08000d;
    }
    public static final class drawable {
        public static final int drill_clock_enable_widget_disabled=0x7f020000;
        public static final int drill_clock_enable_widget_enabled=0x7f020001;
        public static final int drill_clock_icon=0x7f020002;
        public static final int hook=0x7f020003;
        public static final int ic_launcher=0x7f020004;

        /**
         * Drawables to mark the info button when pressed.
         */
        public static final int info_button=0x7f020005;
        public static final int info_button_pressed=0x7f020006;
        public static final int info_button_selector=0x7f020007;
        public static final int pref_button=0x7f020008;
        public static final int pref_button_pressed=0x7f020009;
        public static final int pref_button_selector=0x7f02000a;
        public static final int set_date_button=0x7f02000b;
        public static final int set_date_button_pressed=0x7f02000c;
        public static final int set_date_button_selector=0x7f02000d;
        public static final int set_mode_button=0x7f02000e;
        public static final int set_mode_button_pressed=0x7f02000f;
        public static final int set_mode_button_selector=0x7f020010;

        /**
         * Same thing for the test button.
         */
        public static final int test_button=0x7f020011;
        public static final int test_button_pressed=0x7f020012;
        public static final int tick=0x7f020013;
        public static final int timer_button_selector=0x7f020014;
        public static final int timer_day_button_selector=0x7f020015;
        public static final int timer_item_selector=0x7f020016;
        public static final int timer_item_shape=0x7f020017;
        public static final int timer_item_shape_pressed=0x7f020018;
    }
    public static final class id {
        public static final int action_settings=0x7f0c0081;
        public static final int cameraView1=0x7f0c0044;
        public static final int create_vibrate_pattern_add_button=0x7f0c0003;
        public static final int create_vibrate_pattern_button_container=0x7f0c0002;
        public static final int create_vibrate_pattern_dialog_cancel_button=0x7f0c000c;
        public static final int create_vibrate_pattern_dialog_ok_button=0x7f0c000b;
        public static final int create_vibrate_pattern_dialog_pause_picker=0x7f0c0009;
        public static final int create_vibrate_pattern_dialog_vibrate_picker=0x7f0c000a;
        public static final int create_vibrate_pattern_minus_button=0x7f0c0004;
        public static final int create_vibrate_pattern_pattern_container=0x7f0c0008;
        public static final int create_vibrate_pattern_play_button=0x7f0c0005;
        public static final int create_vibrate_pattern_save_button=0x7f0c0006;
        public static final int create_vibrate_pattern_scroll_view=0x7f0c0007;
        public static final int default_alarm_receiver_activity_message_view=0x7f0c000d;
        public static final int default_alarm_receiver_activity_stop_button=0x7f0c000e;
        public static final int drill_clock_color_mode_ad_container=0x7f0c0048;
        public static final int drill_clock_color_mode_adview=0x7f0c0049;
        public static final int drill_clock_contact_button=0x7f0c0015;
        public static final int drill_clock_default_mode_ad_container=0x7f0c000f;
        public static final int drill_clock_default_mode_adview=0x7f0c0010;
        public static final int drill_clock_eula_button=0x7f0c0014;
        public static final int drill_clock_gym_mode_ad_container=0x7f0c0033;
        public static final int drill_clock_gym_mode_adview=0x7f0c0034;
        public static final int drill_clock_info_ad_container=0x7f0c0012;
        public static final int drill_clock_info_adview=0x7f0c0013;
        public static final int drill_clock_lights_on_ad_container=0x7f0c001b;
        public static final int drill_clock_lights_on_mode_adview=0x7f0c001c;
        public static final int drill_clock_magnet_mode_ad_container=0x7f0c0020;
        public static final int drill_clock_magnet_mode_adview=0x7f0c0021;
        public static final int drill_clock_main_ad_container=0x7f0c0027;
        public static final int drill_clock_main_adview=0x7f0c0028;
        public static final int drill_clock_main_container=0x7f0c0022;
        public static final int drill_clock_manual_button=0x7f0c0017;
        public static final int drill_clock_math_mode_ad_container=0x7f0c0031;
        public static final int drill_clock_math_mode_adview=0x7f0c0032;
        public static final int drill_clock_more_from_developer_button=0x7f0c0016;
        public static final int drill_clock_option_mode_ad_container=0x7f0c0040;
        public static final int drill_clock_option_mode_adview=0x7f0c0041;
        public static final int drill_clock_scan_light_mode_ad_container=0x7f0c004a;
        public static final int drill_clock_scan_light_mode_adview=0x7f0c004b;
        public static final int drill_clock_set_date_ad_container=0x7f0c0051;
        public static final int drill_clock_set_date_adview=0x7f0c0052;
        public static final int drill_clock_snooze_ad_container=0x7f0c0065;
        public static final int drill_clock_tic_tac_toe_ad_container=0x7f0c0069;
        public static final int drill_clock_tic_tac_toe_adview=0x7f0c006a;
        public static final int drill_clock_timer_view_ad_container=0x7f0c007d;
        public static final int drill_clock_timer_view_adview=0x7f0c007e;
        public static final int drill_clock_vibrate_pattern_ad_container=0x7f0c0000;
        public static final int drill_clock_vibrate_pattern_adview=0x7f0c0001;
        public static final int drill_snooze_mode_adview=0x7f0c0066;
        public static final int lights_on_message_view=0x7f0c0018;
        public static final int lights_on_scan_light_button=0x7f0c001a;
        public static final int lights_on_view=0x7f0c0019;
        public static final int magnetic_field_message_view=0x7f0c001d;
        public static final int magnetic_field_start_detection_button=0x7f0c001f;
        public static final int magnetic_field_view=0x7f0c001e;
        public static final int main_info_button=0x7f0c0026;
        public static final int main_modus_buttton=0x7f0c0024;
        public static final int main_preferences_button=0x7f0c0025;
        public static final int main_timer_button=0x7f0c0023;
        public static final int math_genius_calculating_view=0x7f0c002b;
        public static final int math_genius_equality_sign_view=0x7f0c002d;
        public static final int math_genius_first_number_view=0x7f0c002a;
        public static final int math_genius_new_button=0x7f0c002f;
        public static final int math_genius_ok_button=0x7f0c0030;
        public static final int math_genius_result_view=0x7f0c002e;
        public static final int math_genius_score_view=0x7f0c0029;
        public static final int math_genius_second_number_view=0x7f0c002c;
        public static final int morning_exercise_count_view=0x7f0c0035;
        public static final int options_activity_default_button=0x7f0c0037;
        public static final int options_activity_electricity_button=0x7f0c003c;
        public static final int options_activity_group=0x7f0c0036;
        public static final int options_activity_gymnastics_button=0x7f0c003a;
        public static final int options_activity_lights_on_button=0x7f0c003b;
        public static final int options_activity_mathematics_button=0x7f0c0039;
        public static final int options_activity_scan_color_button=0x7f0c003d;
        public static final int options_activity_shoot_a_goal_button=0x7f0c0038;
        public static final int options_activity_surprise_button=0x7f0c003f;
        public static final int options_activity_tic_tac_toe_button=0x7f0c003e;
        public static final int placeholder_dummy_button_1=0x7f0c005f;
        public static final int placeholder_dummy_button_2=0x7f0c0060;
        public static final int scan_color_color_to_scan_view=0x7f0c0047;
        public static final int scan_color_start_flash_light_button=0x7f0c0046;
        public static final int scan_color_start_scan=0x7f0c0045;
        public static final int scan_color_surface_view=0x7f0c0042;
        public static final int scan_light_current_strength_view=0x7f0c004c;
        public static final int scan_light_max_strength_view=0x7f0c004d;
        public static final int scan_light_strength_reset_button=0x7f0c004f;
        public static final int scan_light_strength_save_button=0x7f0c0050;
        public static final int scan_light_strength_start_button=0x7f0c004e;
        public static final int set_time_alert_activator=0x7f0c0054;
        public static final int set_time_back_button=0x7f0c0064;
        public static final int set_time_date_container=0x7f0c0061;
        public static final int set_time_datepicker=0x7f0c0062;
        public static final int set_time_days_button_container=0x7f0c0057;
        public static final int set_time_friday_button=0x7f0c005c;
        public static final int set_time_message_input_view=0x7f0c0055;
        public static final int set_time_monday_button=0x7f0c0058;
        public static final int set_time_option_switcher=0x7f0c0053;
        public static final int set_time_saturday_button=0x7f0c005d;
        public static final int set_time_save_button=0x7f0c0063;
        public static final int set_time_sunday_button=0x7f0c005e;
        public static final int set_time_thursday_button=0x7f0c005b;
        public static final int set_time_timepicker=0x7f0c0056;
        public static final int set_time_tuesday_button=0x7f0c0059;
        public static final int set_time_wednesday_button=0x7f0c005a;
        public static final int snooze_activity_snooze_button=0x7f0c0068;
        public static final int snooze_activity_stop_button=0x7f0c0067;
        public static final int surface_view_foreground=0x7f0c0043;
        public static final int tic_tac_toe_button_1=0x7f0c006d;
        public static final int tic_tac_toe_button_2=0x7f0c006e;
        public static final int tic_tac_toe_button_3=0x7f0c006f;
        public static final int tic_tac_toe_button_4=0x7f0c0071;
        public static final int tic_tac_toe_button_5=0x7f0c0072;
        public static final int tic_tac_toe_button_6=0x7f0c0073;
        public static final int tic_tac_toe_button_7=0x7f0c0075;
        public static final int tic_tac_toe_button_8=0x7f0c0076;
        public static final int tic_tac_toe_button_9=0x7f0c0077;
        public static final int tic_tac_toe_go_forward=0x7f0c0078;
        public static final int tic_tac_toe_points_view=0x7f0c006b;
        public static final int tic_tac_toe_row_1=0x7f0c006c;
        public static final int tic_tac_toe_row_2=0x7f0c0070;
        public static final int tic_tac_toe_row_3=0x7f0c0074;
        public static final int timer_item_day_view=0x7f0c007c;
        public static final int timer_item_enabled_view=0x7f0c007a;
        public static final int timer_item_message_view=0x7f0c0079;
        public static final int timer_item_time_view=0x7f0c007b;
        public static final int timer_view_add_button=0x7f0c0080;
        public static final int timer_view_delete_item=0x7f0c0084;
        public static final int timer_view_disable_item=0x7f0c0083;
        public static final int timer_view_edit_item=0x7f0c0082;
        public static final int timer_view_timer_list_view=0x7f0c007f;
        public static final int widget_enable_disable_button=0x7f0c0011;
    }
    public static final class layout {
        public static final int create_vibrate_pattern_activity_layout=0x7f030000;
        public static final int create_vibrate_pattern_dialog_layout=0x7f030001;
        public static final int default_alarm_receiver_activity=0x7f030002;
        public static final int drill_clock_enable_widget=0x7f030003;
        public static final int drill_clock_info_activity_layout=0x7f030004;
        public static final int lights_on_activity_layout=0x7f030005;
        public static final int magnetic_field_activity_layout=0x7f030006;
        public static final int main=0x7f030007;
        public static final int math_genius_activity_layout=0x7f030008;
        public static final int morning_exercise_activity_layout=0x7f030009;
        public static final int options_activity_layout=0x7f03000a;
        public static final int scan_color_activity_layout=0x7f03000b;
        public static final int scan_light_strength_for_quit_alarm_activity_layout=0x7f03000c;
        public static final int set_time_activity_layout=0x7f03000d;
        public static final int snooze_activity_layout=0x7f03000e;
        public static final int tic_tac_toe_activity_layout=0x7f03000f;
        public static final int timer_item=0x7f030010;
        public static final int timer_view_activity_layout=0x7f030011;
    }
    public static final class menu {
        public static final int drill_clock_main=0x7f0b0000;
        public static final int timer_view_context_menu=0x7f0b0001;
    }
    public static final class raw {

        /**
         * "Contact"-Page.
         */
        public static final int contact=0x7f050000;
        public static final int eula=0x7f050001;

        /**
         * "Manual"-Page.
         */
        public static final int manual=0x7f050002;
    }
    public static final class string {
        public static final int action_settings=0x7f090001;
        public static final int add_more_dates_in_pro_version=0x7f09009e;
        public static final int app_name=0x7f090000;
        public static final int banner_size=0x7f0900a0;
        public static final int cancel_button_text=0x7f090019;
        public static final int copy_file_message=0x7f09009a;
        public static final int disabled_sum=0x7f09001d;

        /**
         * Default-Message for the default-alarm-receiver-activity
         */
        public static final int message_not_available=0x7f09001c;
        public static final int ok_button_text=0x7f090018;
        public static final int set_time_back_button_text=0x7f090003;
        public static final int set_time_day_button_text=0x7f090004;
        public static final int set_time_day_friday_button_text=0x7f09000e;
        public static final int set_time_day_monday_button_text=0x7f09000a;
        public static final int set_time_day_saturday_button_text=0x7f09000f;
        public static final int set_time_day_sunday_button_text=0x7f090010;
        public static final int set_time_day_thursday_button_text=0x7f09000d;
        public static final int set_time_day_tuesday_button_text=0x7f09000b;
        public static final int set_time_day_wednesday_button_text=0x7f09000c;
        public static final int create_vibrate_pattern_dialog_pause_view_text=0x7f090063;
        public static final int create_vibrate_pattern_dialog_vibrate_view_text=0x7f090062;
        public static final int default_alarm_receiver_activity_stop_button_text=0x7f09001b;
        public static final int drill_clock_attention_dialog_title=0x7f090099;
        public static final int drill_clock_contact_button_text=0x7f090094;
        public static final int drill_clock_eula_button_text=0x7f090093;
        public static final int drill_clock_internet_warning=0x7f090098;
        public static final int drill_clock_manual_button_text=0x7f090095;
        public static final int drill_clock_more_from_omd_button_text=0x7f090096;
        public static final int drill_clock_no_pdf_viewer_found_warning=0x7f090097;
        public static final int drill_clock_preference_increase_volume_title=0x7f09002e;
        public static final int drill_clock_preference_tic_tac_toe_set_level_sum_off=0x7f09005f;
        public static final int drill_clock_preferences_create_own_vibrate_pattern_sum=0x7f090024;
        public static final int drill_clock_preferences_create_own_vibrate_pattern_title=0x7f090025;
        public static final int drill_clock_preferences_default_category_title=0x7f090060;
        public static final int drill_clock_preferences_default_proximity_setting_title=0x7f090061;
        public static final int drill_clock_preferences_default_settings_category_title=0x7f090042;
        public static final int drill_clock_preferences_emergency_stop_dialog_message=0x7f09002c;
        public static final int drill_clock_preferences_enable_emergency_stop_alarm_category=0x7f09002a;
        public static final int drill_clock_preferences_enable_emergency_stop_alarm_title=0x7f09002b;
        public static final int drill_clock_preferences_enter_emergency_stop_code_title=0x7f090029;
        public static final int drill_clock_preferences_increase_set_max_increase_sum=0x7f090034;
        public static final int drill_clock_preferences_increase_set_max_increase_title=0x7f090033;
        public static final int drill_clock_preferences_increase_set_min_increase_sum=0x7f090032;
        public static final int drill_clock_preferences_increase_set_min_increase_title=0x7f090031;
        public static final int drill_clock_preferences_increase_volume_period_sum=0x7f090030;
        public static final int drill_clock_preferences_increase_volume_period_title=0x7f09002f;
        public static final int drill_clock_preferences_lights_on_category=0x7f090054;
        public static final int drill_clock_preferences_lights_on_scan_strength_sum=0x7f090057;
        public static final int drill_clock_preferences_lights_on_scan_strength_title=0x7f090056;
        public static final int drill_clock_preferences_lights_on_sum=0x7f090055;
        public static final int drill_clock_preferences_load_profiles_title=0x7f0900a3;
        public static final int drill_clock_preferences_magnetic_field_category_title=0x7f090058;
        public static final int drill_clock_preferences_morning_exercise_category=0x7f09004e;
        public static final int drill_clock_preferences_morning_exercise_nasty_talk_sum_off=0x7f090053;
        public static final int drill_clock_preferences_morning_exercise_nasty_talk_sum_on=0x7f090052;
        public static final int drill_clock_preferences_morning_exercise_nasty_talk_title=0x7f090051;
        public static final int drill_clock_preferences_morning_exercise_sum=0x7f090050;
        public static final int drill_clock_preferences_morning_exercise_title=0x7f09004f;
        public static final int drill_clock_preferences_notification_category_title=0x7f09001f;
        public static final int drill_clock_preferences_random_ringtone_on_off_title=0x7f090028;
        public static final int drill_clock_preferences_save_and_load_profiles_category_title=0x7f0900a1;
        public static final int drill_clock_preferences_save_profiles_title=0x7f0900a2;
        public static final int drill_clock_preferences_scan_color_category_title=0x7f090059;
        public static final int drill_clock_preferences_set_flashlight_sum_off=0x7f09003b;
        public static final int drill_clock_preferences_set_flashlight_sum_on=0x7f09003a;
        public static final int drill_clock_preferences_set_flashlight_title=0x7f090039;
        public static final int drill_clock_preferences_set_goal_count_sum=0x7f090045;
        public static final int drill_clock_preferences_set_goal_count_title=0x7f090044;
        public static final int drill_clock_preferences_set_math_genius_count_sum=0x7f09004b;
        public static final int drill_clock_preferences_set_math_genius_count_title=0x7f09004a;
        public static final int drill_clock_preferences_set_math_genius_level_sum=0x7f09004d;
        public static final int drill_clock_preferences_set_math_genius_level_title=0x7f09004c;
        public static final int drill_clock_preferences_set_math_genius_title=0x7f090049;
        public static final int drill_clock_preferences_set_nasty_ringtone_on_shoot_a_goal_sum_off=0x7f090048;
        public static final int drill_clock_preferences_set_nasty_ringtone_on_shoot_a_goal_sum_on=0x7f090047;
        public static final int drill_clock_preferences_set_nasty_ringtone_on_shoot_a_goal_title=0x7f090046;
        public static final int drill_clock_preferences_set_ringtone_on_off_title=0x7f090023;
        public static final int drill_clock_preferences_set_ringtone_repeat_title=0x7f090027;
        public static final int drill_clock_preferences_set_ringtone_sum=0x7f090021;
        public static final int drill_clock_preferences_set_ringtone_title=0x7f090020;
        public static final int drill_clock_preferences_set_snooze_time_sum=0x7f090038;
        public static final int drill_clock_preferences_set_snooze_time_title=0x7f090037;
        public static final int drill_clock_preferences_set_snooze_title=0x7f090036;
        public static final int drill_clock_preferences_set_vibration_repeat_title=0x7f090026;
        public static final int drill_clock_preferences_set_vibrations_title=0x7f090022;
        public static final int drill_clock_preferences_set_voice_category_title=0x7f09003c;
        public static final int drill_clock_preferences_set_voice_enable_title=0x7f09003d;
        public static final int drill_clock_preferences_set_voice_message_sum_off=0x7f090041;
        public static final int drill_clock_preferences_set_voice_message_sum_on=0x7f090040;
        public static final int drill_clock_preferences_set_voice_message_title=0x7f09003f;
        public static final int drill_clock_preferences_set_voice_repeat_title=0x7f09003e;
        public static final int drill_clock_preferences_shoot_a_goal_settings_category_title=0x7f090043;
        public static final int drill_clock_preferences_snooze_category_title=0x7f090035;
        public static final int drill_clock_preferences_tic_tac_toe_category_title=0x7f09005a;
        public static final int drill_clock_preferences_tic_tac_toe_set_level_sum_on=0x7f09005e;
        public static final int drill_clock_preferences_tic_tac_toe_set_level_title=0x7f09005d;
        public static final int drill_clock_preferences_tic_tac_toe_win_count_sum=0x7f09005c;
        public static final int drill_clock_preferences_tic_tac_toe_win_count_title=0x7f09005b;
        public static final int drill_clock_preferences_volume_category_title=0x7f09002d;
        public static final int enabled_sum=0x7f09001e;
        public static final int enable_widget_label_name=0x7f09008e;
        public static final int finished_talking=0x7f09007a;
        public static final int info_button_view_text=0x7f090092;
        public static final int language_not_available=0x7f090078;
        public static final int language_not_init=0x7f090079;
        public static final int lights_on_view_text=0x7f09007b;
        public static final int magnetic_field_start_detection_button_text=0x7f090082;

        /**
         * Text for the math-views.
         */
        public static final int math_genius_result_view_hint_text=0x7f090076;
        public static final int new_button_text=0x7f090077;
        public static final int no_flashlight_available=0x7f09008b;
        public static final int option_only_in_pro_version_warning=0x7f09009d;
        public static final int options_activity_default_button_text=0x7f090067;
        public static final int options_activity_electricity_button_text=0x7f09006d;
        public static final int options_activity_gymnastics_button_text=0x7f09006b;
        public static final int options_activity_lights_on_button_text=0x7f09006c;
        public static final int options_activity_mathematics_button_text=0x7f09006a;
        public static final int options_activity_nasty_ringtone_button_text=0x7f090068;
        public static final int options_activity_scan_color_button_text=0x7f09006e;
        public static final int options_activity_shoot_a_goal_button_text=0x7f090069;
        public static final int options_activity_surprise_button_text=0x7f090070;
        public static final int options_activity_tic_tac_toe_button_text=0x7f09006f;

        /**
         * Password stuff
         */
        public static final int password_wrong_message=0x7f09008d;
        public static final int please_read_manual_warning=0x7f09009c;
        public static final int problem_using_manual=0x7f09009b;
        public static final int save_button_text=0x7f090064;
        public static final int save_date_not_possible=0x7f09008c;
        public static final int saved_message=0x7f090066;
        public static final int scan_color_light_button_text=0x7f09009f;
        public static final int scan_color_start_button_text=0x7f090083;
        public static final int scan_light_instruction_dialog_message=0x7f09007c;
        public static final int scan_light_reset_button_text=0x7f09007e;
        public static final int scan_light_save_button_text=0x7f09007f;
        public static final int scan_light_scan_view_current_value_text=0x7f090080;
        public static final int scan_light_scan_view_max_value_text=0x7f090081;
        public static final int scan_light_start_button_text=0x7f09007d;
        public static final int set_date_button_view_text=0x7f09008f;
        public static final int set_modus_button_view_text=0x7f090090;
        public static final int set_pref_button_view_text=0x7f090091;
        public static final int set_time_on_back_dialog_no_button_text=0x7f090006;
        public static final int set_time_on_back_dialog_yes_button_text=0x7f090007;
        public static final int set_time_on_back_message=0x7f090005;
        public static final int set_time_save_button_text=0x7f090002;
        public static final int set_time_switcher_text_off=0x7f090009;
        public static final int set_time_switcher_text_on=0x7f090008;

        /**
         * Bound for the ball + the length of the goal
         */
        public static final int shoot_a_ball_ball_size=0x7f090071;
        public static final int shoot_a_ball_goal_length=0x7f090072;

        /**
         * Text size of the status message, you know...
         */
        public static final int shoot_a_ball_status_message_size=0x7f090073;
        public static final int snooze_activity_snooze_button_text=0x7f090075;
        public static final int snooze_activity_stop_button_text=0x7f090074;
        public static final int tic_tac_toe_cpu_is_winner_message=0x7f090088;
        public static final int tic_tac_toe_finish_message=0x7f09008a;
        public static final int tic_tac_toe_go_forward_button_text=0x7f090086;
        public static final int tic_tac_toe_nobody_has_won=0x7f090089;
        public static final int tic_tac_toe_player_is_winner_message=0x7f090087;
        public static final int time_adapter_view_alarm_id_key=0x7f090014;
        public static final int time_adapter_view_enabled_key=0x7f090013;
        public static final int time_adapter_view_id_key=0x7f090012;
        public static final int timer_item_time_format=0x7f090011;
        public static final int timer_view_context_delete_item_text=0x7f090016;
        public static final int timer_view_context_disable_item_text=0x7f09001a;
        public static final int timer_view_context_edit_item_text=0x7f090015;
        public static final int timer_view_delete_warning_message=0x7f090017;
        public static final int vibrate_button_text=0x7f090065;
        public static final int wright=0x7f090085;
        public static final int wrong=0x7f090084;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;

        /**
         * Application theme.
         */
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int drill_clock_enable_widget_provider=0x7f040000;
        public static final int drill_clock_preference_layout=0x7f040001;
    }
}
