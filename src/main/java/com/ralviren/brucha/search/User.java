package com.ralviren.brucha.search;

/**
 * A user as the server lists them. Number-like values are held as strings; "0" means unknown.
 */
public class User {
    public String userid;
    public String username;
    public String avatar;
    public String photos;
    public String stream;
    public String gender;
    public String age;
    public String followers;
    public String language;
    public String language_639_1;
    public String country;
    public String country_iso3;
    public String city;
}
