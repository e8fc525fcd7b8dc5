package com.velreren.thirdmitt_1_0_10;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0c0029;

        private string() {
        }
    }
}
