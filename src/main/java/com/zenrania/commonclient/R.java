package com.zenrania.commonclient;

public final class R {

    private R() {}

    public static final class string {

        public static final int s_s = 2131887461;
        public static final int number_lb_co2 = 2131887143;
        public static final int number_kg_co2 = 2131887142;

        public static final int days_ago = 2131886561;
        public static final int weeks_ago = 2131887778;
        public static final int months_ago = 2131887011;
        public static final int years_ago = 2131887807;

        public static final int seconds_ago = 2131887473;
        public static final int minutes_ago = 2131886993;
        public static final int hours_ago = 2131886811;

        public static final int min_label = 2131886992;
        public static final int hour_label = 2131886810;

        public static final int overview_km_label = 2131887215;
        public static final int overview_mile_label = 2131887216;
        public static final int overview_kg_label = 2131887214;
        public static final int overview_pound_label = 2131887218;

        public static final int recoins_abbreviated = 2131887404;

        public static final int number_and_km = 2131887139;
        public static final int number_and_mi = 2131887141;
        public static final int number_and_lb = 2131887140;
        public static final int number_and_kg = 2131887138;

        public static final int interval_s_to_s = 2131886836;
    }

    public static final class plurals {

        public static final int coin_name = 2131755016;
        public static final int coin_name_akkusativ = 2131755017;

        public static final int s_coin_name = 2131755032;
    }
}
