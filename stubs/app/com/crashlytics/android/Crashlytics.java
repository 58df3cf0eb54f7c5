// Stand-in for the Crashlytics crash-reporting kit (no crash service here): it keeps the user
// fields that the app sets and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
    static String userIdentifier, userEmail, userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
