/*
 * A static facade over one UserPreferences instance created when the class loads. Setters write
 * straight through to it and getters read from it, so all callers share that one object.
 * getUsername returns the stored e-mail only when a password is also stored. setUserData stores
 * the JSON object as its string form.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.UserPreferences;

import org.json.JSONObject;

/**
 * Static access to the user's account data for code without injection.
 */
public final class User {

    /** The id type a sign-in answer without "user_id_type" stands for. */
    public static final String CLIENT_TYPE = "client";

    /**
     * Created once at class load and shared by every static method here.
     */
    private static final UserPreferences PREFERENCES = new UserPreferences();

    private User() {
    }

    public static boolean hasCredentials() {
        return PREFERENCES.hasCredentials();
    }

    public static void setCredentials(String username, String password) {
        // The user name is stored as the e-mail, and the password is written separately right
        // after it.
        PREFERENCES.setEmail(username);
        PREFERENCES.setPassword(password);
    }

    public static void setCredentialsFromSmartLock(boolean fromSmartLock) {
        PREFERENCES.setCredentialsFromSmartLock(fromSmartLock);
    }

    public static void setSubscription(String subscriptionNumber) {
        PREFERENCES.setSubscriptionNumber(subscriptionNumber);
    }

    /** The user name, when signed in with a name and password. */
    public static String getUsername() {
        // An e-mail stored without a password yields null. Sign-ins that keep no password
        // therefore report no user name.
        return PREFERENCES.getPassword() != null ? PREFERENCES.getEmail() : null;
    }

    public static String getSubscriptionNumber() {
        return PREFERENCES.getSubscriptionNumber();
    }

    public static String getVoucher() {
        return PREFERENCES.getVoucher();
    }

    public static void setUserId(String userId) {
        PREFERENCES.setUserId(userId);
    }

    public static void setUserIdType(String userIdType) {
        PREFERENCES.setUserIdType(userIdType);
    }

    public static void setUserIdData(String userIdData) {
        PREFERENCES.setUserIdData(userIdData);
    }

    public static void setUserData(JSONObject userData) {
        // A null object is passed on as null rather than as the text "null".
        PREFERENCES.setUserData(userData == null ? null : userData.toString());
    }
}
