package com.cyvifen.bflysdk_android;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772107;
        public static final int adUnitId = 2130772108;
        public static final int cameraBearing = 2130772110;
        public static final int cameraTargetLat = 2130772111;
        public static final int cameraTargetLng = 2130772112;
        public static final int cameraTilt = 2130772113;
        public static final int cameraZoom = 2130772114;
        public static final int mapType = 2130772109;
        public static final int uiCompass = 2130772115;
        public static final int uiRotateGestures = 2130772116;
        public static final int uiScrollGestures = 2130772117;
        public static final int uiTiltGestures = 2130772118;
        public static final int uiZoomControls = 2130772119;
        public static final int uiZoomGestures = 2130772120;
        public static final int useViewLifecycle = 2130772121;
        public static final int zOrderOnTop = 2130772122;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131230764;
        public static final int common_signin_btn_dark_text_default = 2131230755;
        public static final int common_signin_btn_dark_text_disabled = 2131230757;
        public static final int common_signin_btn_dark_text_focused = 2131230758;
        public static final int common_signin_btn_dark_text_pressed = 2131230756;
        public static final int common_signin_btn_default_background = 2131230763;
        public static final int common_signin_btn_light_text_default = 2131230759;
        public static final int common_signin_btn_light_text_disabled = 2131230761;
        public static final int common_signin_btn_light_text_focused = 2131230762;
        public static final int common_signin_btn_light_text_pressed = 2131230760;
        public static final int common_signin_btn_text_dark = 2131230821;
        public static final int common_signin_btn_text_light = 2131230822;
    }

    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130837716;
        public static final int common_signin_btn_icon_disabled_dark = 2130837717;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837718;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837719;
        public static final int common_signin_btn_icon_disabled_light = 2130837720;
        public static final int common_signin_btn_icon_focus_dark = 2130837721;
        public static final int common_signin_btn_icon_focus_light = 2130837722;
        public static final int common_signin_btn_icon_light = 2130837723;
        public static final int common_signin_btn_icon_normal_dark = 2130837724;
        public static final int common_signin_btn_icon_normal_light = 2130837725;
        public static final int common_signin_btn_icon_pressed_dark = 2130837726;
        public static final int common_signin_btn_icon_pressed_light = 2130837727;
        public static final int common_signin_btn_text_dark = 2130837728;
        public static final int common_signin_btn_text_disabled_dark = 2130837729;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837730;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837731;
        public static final int common_signin_btn_text_disabled_light = 2130837732;
        public static final int common_signin_btn_text_focus_dark = 2130837733;
        public static final int common_signin_btn_text_focus_light = 2130837734;
        public static final int common_signin_btn_text_light = 2130837735;
        public static final int common_signin_btn_text_normal_dark = 2130837736;
        public static final int common_signin_btn_text_normal_light = 2130837737;
        public static final int common_signin_btn_text_pressed_dark = 2130837738;
        public static final int common_signin_btn_text_pressed_light = 2130837739;
        public static final int ic_plusone_medium_off_client = 2130837830;
        public static final int ic_plusone_small_off_client = 2130837831;
        public static final int ic_plusone_standard_off_client = 2130837832;
        public static final int ic_plusone_tall_off_client = 2130837833;
    }

    public static final class id {
        public static final int hybrid = 2131427375;
        public static final int none = 2131427376;
        public static final int normal = 2131427346;
        public static final int satellite = 2131427377;
        public static final int terrain = 2131427378;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558401;
    }

    public static final class string {
        public static final int auth_client_needs_enabling_title = 2131296360;
        public static final int auth_client_needs_installation_title = 2131296361;
        public static final int auth_client_needs_update_title = 2131296362;
        public static final int auth_client_play_services_err_notification_msg = 2131296363;
        public static final int auth_client_requested_by_msg = 2131296364;
        public static final int auth_client_using_bad_version_title = 2131296359;
        public static final int common_google_play_services_enable_button = 2131296345;
        public static final int common_google_play_services_enable_text = 2131296344;
        public static final int common_google_play_services_enable_title = 2131296343;
        public static final int common_google_play_services_install_button = 2131296342;
        public static final int common_google_play_services_install_text_phone = 2131296340;
        public static final int common_google_play_services_install_text_tablet = 2131296341;
        public static final int common_google_play_services_install_title = 2131296339;
        public static final int common_google_play_services_invalid_account_text = 2131296351;
        public static final int common_google_play_services_invalid_account_title = 2131296350;
        public static final int common_google_play_services_network_error_text = 2131296349;
        public static final int common_google_play_services_network_error_title = 2131296348;
        public static final int common_google_play_services_unknown_issue = 2131296352;
        public static final int common_google_play_services_unsupported_date_text = 2131296355;
        public static final int common_google_play_services_unsupported_text = 2131296354;
        public static final int common_google_play_services_unsupported_title = 2131296353;
        public static final int common_google_play_services_update_button = 2131296356;
        public static final int common_google_play_services_update_text = 2131296347;
        public static final int common_google_play_services_update_title = 2131296346;
        public static final int common_signin_button_text = 2131296357;
        public static final int common_signin_button_text_long = 2131296358;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adUnitId};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
    }
}
