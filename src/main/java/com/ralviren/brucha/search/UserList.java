package com.ralviren.brucha.search;

import java.util.List;

/**
 * A server reply that lists users.
 */
public class UserList {
    public List<User> userslist;
}
