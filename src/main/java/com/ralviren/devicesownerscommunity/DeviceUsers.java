/*
 * Holds one manufacturer and model plus a list of user records. Each record carries ids, place,
 * language, stream, media, age and gender fields as public members.
 */
package com.ralviren.devicesownerscommunity;

import java.util.List;

public class DeviceUsers {
    public String devicemanufakturer;
    public String devicemodel;
    public List<UserNames> usersnames;

    public static class UserNames {
        public int userid;
        public String username;
        public String country;
        public String city;
        public int deviceid;
        public String language_639_1;
        public String language;
        public String country_iso3;
        public String stream;
        public String avatar;
        public String photos;
        public String age;
        public String gender;
    }
}
