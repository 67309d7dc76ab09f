/*
 * Declares the app's translatable labels as static String fields that screens read directly, such
 * as InfoFragment's ip, mac, net-ip and comment labels. Nothing is assigned here, so each field is
 * null until set from outside this class. device_info, chat and market, used by the menu, are
 * inherited from the base Resources.
 */
package com.ralviren.devicesownerscommunity;

import com.ralviren.brucha.registration.Resources;

/**
 * Your strings class
 */
public class DevicesownerscommunityResources extends Resources {

    //List of all strings which can have different languages
    public static String comment_label;

    public static String top_devices;
    public static String manufacturer;
    public static String model;
    public static String android_id;
    public static String sim_serial;
    public static String device_serial;
    public static String phone_number;
    public static String ip_address;
    public static String mac_address;
    public static String height_pixels;
    public static String width_pixels;
    public static String width_inches;
    public static String height_inches;
    public static String diagonal_inches;
    public static String dpi_dots_per_inch;
    public static String android_version;
    public static String build_number;
    public static String imei;
    public static String net_ip;
}
