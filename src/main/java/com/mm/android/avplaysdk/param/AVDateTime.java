package com.mm.android.avplaysdk.param;

/**
 * Fields are package-private, so only classes in this package can read or set them.
 */
public class AVDateTime {
    // 4-digit year
    short year;

    // month（1-12）
    short month;

    // day（1-31）
    short day;

    //hour in 24-hour format（0-23）
    short hour;

    //minute（0-59）
    short minute;

    //second (0-59)
    short second;
}
