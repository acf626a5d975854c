package com.talvimex.projecttoe.server;

import android.util.Log;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeBadges;
import com.talvimex.projecttoe.util.ConfigSettings;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method posts form parameters to one server endpoint on a Bolts background thread and turns
 * the reply into the task result. A thrown ToeException or JSON error faults the returned task, so
 * callers read failures from the task's error, not from a return value.
 */
public class ServerApiProvider implements ICloudProvider {

    private static final String TAG = ServerApiProvider.class.getName();

    /**
     * Asks whether a network is in helper mode and returns the server's "helper_mode" value as a
     * string, unparsed.
     */
    @Override
    public Task<String> isNetworkHelperModeInBackground(final String userName, final String accessToken, final String network_id, final String admin_username)  {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The base and the endpoint name are joined with nothing in between, so each base
                // constant must already end where an endpoint name can follow.
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORKS_APIS, "is_network_in_helper_mode");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                // This endpoint takes the network id under the key "id", not "network_id" as the
                // other calls do.
                params.put("id", network_id);
                params.put("admin_username", admin_username);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                // The body is read back from content after this call, so content has to start
                // empty for each request.
                code = getUrlContentsPOST(urlString, params, content, accessToken);

                // A 200 with an empty body counts as a failure and ends in "No result from
                // server.", because there is nothing to parse.
                if(code == HttpURLConnection.HTTP_OK && content.length() > 0){
                    Log.d(TAG, "HTTP_OK response");

                    object = new JSONObject(content.toString());
                    String is_helperMode = object.getString("helper_mode");
                    Log.d(TAG, "is_helperMode " + is_helperMode);
                    return is_helperMode;

                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        // The error body must be a JSON object with an "errors" string. If it is
                        // not JSON or lacks that key, org.json throws a JSONException, and that
                        // faults the task in place of the ToeException. Every other call here
                        // reads errors the same way.
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Returns one page of pending members of a network. limit and offset pass through as strings
     * without checks. Each user carries only a username and a profile picture URL.
     */
    @Override
    public Task<List<NetworkUser>> getPendingUsersInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String offset) {
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_network_pending_users");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("limit", limit);
                params.put("offset", offset);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK && content.length() > 0){
                    Log.d(TAG, "HTTP_OK response");
                    object = new JSONObject(content.toString());
                    // A missing "network_users" key throws a JSONException. An empty array gives
                    // an empty list, not null.
                    JSONArray jNetworkUsersArray = object.getJSONArray("network_users");
                    List<NetworkUser> networkUserList = new ArrayList<NetworkUser>();
                    if(jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {

                        for (int i = 0; i < jNetworkUsersArray.length(); i++) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);
                            if(jNetworkUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                // Both keys are required on every entry. A user lacking either one
                                // fails the whole page rather than being skipped.
                                networkUser.setUserName(jNetworkUser.getString("username"));
                                networkUser.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                networkUserList.add(networkUser);
                            }
                        }
                    }
                    return networkUserList;

                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Returns the pending request count exactly as the server sent it in "num_of_requests", as a
     * string. Callers must parse it themselves.
     */
    @Override
    public Task<String> getPendingRequestsNumberInBackground(final String userName, final String accessToken, final String network_id)  {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "get_num_of_pending_requests");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK && content.length() > 0){
                    Log.d(TAG, "HTTP_OK response");

                    object = new JSONObject(content.toString());
                    String numOfPendindRequests = object.getString("num_of_requests");
                    Log.d(TAG, "numOfPendindRequests " + numOfPendindRequests);
                    return numOfPendindRequests;

                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Accepts a pending member. The acting user and the admin username are both sent, and the
     * member to accept goes under "pending_username".
     */
    @Override
    public Task<Void> acceptPendingRequestInBackground(final String username, final String accessToken, final String adminUserName, final String network_id, final String pending_User_name) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "accept_user_network_membership");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", username);
                params.put("admin_username", adminUserName);
                params.put("network_id", network_id);
                params.put("pending_username", pending_User_name);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                // Unlike the calls that return data, any 200 counts as success here, even with an
                // empty body, and the body is never read.
                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Same request shape as accept, sent to the deny endpoint.
     */
    @Override
    public Task<Void> denyPendingRequestInBackground(final String userName, final String accessToken, final String adminUserName, final String network_id, final String pending_User_name) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "deny_user_network_membership");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("admin_username", adminUserName);
                params.put("network_id", network_id);
                params.put("pending_username", pending_User_name);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * This overload ties the subscription to a network. The overload below sends a purchase token
     * and store instead of a network id, to the same endpoint.
     */
    @Override
    public Task<Void> addPremiumSubscriptionInBackground(final String username, final String accessToken, final String networkId, final String subscriptionType, final float fees) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "add_premium_subscription ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", username);
                params.put("network_id", networkId);
                params.put("subscription_type", subscriptionType);
                // String.valueOf on a float gives 4.99f -> "4.99" and 5f -> "5.0", so the server
                // receives a decimal string even for whole amounts.
                params.put("subscription_fees", String.valueOf(fees));

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Store purchase variant: no network_id is sent, and purchase_token and store identify the
     * purchase.
     */
    @Override
    public Task<Void> addPremiumSubscriptionInBackground(final String username, final String accessToken, final String subscriptionType, final float fees, final String purchaseToken, final String storeType) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "add_premium_subscription ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", username);
                params.put("purchase_token", purchaseToken);
                params.put("store", storeType);
                params.put("subscription_type", subscriptionType);
                params.put("subscription_fees", String.valueOf(fees));

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> downgradeNetworkInBackground(final String network_id, final String userName, final String accessToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "downgrade_premium_network ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                // This call uses the request overload that also takes the user name, as remove,
                // upgrade, boost and badges do. The network calls above pass only the access
                // token.
                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Removes the caller's premium subscription. Only the username is sent.
     */
    @Override
    public Task<Void> removePremiumSubscriptionInBackground(final String userName, final String accessToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "remove_premium_subscription");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Mirror of downgrade for the upgrade endpoint, with the same parameters and the same
     * user-name-bearing overload.
     */
    @Override
    public Task<Void> upgradeNetworkInBackground(final String network_id, final String userName, final String accessToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "upgrade_premium_network ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Sets or clears the premium flag of a network.
     */
    @Override
    public Task<Void> setPremiumSubscriptionInBackground(final String username, final String accessToken, final String networkId, final boolean isPremium) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "set_premium_subscription ");

                // Set Request parameter
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", username);
                params.put("network_id", networkId);
                // The flag is sent as "1" or "0", not "true" or "false".
                params.put("is_premium", isPremium ? "1" : "0");

                StringBuilder content = new StringBuilder();
                JSONObject object;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if (code == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if (content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Sends network, subscription type, fees, purchase token and store together in one request.
     * The fees string follows the same float formatting as the subscription calls.
     */
    @Override
    public Task<Void> boostNetworkInBackground(final String network_id, final String subscriptionType, final float subscriptionFees, final String storeType, final String userName, final String accessToken, final String purchaseToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "boost_network");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("subscription_type", subscriptionType);
                params.put("subscription_fees", String.valueOf(subscriptionFees));
                params.put("purchase_token", purchaseToken);
                params.put("store", storeType);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Reads another user's badges. profileUsername is sent as the "username" form field, while the
     * caller's own username and token go only to the request overload, so the two must not be
     * swapped.
     */
    @Override
    public Task<ToeBadges> getProfileBadgesInBackground(final String profileUsername, final String username, final String accessToken) {
        return Task.callInBackground(new Callable<ToeBadges>() {
            @Override
            public ToeBadges call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "get_user_profile_badges");

                // Set Request parameter
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", profileUsername);

                StringBuilder content = new StringBuilder();
                JSONObject object;

                int code;

                code = getUrlContentsPOST(urlString, params, content, username, accessToken);

                if (code == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    object = new JSONObject(content.toString());
                    // A missing "profile_badges" key throws a JSONException and faults the task.
                    JSONObject jProfileBadges = object.getJSONObject("profile_badges");
                    ToeBadges badges;
                    if (jProfileBadges != null) {
                        badges = new ToeBadges();
                        // Badges are keyed by fixed ids: helper 1, social 2, gratitude 3,
                        // friendship 4, hugs 5, loyal 6, locked 9, premium 10, ambassador 11. Ids
                        // are added in check order, so the lists are not sorted. With every flag
                        // at 1 and ambassador at 2, obtained is [1,2,3,4,5,6,11,9,10] and
                        // non-obtained is empty.
                        List<Integer> obtainedBadges = new ArrayList<Integer>();
                        List<Integer> nonObtainedBadges = new ArrayList<Integer>();

                        // Only the exact value 1 counts as obtained. Any other integer goes to the
                        // non-obtained list, and a missing key throws.
                        if (jProfileBadges.getInt("is_helper") == 1) {
                            badges.setHasHelperBadge(true);
                            obtainedBadges.add(1);
                        } else {
                            badges.setHasHelperBadge(false);
                            nonObtainedBadges.add(1);
                        }

                        if (jProfileBadges.getInt("social") == 1) {
                            badges.setHasSocialBadge(true);
                            obtainedBadges.add(2);
                        } else {
                            badges.setHasSocialBadge(false);
                            nonObtainedBadges.add(2);
                        }

                        if (jProfileBadges.getInt("gratitude") == 1) {
                            badges.setHasGratitudeBadge(true);
                            obtainedBadges.add(3);
                        } else {
                            badges.setHasGratitudeBadge(false);
                            nonObtainedBadges.add(3);
                        }

                        if (jProfileBadges.getInt("friendship") == 1) {
                            badges.setHasFriendShipBadge(true);
                            obtainedBadges.add(4);
                        } else {
                            badges.setHasFriendShipBadge(false);
                            nonObtainedBadges.add(4);
                        }

                        if (jProfileBadges.getInt("hugs") == 1) {
                            badges.setHasHugsBadge(true);
                            obtainedBadges.add(5);
                        } else {
                            badges.setHasHugsBadge(false);
                            nonObtainedBadges.add(5);
                        }

                        if (jProfileBadges.getInt("loyal") == 1) {
                            badges.setHasLoyalBadge(true);
                            obtainedBadges.add(6);
                        } else {
                            badges.setHasLoyalBadge(false);
                            nonObtainedBadges.add(6);
                        }

                        // The raw ambassador state is stored as given: 0 not requested, 1 waiting
                        // for admin, 2 accepted. Only 2 counts as obtained, so a pending request
                        // still lists 11 as non-obtained. Any other value puts 11 in neither list,
                        // and this code does not set the ambassador flag in that case.
                        badges.setAmbassador((jProfileBadges.getInt("ambassador")));
                        if (jProfileBadges.getInt("ambassador") == 2) { //accepted
                            badges.setHasAmbassadorBadge(true); // accepted -> true
                            obtainedBadges.add(11);
                        } else if (jProfileBadges.getInt("ambassador") == 0) { //not_requested
                            badges.setHasAmbassadorBadge(false); // not_requested -> false
                            nonObtainedBadges.add(11);
                        } else if (jProfileBadges.getInt("ambassador") == 1) { //waiting_for_admin
                            badges.setHasAmbassadorBadge(false); // waiting_for_admin -> false
                            nonObtainedBadges.add(11); // waiting_for_admin -> non obtained
                        }
                        Log.d(TAG, "ambassador server api: " + jProfileBadges.getInt("ambassador"));
                        Log.d(TAG, "ambassador server api: " + badges.getAmbassador());

                        if (jProfileBadges.getInt("locked") == 1) {
                            badges.setHasLockedBadge(true);
                            obtainedBadges.add(9);
                        } else {
                            badges.setHasLockedBadge(false);
                            nonObtainedBadges.add(9);
                        }

                        if (jProfileBadges.getInt("is_premium") == 1) {
                            badges.setHasPremiumBadge(true);
                            obtainedBadges.add(10);
                        } else {
                            badges.setHasPremiumBadge(false);
                            nonObtainedBadges.add(10);
                        }

                        Log.d(TAG, "No Data");
                        badges.setObtainedBadges(obtainedBadges);
                        badges.setNonObtainedBadges(nonObtainedBadges);
                    } else {
                        badges = null;
                    }
                    return badges;
                } else {
                    //TODO: Check if errors json exist first
                    if (content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to grant the ambassador badge to the caller. Returns true only when
     * "success" is exactly 1, and false for any other number. A non-200 reply or an empty body
     * faults the task.
     */
    @Override
    public Task<Boolean> requestAmbassadorInBackground(final String username, final String accessToken) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "request_ambassadors_padge");

                // Set Request parameter
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", username);

                StringBuilder content = new StringBuilder();
                JSONObject object;

                int code;
                boolean request_status = false;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if (code == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    object = new JSONObject(content.toString());
                    // A missing or non-numeric "success" throws a JSONException rather than
                    // returning false.
                    int status = object.getInt("success");
                    if(status == 1)
                        request_status = true;
                    else
                        request_status = false;

                    return request_status;
                } else {
                    //TODO: Check if errors json exist first
                    if (content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }
}
