package com.mm.android.avtest;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200f8;
    }
    public static final class id {
        public static final int mySurface=0x7f0a019c;
        public static final int testimage=0x7f0a019d;
    }
    public static final class layout {
        public static final int main=0x7f030060;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello=0x7f060004;
    }
}
