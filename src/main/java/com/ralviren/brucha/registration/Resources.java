package com.ralviren.brucha.registration;

/**
 * Strings shared by the apps. CurrentApplication fills every static String field of this class and
 * of its app's subclass from the string resource of the same name.
 */
public class Resources {
    public static String chat;
    public static String market;
    public static String done;
    public static String users;
    public static String profile;
    public static String report_abuse;
    public static String block_person;
    public static String language;
    public static String country;
    public static String photo;
    public static String age;
    public static String welcome;
    public static String device_info;
    public static String settings;
    public static String tts_on;
    public static String tts_off;
    public static String send;
    public static String reason;
    public static String message;
    public static String your_name;
}
