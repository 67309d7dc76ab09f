package com.ralviren.brucha.database;

import java.util.HashSet;
import java.util.Set;

/**
 * Data shared by the screens while the app runs: the users that this user has blocked.
 */
public class GlobalData {

    private static final Set<String> blackList = new HashSet<>();

    public static void addToBlackList(String userId) {
        blackList.add(userId);
    }

    public static boolean isInBlackList(String userId) {
        return blackList.contains(userId);
    }
}
