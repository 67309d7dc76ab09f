package com.ralviren.brucha.registration;

/**
 * This device as the server knows it: device_id is the Android id; the server gives the user's id
 * and name (the id, until the user chooses a name).
 */
public class DeviceInfo {
    public String device_id;
    public String user_id;
    public String user_name;
}
