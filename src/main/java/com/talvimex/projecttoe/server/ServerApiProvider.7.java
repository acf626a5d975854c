package com.talvimex.projecttoe.server;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call runs its HTTP request on a Bolts background thread. Errors, including JSON parse
 * failures, surface as a faulted Task rather than being thrown to the caller.
 */
public class ServerApiProvider implements ICloudProvider {

    private static final String TAG = ServerApiProvider.class.getName();

    @Override
    public Task<List<NetworkUser>> getSearchedNetworksUsersInBackground(final String userName, final String accessToken, final String networkId, final String networkUser, final int limit, final int start, final boolean isIncludeBlocked) {
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                // The endpoint name is appended with no separator, so the base URL constant must
                // already end with whatever delimiter the path needs.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "search_network_users");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", networkId);
                params.put("search_term", networkUser);
                params.put("limit", String.valueOf(limit));
                params.put("start", String.valueOf(start));

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                // Success needs both HTTP 200 and a non-empty body. A 200 with an empty body falls
                // through to the last branch and throws "No result from server."
                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jSearchedList = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = jSearchedList.getJSONArray("users");
                    List<NetworkUser> networkUsers;
                    // An empty "users" array gives an empty list, never null. A missing key makes
                    // getJSONArray throw instead.
                    if (jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {
                        networkUsers = new ArrayList<>();
                        for (int i = 0; i < jNetworkUsersArray.length(); ++i) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);

                            if (jNetworkUser != null) {
                                NetworkUser networkUserObj = new NetworkUser();
                                networkUserObj.setId(jNetworkUser.getString("id"));
                                networkUserObj.setUserName(jNetworkUser.getString("username"));
                                networkUserObj.setDate(jNetworkUser.getString("timestamp"));
                                networkUserObj.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                networkUserObj.setIsAdmin(jNetworkUser.getInt("is_admin") == 1);
                                networkUserObj.setIsOwner(jNetworkUser.getInt("is_owner")== 1);
                                networkUserObj.setIsBlocked(jNetworkUser.getInt("is_blocked") == 1);
                                // A user is dropped only when is_blocked reads as "1" and blocked
                                // users were not asked for. getString turns a numeric 1 into "1",
                                // so both numeric and string values are caught. The flag is never
                                // sent to the server, so the filtering happens only here, and a
                                // page can come back shorter than limit.
                                if (! jNetworkUser.getString("is_blocked").equals("1") || isIncludeBlocked) {
                                    networkUsers.add(networkUserObj);
                                }
                            }
                        }
                        Log.d(TAG, "size" + networkUsers.size());
                    } else {
                        Log.d(TAG, "No users to display");
                        networkUsers = new ArrayList<>();
                    }
                    return networkUsers;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Network> getNetworkInBackground(final String userName, final String accessToken, final String id) {
        return Task.callInBackground(new Callable<Network>() {
            @Override
            public Network call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "get_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jNetworkObject = new JSONObject(content.toString());
                    JSONObject jNetwork = jNetworkObject.getJSONObject("network");
                    Network network = new Network();
                    network.setName(jNetwork.getString("name"));
                    network.setImage(jNetwork.getString("image"));
                    network.setDescription(jNetwork.getString("description"));
                    network.setKeywords(jNetwork.getString("keywords"));
                    // num_users is kept as text, unlike num_of_reviews, which is read with getInt.
                    network.setNumUsers(jNetwork.getString("num_users"));
                    network.setAdminUsername(jNetwork.getString("admin_username"));
                    network.setBoostedExpiration(jNetwork.getString("boosted_expiration"));
                    // is_admin is compared as text here, while the other flags use getInt. Only
                    // the exact string form "1" sets it.
                    network.setIsAdmin(jNetwork.getString("is_admin").equals("1"));
                    network.setIsBlocked(jNetwork.getInt("is_blocked") == 1);
                    network.setIsJoined(jNetwork.getInt("is_joined") == 1);
                    network.setIsPrivate(jNetwork.getInt("is_private") == 1);
                    network.setIsPremium(jNetwork.getInt("is_premium") == 1);
                    network.setIsModerator(jNetwork.getInt("is_moderator") == 1);
                    network.setIsBoosted(jNetwork.getInt("is_network_boosted") == 1);
                    network.setIsPending(jNetwork.getInt("is_pending") == 1);
                    // helper_mode counts as on for any positive value, not just 1.
                    network.setIsHelper(jNetwork.getInt("helper_mode") > 0);
                    network.setNoOfReviews(jNetwork.getInt("num_of_reviews"));
                    // avg_rating must hold text that Float.parseFloat accepts. Otherwise a
                    // NumberFormatException faults the task, even though every other field was
                    // already read.
                    if (jNetwork.getString("avg_rating") != null) {
                        network.setAvgRating(Float.parseFloat(jNetwork.getString("avg_rating")));
                    }
                    // educated_with_helper and subscription_expire are optional keys. When they
                    // are absent, the Network keeps its defaults instead of the JSON read
                    // throwing.
                    if (jNetwork.has("educated_with_helper")) {
                        network.setIsEducatedWithHelper(jNetwork.getInt("educated_with_helper") == 1);
                    }
                    if (jNetwork.has("subscription_expire")) {
                        String dateStr = jNetwork.getString("subscription_expire");
                        // "0" and the empty string both mean no expiry date, and the field is then
                        // left unset. Any other value must be in Date.valueOf's yyyy-[m]m-[d]d
                        // form, or the call throws IllegalArgumentException and the whole task
                        // faults.
                        if (dateStr != null && !dateStr.isEmpty() && !dateStr.equals("0")) {
                            network.setSubscriptionExpirationDate(Date.valueOf(dateStr));
                        }
                    }
                    return network;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }


    @Override
    public Task<String> getNetworkImageNameInBackground(final String userName, final String accessToken, final String network_id) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "get_network_imagename");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", network_id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jNetworkObject = new JSONObject(content.toString());

                    // Here "network" holds the image name as a plain string, not an object as in
                    // get_network.
                    String network_image_name = jNetworkObject.getString("network");
                    Log.d(TAG, "network_image_name " + network_image_name);
                    return network_image_name;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Bitmap> getNetworkImageByNameInBackground(final String userName, final String accessToken, final String imageName) {
        return Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "get_network_image");
                HashMap<String, String> params = new HashMap<String, String>();
                // The name gets a fixed prefix, so imageName "abc.png" is requested as
                // "50x50_abc.png". Callers pass the bare name.
                params.put("image_name", "50x50_" + imageName);

                StringBuilder content = new StringBuilder();

                // This GET sends its parameters in the query string, while the other calls POST
                // them.
                URL url = new URL(urlString + "?" + encodeURLParams(params));
                Log.d(TAG, "" + url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15 * 60000 ms = 900000 ms, which is 15 minutes, for both the connect and read
                // timeouts.
                conn.setReadTimeout(15 * 60000);
                conn.setConnectTimeout(15 * 60000);
                conn.setRequestMethod("GET");

                // The token and username go out as request headers, and only when a token is
                // given. Without one, the image is requested with no identity at all.
                if (accessToken != null) {
                    conn.addRequestProperty("access_token", accessToken);
                    conn.addRequestProperty("username", userName);
                }

                int responseCode;
                responseCode = conn.getResponseCode();
                Log.d(TAG, "" + responseCode);
                // On a non-200 response, the error body is read before disconnect, so the JSON
                // branch below has content to parse.
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    content.append(readStream(conn.getErrorStream()));
                    conn.disconnect();
                }

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "success get method");
                    InputStream inputStream = conn.getInputStream();
                    // BitmapFactory returns null when the bytes cannot be decoded, so a 200
                    // response can still complete the task with a null Bitmap.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    conn.disconnect();
                    return bitmap;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> leaveNetworkInBackGround(final String username, final String accessToken, final String id) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "leave_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                // Any 200 counts as success whatever the body holds, including an empty one. The
                // task then completes with null.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> deleteNetworkInBackGround(final String username, final String accessToken, final String id) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "delete_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                // This overload also passes the username, and the body names it admin_username,
                // not username.
                int responseCode = getUrlContentsPOST(urlString, params, content, username, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> deleteNetworkByModeratorInBackGround(final String username, final String accessToken, final String id) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "delete_network_by_moderator");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                // Sent the same way as delete_network; only the endpoint differs.
                int responseCode = getUrlContentsPOST(urlString, params, content, username, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> joinNetworkInBackGround(final String username, final String accessToken, final String id) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "join_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> joinNetworksInBackGround(final String username, final String accessToken, final String listOfIds) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "join_network_for_signup");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                // The whole listOfIds string goes out as one "id" value. Its format is whatever
                // the caller and the join_network_for_signup endpoint agree on.
                params.put("id", listOfIds);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getNetworkUsersFirstScreenInBackground(final String userName, final String accessToken, final String network_id, final String firstId, final String lastId, final int offset) {
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                // This endpoint uses its own base URL constant, separate from the other
                // network-user calls.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_FIRST_SCREEN_APIS, "list_network_users_first_screen");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("offset", String.valueOf(offset));
                // first_id and last_id are left out entirely when null, rather than sent as empty
                // values.
                if (lastId != null) {
                    params.put("last_id", lastId);
                }
                if (firstId != null) {
                    params.put("first_id", firstId);
                }

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = jResult.getJSONArray("network_users");
                    List<NetworkUser> networkUsers;
                    if (jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {
                        networkUsers = new ArrayList<>();
                        for (int i = 0; i < jNetworkUsersArray.length(); ++i) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);

                            if (jNetworkUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                // Only username and image are read here. All other NetworkUser
                                // fields keep their defaults, and the picture comes from "image",
                                // not "profile_pic_url".
                                networkUser.setUserName(jNetworkUser.getString("username"));
                                networkUser.setProfilePic(jNetworkUser.getString("image"));
                                networkUsers.add(networkUser);
                            }
                        }
                        Log.d(TAG, "size" + networkUsers.size());
                    } else {
                        Log.d(TAG, "No users to display");
                        networkUsers = new ArrayList<>();
                    }
                    return networkUsers;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getNetworkUsersInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String firstId, final String lastId, final int offset) {
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_network_users");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                // limit is passed through as the caller's string with no numeric check.
                params.put("limit", limit);
                params.put("offset", String.valueOf(offset));
                if (lastId != null) {
                    params.put("last_id", lastId);
                }
                if (firstId != null) {
                    params.put("first_id", firstId);
                }

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = jResult.getJSONArray("network_users");
                    List<NetworkUser> networkUsers;
                    if (jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {
                        networkUsers = new ArrayList<>();
                        for (int i = 0; i < jNetworkUsersArray.length(); ++i) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);

                            if (jNetworkUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                networkUser.setId(jNetworkUser.getString("id"));
                                networkUser.setUserName(jNetworkUser.getString("username"));
                                networkUser.setDate(jNetworkUser.getString("timestamp"));
                                networkUser.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                networkUser.setIsAdmin(jNetworkUser.getInt("is_admin") == 1);
                                networkUser.setIsOwner(jNetworkUser.getInt("is_owner") == 1);
                                networkUser.setIsBlocked(jNetworkUser.getInt("is_blocked") == 1);
                                // friendship_status is required in every entry. A missing key
                                // throws and faults the whole page.
                                networkUser.setFriendshipStatus(jNetworkUser.getInt("friendship_status"));
                                // Unlike the search call, this list always drops blocked users and
                                // has no flag to keep them. The returned size can therefore be
                                // below the requested limit even when more users exist.
                                if (! jNetworkUser.getString("is_blocked").equals("1")) {
                                    networkUsers.add(networkUser);
                                }
                            }
                        }
                        Log.d(TAG, "size" + networkUsers.size());
                    } else {
                        Log.d(TAG, "No users to display");
                        networkUsers = new ArrayList<>();
                    }
                    return networkUsers;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }
}
