package com.talvimex.projecttoe.server;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public method runs its HTTP call on a Bolts background thread and returns a Task. Errors
 * reach the caller as a faulted Task: a ToeException for server errors, or the raw IOException or
 * JSONException otherwise.
 */
public class ServerApiProvider implements ICloudProvider {
    private static final String TAG = ServerApiProvider.class.getName();
    private Context applicationContext;

    /*
     * Networks
     */
    @Override
    public Task<String> createNetworkInBackground(final Network network, final boolean uploadImage, final String username, final String accessToken) {
        return Task.callInBackground(new Callable<String>() {
            public String call() throws Exception {
                // The endpoint is the base URL with the action name appended, for example the
                // networks base followed by "add_network".
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "add_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", username);
                // The same username is sent as both the admin and the requesting user, so the
                // creator becomes the network's admin.
                params.put("username", username);
                params.put("name", network.getName());
                params.put("description", network.getDescription());
                params.put("keywords", network.getKeywords());
                // Booleans go to the server as "1" or "0"; the list parsers below read them back
                // the same way.
                params.put("is_private", network.getIsPrivate() ? "1" : "0");
                params.put("helper_mode", network.isHelper() ? "1" : "0");

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                // A 200 response with an empty body is not a success; it falls through to "No
                // result from server."
                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());
                    String network_id = jContentObject.getString("network_id");

                    return network_id;
                }
                // A non-200 body must be JSON with an "errors" key. Otherwise a JSONException is
                // thrown in place of a ToeException.
                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        }).onSuccess(new Continuation<String, String>() {
            // This step runs only if the create call succeeded; any exception from the first step
            // skips it and is passed on unchanged. When no image is requested, the new network id
            // is returned as is.
            @Override
            public String then(Task<String> task) throws Exception {
                if (!uploadImage) {
                    return task.getResult();
                }

                StringBuilder content = new StringBuilder();
                Log.d(TAG, "network_id inside image " + task.getResult().toString());
                int resCode = uploadImageForNetwork(username, task.getResult().toString(), network.getSourceFileUri(), accessToken, content);

                if (resCode != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, content.toString());
                    if (content.length() > 0) {
                        // Create a toe exception that wraps a server error and throw it.
                        String strServerError = new JSONObject(content.toString()).getString("errors");
                        Log.d(TAG, "errors >>> " + content);

                        // The network already exists on the server at this point, so its id is
                        // passed along with the error to let the caller tell a failed image upload
                        // apart from a failed creation.
                        throw new ToeException(strServerError, ToeError.UploadImageForNetwork, task.getResult());
                    }
                    // An upload that fails with an empty body carries no network id, unlike the
                    // case above, even though the network was created.
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return task.getResult();
            }
        });
    }

    /**
     * Sends the image at imageURI as a multipart POST with the network id and returns the HTTP
     * status. The response body, or the error body, is appended to content for the caller to
     * parse.
     */
    private int uploadImageForNetwork(String username, String network_id, String imageURI, String accessToken, StringBuilder content)
            throws IOException {
        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "uploadImg");
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setDoOutput(true);
        // Both connect and read timeouts are long so that large image uploads on slow links can
        // finish.
        conn.setConnectTimeout(900000);  // 15 mins
        conn.setReadTimeout(900000);

        conn.setUseCaches(false);

        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("access_token", accessToken);
        conn.setRequestProperty("username", username);

        String boundary =  "*****";

        // This boundary string must match the one written between parts below.
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // Upload POST Data
        String lineEnd = "\r\n";
        String twoHyphens = "--";

        // The multipart body must keep this order: a boundary line, the "id" part, the "file" part
        // headers, a blank line, the raw image bytes, a line end, then the closing boundary with
        // trailing hyphens. The server parses the parts by the boundary declared in the
        // Content-Type header.
        request.writeBytes(twoHyphens + boundary + lineEnd);
        request.writeBytes("Content-Disposition: form-data; name=\"id\"" + lineEnd);
        request.writeBytes(lineEnd);
        request.writeBytes(network_id + lineEnd);

        request.writeBytes(twoHyphens + boundary + lineEnd);
        request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"file.jpg\"" + lineEnd);
        request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
        int contentLength = Utilities.getImageFileSize(applicationContext, imageURI);
        // The part's length comes from the image file size, so it must match the bytes streamed
        // after it.
        request.writeBytes("Content-Length:" + contentLength + lineEnd);

        request.writeBytes(lineEnd);
        // Upload actual data
        InputStream imageInputStream = new BaseImageDownloader(applicationContext).getStream(imageURI, null);

        BufferedInputStream fis = new BufferedInputStream(imageInputStream);

        int bufferSize = 100 * 1024;
        byte[] buffer = new byte[bufferSize];

        int bytesRead = -1;
        // read returns -1 at the end of the stream, which ends the loop. Each pass copies at most
        // bufferSize bytes, 100 * 1024 = 102400.
        while(( bytesRead = fis.read(buffer)) > 0) {
            request.write(buffer, 0, bytesRead);
        }

        fis.close();
        imageInputStream.close();

        request.writeBytes(lineEnd);
        // The closing delimiter is the boundary with two hyphens on both sides; without it the
        // multipart body is never terminated.
        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        request.flush();
        request.close();

        // Reading the response code sends the request, so it must come after the body is fully
        // written and the stream closed.
        int resCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + resCode);

        if (resCode == HttpURLConnection.HTTP_OK) {
            content.append(readStream(conn.getInputStream()));
        } else {
            // For non-200 codes the body is read from the error stream, because the regular input
            // stream throws on error responses.
            content.append(readStream(conn.getErrorStream()));
        }
        // The body has already been copied into content, so the connection can be released before
        // returning.
        conn.disconnect();
        return  resCode;
    }

    @Override
    public Task<List<Network>> getSupportNetworksInBackground(final String userName, final String accessToken) {
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "get_user_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());

                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    // Unlike the recommended list and user search, this returns null rather than
                    // an empty list when there are no networks, so callers must check for null.
                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        List<Network> networksList = new ArrayList<Network>();

                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            // Every key read with getString or getInt must be present, or a
                            // JSONException fails the whole task. Only "educated_with_helper" is
                            // optional here, through has().
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("id"));
                                network.setIsPrivate(jNetworkObject.getInt("is_private") == 1);
                                network.setIsHelper(jNetworkObject.getInt("helper_mode") == 1);
                                network.setIsAdmin(jNetworkObject.getInt("is_admin") == 1);
                                network.setIsPremium(jNetworkObject.getInt("is_premium") == 1);
                                network.setImage(jNetworkObject.getString("image"));
                                // Names in the user's own list and the recommended list get a "#"
                                // prefix; the all-networks and search lists keep the raw name.
                                network.setName("#" + jNetworkObject.getString("name"));
                                if (jNetworkObject.getString("num_of_reviews") != null) {
                                    network.setNoOfReviews(Integer.parseInt(jNetworkObject.getString("num_of_reviews")));
                                }

                                if (jNetworkObject.getString("avg_rating") != null) {
                                    network.setAvgRating(Float.parseFloat(jNetworkObject.getString("avg_rating")));
                                }

                                if (jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    // For example, 5 gives "5 People" and 1 gives "1 Person"; 0 or
                                    // a negative count leaves numUsers unset.
                                    if(networkNumUsers> 1)
                                    {
                                        network.setNumUsers(networkNumUsers + " People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers + " Person");
                                    }

                                }
                                // Type "0" marks networks the user belongs to, and type "1" marks
                                // recommended ones; the value is set here and not read from the
                                // server.
                                network.setNetworkType("0");
                                if (jNetworkObject.has("educated_with_helper")) {
                                    network.setIsEducatedWithHelper(jNetworkObject.getInt("educated_with_helper")==1);
                                }

                                networksList.add(network);
                            }
                        }
                        return networksList;
                    }

                    return null;
                }
                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }


    @Override
    public Task<List<Network>> getRecommendedSupportNetworksInBackground (final String userName, final String accessToken, final String limit, final int start) {
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "list_recommended_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("limit", limit);
                params.put("start", String.valueOf(start));

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());
                    // The list is created before the empty check, so an empty "networks" array
                    // yields an empty list, not null.
                    List<Network> networksList = new ArrayList<Network>();
                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("network_id"));
                                network.setIsPrivate(jNetworkObject.getInt("is_private")==1);
                                // Here helper_mode is compared as the string "1". The all-networks
                                // and search parsers use getInt(...) > 0, which treats any
                                // positive value as helper.
                                network.setIsHelper(jNetworkObject.getString("helper_mode").equals("1"));
                                network.setIsPremium(jNetworkObject.getInt("is_premium")==1);
                                network.setIsPending(jNetworkObject.getInt("is_pending")==1);
                                network.setName("#"+jNetworkObject.getString("name"));
                                network.setImage(jNetworkObject.getString("image"));
                                network.setIsBlocked(jNetworkObject.getInt("is_blocked")==1);
                                if (jNetworkObject.getString("num_of_reviews") != null) {
                                    network.setNoOfReviews(Integer.parseInt(jNetworkObject.getString("num_of_reviews")));
                                }

                                if (jNetworkObject.getString("avg_rating") != null) {
                                    network.setAvgRating(Float.parseFloat(jNetworkObject.getString("avg_rating")));
                                }

                                if (jNetworkObject.getString("num_users") != null) {

                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    if(networkNumUsers > 1)
                                    {
                                        network.setNumUsers(networkNumUsers +" People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers+" Person");
                                    }
                                }
                                network.setNetworkType("1");
                                networksList.add(network);
                            }

                        }
                    }
                    return networksList;
                }

                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }


    @Override
    public Task<List<Network>> getAllNetworksInBackground(final String userName, final String accessToken) {
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_ALL_NETWORKS_APIS, "get_all_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                // Always asks for the first page only: limit 100 from start "00". Networks past
                // the first 100 are never fetched by this method.
                params.put("limit", "100");
                params.put("start", "00");

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());

                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        List<Network> networksList = new ArrayList<Network>();

                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("id"));
                                network.setImage(jNetworkObject.getString("image"));
                                network.setName(jNetworkObject.getString("name"));
                                network.setIsJoined(jNetworkObject.getInt("is_joined") == 1);
                                network.setKeywords(jNetworkObject.getString("keywords"));

                                if (jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    if(networkNumUsers > 1)
                                    {
                                        network.setNumUsers(networkNumUsers +" People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers+" Person");
                                    }
                                }
                                network.setIsPrivate(jNetworkObject.getInt("is_private") == 1);
                                // Any positive helper_mode counts as helper, not only 1.
                                network.setIsHelper(jNetworkObject.getInt("helper_mode") > 0);
                                networksList.add(network);
                            }

                        }
                        return networksList;
                    }

                    // An empty "networks" array returns null, the same as in
                    // getSupportNetworksInBackground.
                    return null;
                }

                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }

    /*Searched Users method */
    @Override
    public Task<List<NetworkUser>> getSearchedUsersInBackground(final String userName,final String accessToken,final String searchedUserName,final int limit, final int start)
    {
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            public List<NetworkUser> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_SUGGESTION_FRIENDS_APIS, "friends_search");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("search_username", searchedUserName);
                params.put("limit", String.valueOf(limit));
                params.put("start", String.valueOf(start));

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());
                    JSONArray jLikeUsersArray = jContentObject.getJSONArray("users");
                    // The list always exists, so a search with no matches returns an empty list,
                    // not null.
                    List<NetworkUser> likeUserList = new ArrayList<NetworkUser>();
                    if (jLikeUsersArray != null && jLikeUsersArray.length() > 0) {
                        for (int i = 0; i < jLikeUsersArray.length(); i++) {
                            JSONObject jLikeUser  = jLikeUsersArray.getJSONObject(i);
                            if (jLikeUser != null) {
                                NetworkUser likeUser = new NetworkUser();
                                likeUser.setUserName(jLikeUser.getString("username"));
                                likeUser.setProfilePic(jLikeUser.getString("profile_pic_url"));
                                // The friendship status is kept as the server's integer code
                                // without mapping.
                                likeUser.setFriendshipStatus(jLikeUser.getInt("friendship_status"));
                                likeUserList.add(likeUser);
                            }
                        }
                    }
                    return  likeUserList;
                }
                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });

    }

    @Override
    public Task<List<Network>> getSearchedNetworksInBackground(final String userName, final String accessToken, final String group, final String limit, final int offset) {
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_ALL_NETWORKS_APIS, "search_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("limit", limit);
                params.put("start", String.valueOf(offset));
                params.put("text", group);

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());

                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        List<Network> networksList = new ArrayList<Network>();

                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("id"));
                                network.setIsPrivate(jNetworkObject.getInt("is_private") == 1);
                                network.setIsPending(jNetworkObject.getInt("is_pending") == 1);
                                network.setIsJoined(jNetworkObject.getInt("is_joined") == 1);
                                network.setIsBlocked(jNetworkObject.getInt("is_blocked") == 1);
                                network.setIsAdmin(jNetworkObject.getInt("is_admin") == 1);
                                network.setImage(jNetworkObject.getString("image"));
                                network.setName(jNetworkObject.getString("name"));
                                network.setKeywords(jNetworkObject.getString("keywords"));
                                if (jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    if(networkNumUsers > 1)
                                    {
                                        network.setNumUsers(networkNumUsers +" People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers+" Person");
                                    }
                                }

                                network.setIsHelper(jNetworkObject.getInt("helper_mode") > 0);
                                network.setIsPremium(jNetworkObject.getInt("is_premium") == 1);
                                networksList.add(network);
                            }

                        }
                        return networksList;
                    }

                    // No matches returns null, not an empty list.
                    return null;
                }

                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }
}
