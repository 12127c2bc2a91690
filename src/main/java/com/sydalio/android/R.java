package com.sydalio.android;

public final class R {

    private R() {

    }

    public static final class StringIds {
        public static final int SYDALIO_HINT_STRINGID_KEY = 2131361795;
        public static final int SYDALIO_TEXT_STRINGID_KEY = 2131361801;
        public static final int sydalio_button_abort = 2131362034;
        public static final int sydalio_button_cancel_capture = 2131362035;
        public static final int sydalio_button_cancel_issue = 2131362036;
        public static final int sydalio_button_confirm_capture = 2131362037;
        public static final int sydalio_button_confirm_issue = 2131362038;
        public static final int sydalio_button_create_issue = 2131362039;
        public static final int sydalio_button_ok = 2131362040;
        public static final int sydalio_button_open_capture_screen_menu = 2131362041;
        public static final int sydalio_button_select_screen_name = 2131362042;
        public static final int sydalio_draft_capture_screen_menu = 2131362043;
        public static final int sydalio_edit_text_description = 2131362044;
        public static final int sydalio_edit_text_title = 2131362045;
        public static final int sydalio_password = 2131362048;
        public static final int sydalio_pin_text = 2131362049;
        public static final int sydalio_pin_title = 2131362050;
        public static final int sydalio_screen_name_edit_text = 2131362051;
        public static final int sydalio_spinner_screentag_select = 2131362052;
    }

    public static final class LayoutIds {
        public static final int sydalio_issue_creation_overlay = 2131558434;
        public static final int sydalio_login = 2131558435;
        public static final int sydalio_overlay = 2131558436;
        public static final int sydalio_spinner_dropdown_item = 2131558437;
        public static final int sydalio_spinner_item = 2131558438;
    }

    public static final class ErrorStringIds {
        public static final int ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR = 2131886096;
        public static final int ID_SYDALIO_SETTINGS_FILE_OUTDATED = 2131886097;
        public static final int ID_SYDALIO_TITLE_ERROR = 2131886098;
        public static final int ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE = 2131886099;
        public static final int ID_SYDALIO_WRONG_PIN = 2131886100;
    }
}
