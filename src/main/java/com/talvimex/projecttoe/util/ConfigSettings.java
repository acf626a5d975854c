package com.talvimex.projecttoe.util;

/**
 * Base addresses of the app's server. Each ends with "/" and is followed directly by an action
 * name, e.g. SERVER_URL_USER_APIS + "log_in", or by a size prefix and an image name, e.g.
 * SERVER_URL_IMAGE + "250x250_" + name. All are built from one setting, the system property
 * toe.server.url, read once when this class loads.
 */
public class ConfigSettings {

    /**
     * The server's address, given one trailing "/" when the setting has none.
     */
    private static final String SERVER_URL = System.getProperty("toe.server.url", "http://localhost:8089/")
            .replaceFirst("/*$", "/");

    public static final String SERVER_URL_USER_APIS = SERVER_URL + "users/";
    public static final String SERVER_URL_USER_DEVICES_APIS = SERVER_URL + "user_devices/";
    public static final String SERVER_URL_USER_MERGED_APIS = SERVER_URL + "user_merged/";
    public static final String SERVER_URL_PUSHBOTS_USER_DEVICES_APIS = SERVER_URL + "pushbots_user_devices/";
    public static final String SERVER_URL_POSTS_APIS = SERVER_URL + "posts/";
    public static final String SERVER_URL_UPLOAD_IMAGE_APIS = SERVER_URL + "upload_image/";
    public static final String SERVER_URL_PROFILE = SERVER_URL + "profile/";
    public static final String SERVER_URL_TWILIO_APIS = SERVER_URL + "twilio/";
    public static final String SERVER_URL_NOTIFICATION_APIS = SERVER_URL + "notifications/";
    public static final String SERVER_URL_RELATIONS_APIS = SERVER_URL + "relations/";
    public static final String SERVER_URL_SUGGESTION_FRIENDS_APIS = SERVER_URL + "suggestion_friends/";
    public static final String SERVER_URL_FLAGS_APIS = SERVER_URL + "flags/";
    public static final String SERVER_URL_LAYER_APIS = SERVER_URL + "layer/";
    public static final String SERVER_URL_NETWORKS_APIS = SERVER_URL + "networks/";
    public static final String SERVER_URL_ALL_NETWORKS_APIS = SERVER_URL + "all_networks/";
    public static final String SERVER_URL_NETWORK_USERS_APIS = SERVER_URL + "network_users/";
    public static final String SERVER_URL_NETWORK_USERS_FIRST_SCREEN_APIS = SERVER_URL + "network_users_first_screen/";
    public static final String SERVER_URL_NETWORK_REVIEWS_APIS = SERVER_URL + "network_reviews/";
    public static final String SERVER_URL_USER_REVIEWS_APIS = SERVER_URL + "user_reviews/";
    public static final String SERVER_URL_USER_ALERTS_APIS = SERVER_URL + "user_alerts/";
    public static final String SERVER_URL_PREMIUM_USERS_APIS = SERVER_URL + "premium_users/";

    /**
     * Image folders: user pictures, post images and group images.
     */
    public static final String SERVER_URL_IMAGE = SERVER_URL + "images/users/";
    public static final String SERVER_URL_IMAGE_FOR_POSTS = SERVER_URL + "images/posts/";
    public static final String SERVER_URL_IMAGE_FOR_NETWORKS = SERVER_URL + "images/networks/";
}
