package com.talvimex.projecttoe.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method POSTs a form of string parameters through getUrlContentsPOST with the caller's
 * access token and parses the reply on a Bolts background thread. Any exception thrown inside
 * call(), including a JSONException from an unexpected reply, faults the returned Task instead of
 * reaching the caller directly.
 */
public class ServerApiProvider implements ICloudProvider{
    private static final String TAG = ServerApiProvider.class.getName();

    /**
     * Read only by getUserFriendsSearchInBackground, to reach resources for avatars. It must be
     * non-null before that method runs, or the task faults with a NullPointerException.
     */
    private Context applicationContext;

    /**
     * Returns one entry per notification type, not a single count.
     */
    @Override
    public Task<List<ToeNotification>> getUnreadNotificationsCountInBackground(final String username, final String accessToken) {
    	return Task.callInBackground(new Callable<List<ToeNotification>>() {

			@Override
			public List<ToeNotification> call() throws Exception {
				// The endpoint name is appended to the base constant with no separator, so the
				// base must end with one. For example, a base ending in "/" plus
				// "unread_notifications_count" gives ".../unread_notifications_count".
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "unread_notifications_count");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        // A 200 with an empty body is treated as a failure and reported as "No result from
		        // server."
		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		// The key contains a space. getJSONArray throws if the key is absent or is not
	        		// an array, which faults the task. An empty array yields an empty list.
	        		JSONArray jNotificationsArray = result.getJSONArray("notifications count");

		        	List<ToeNotification> notificationsList = new ArrayList<ToeNotification>();
	        		if (jNotificationsArray != null && jNotificationsArray.length() > 0) {
		        		for (int i=0; i < jNotificationsArray.length(); i++) {
		        			JSONObject jNotification = jNotificationsArray.getJSONObject(i);
		        			if (jNotification != null) {
		        				ToeNotification notification = new ToeNotification();
		        				// Each entry pairs a notification type with its unread total. The
		        				// total is read as a string, so summing or comparing needs a parse
		        				// first.
		        				notification.setTypeId(jNotification.getString("type_id"));
				        		notification.setTotalUnreadNotificationsCount(jNotification.getString("total_count"));

				        		notificationsList.add(notification);
		        			}
		        		}
	        		}

		        	return notificationsList;
		        } else {
		        	// Non-200 replies, and 200 replies with an empty body, land here. A non-empty
		        	// body must be a JSON object with an "errors" string. If that key is absent,
		        	// getString throws a JSONException and the task faults with that instead of a
		        	// ToeException.
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
    
    @Override
    public Task<Void> deleteNotificationInBackground(final String userName, final String notificationId, final String accessToken) {
    	return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "mark_notification_deleted");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	// Identifies the notification only by the id string. The server decides whether it
		    	// belongs to userName.
		    	params.put("notification_id", notificationId);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        // Unlike the calls that return data, any 200 counts as success here, empty body or
		        // not, and the body is never parsed.
		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }

    /**
     * Returns matching users keyed by username, each with its avatar drawable already set.
     */
    @Override
	public Task<Map<String, ToeUser>> getUserFriendsSearchInBackground(final String userName, final String accessToken, final String searchedUserName, final int limit, final int start) {
	    return Task.callInBackground(new Callable<Map<String, ToeUser>>() {

			@Override
			public Map<String, ToeUser> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_SUGGESTION_FRIENDS_APIS, "user_friends_search");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	// Paging values go out as decimal strings; limit 20 and start 40 become "20" and
		    	// "40".
		    	params.put("limit", String.valueOf(limit));
		    	params.put("start", String.valueOf(start));
		    	params.put("username", userName);
		    	params.put("search_username", searchedUserName);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		JSONArray jUserssArray = result.getJSONArray("users");

	        		// Keyed by username, so a duplicate username in the reply replaces the earlier
	        		// entry. Iteration order does not follow the server's order.
	        		Map<String, ToeUser> usersList = new HashMap<String, ToeUser>();
	        		if (jUserssArray != null && jUserssArray.length() > 0) {
		        		for (int i=0; i < jUserssArray.length(); i++) {
		        			JSONObject jUser = jUserssArray.getJSONObject(i);
		        			if (jUser != null) {
				        		ToeUser user = new ToeUser();
				        		user.setUserName(jUser.getString("username"));
				        		// The username is stored as the first name as well.
				        		user.setFirstName(jUser.getString("username"));
				        		user.setIsFlagged(jUser.getBoolean("is_flagged"));
				        		user.setProfilePicUrl(jUser.getString("profile_pic_url"));
				        		// One getFriendBitmapImage call is made per user before the task
				        		// completes, so a reply of N users costs N calls. A null bitmap
				        		// falls back to the bundled face drawable.
				        		Bitmap avatarBitmap = Utilities.getFriendBitmapImage(user.getProfilePicUrl());
				        		if (avatarBitmap != null) {
				        			user.setAvatarDrawable(new BitmapDrawable(applicationContext.getResources(), avatarBitmap));
				        		} else {
				        			user.setAvatarDrawable(applicationContext.getResources().getDrawable(R.drawable.face));
				        		}

				        		usersList.put(user.getUserName(), user);
		        			}
		        		}
	        		}

	        		return usersList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	/**
	 * Builds the profile of friendUserName as requested by userName, including their relation and
	 * whether userName has flagged it.
	 */
	@Override
	public Task<Profile> getFriendProfileInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Profile>() {

			@Override
			public Profile call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "get_profile_from_user_view");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject jObject = new JSONObject(content.toString());
	        		JSONArray jProfileArray = jObject.getJSONArray("profile");

	        		// Only the first element of "profile" is used. An empty array makes
	        		// getJSONObject(0) throw and the task fault.
	        		JSONObject jProfile = jProfileArray.getJSONObject(0);
	        		Profile profile = new Profile();
	        		profile.setUserName(jProfile.getString("username"));
	        		profile.setPicUrl(jProfile.getString("profile_pic_url"));
	        		profile.setDescription(jProfile.getString("about"));

	        		// "relation" sits at the top level of the reply, beside "profile", not inside
	        		// the profile object. It must be present or the task faults.
	        		JSONObject jRelation = jObject.getJSONObject("relation");
	        		profile.setRelationRequestId(jRelation.getString("request_id"));
	        		profile.setRelationStatusId(jRelation.getString("status_id"));

	        		// getInt throws if num_of_reviews is absent or not numeric.
	        		profile.setNoOfReviews(jProfile.getInt("num_of_reviews"));

	        		// A JSON null rating would come back from getString as "null"
	        		if (!jProfile.isNull("avg_rating")) {
		        		// Going through getString accepts either a JSON number or a numeric
		        		// string, such as 4.5 or "4.5". Text that is not a number throws
		        		// NumberFormatException. When the rating is null, setAvgRating is never
		        		// called.
		        		profile.setAvgRating(Float.parseFloat(jProfile.getString("avg_rating")));
	        		}

	        		// The caller counts as having flagged this profile when their own username
	        		// appears in profile_flags, compared ignoring case. The loop stops at the
	        		// first match. With no match, setFlagged is never called.
	        		JSONArray flagUsers = jProfile.getJSONArray("profile_flags");
	        		for(int i=0; i < flagUsers.length(); i++) {
	        			JSONObject jFlagUser = flagUsers.getJSONObject(i);
	        			
	        			if (jFlagUser.getString("username").equalsIgnoreCase(userName)) {
	        				profile.setFlagged(true);
	        				break;
	        			}
	        		}

		        	return profile;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> sendFriendRequestInBackground(final String reqId, final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "add_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	// The request id travels with both usernames. It is sent as given, with no check
		    	// for null or empty.
		    	params.put("request_id", reqId);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> removeRecommendedFriendtInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "remove_recommended_user");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> deleteFriendInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "delete_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> blockFriendInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "block_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> voteForBanUserInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "ban_user");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	// The other user goes under "profile_username" here, not "friend_username" as in
		    	// the relation endpoints.
		    	params.put("profile_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> banUserByModeratorInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "ban_user_by_moderator"); 
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("admin_username", userName);
		    	// Same "profile_username" key as the vote endpoint, so both name the target user
		    	// the same way.
		    	params.put("profile_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        // Unlike every other method here, this call passes userName as an extra argument
		        // to a different overload of getUrlContentsPOST. The form itself names the
		        // moderator under "admin_username".
		        int responseCode = getUrlContentsPOST(urlString, params, content, userName, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});

	}

	@Override
	public Task<Void> acceptFriendRequestInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "accept_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> denyFriendRequestInBackground(final String userName, final String friendUserName, final String accessToken) {
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "decline_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}
    
    @Override
    public Task<List<ToeUser>> getUserFriendRequestsInBackground(final String username, final String accessToken) {
	    return Task.callInBackground(new Callable<List<ToeUser>>() {

			@Override
			public List<ToeUser> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "list_user_friend_requests");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	// Logs the whole reply body at debug level.
		        	Log.d(TAG, content.toString());
		        	final JSONObject result = new JSONObject(content.toString());
	        		JSONArray jUserssArray = result.getJSONArray("users");

		        	List<ToeUser> usersList = new ArrayList<ToeUser>();
	        		if (jUserssArray != null && jUserssArray.length() > 0) {
		        		for (int i=0; i < jUserssArray.length(); i++) {
		        			JSONObject jUser = jUserssArray.getJSONObject(i);
		        			if (jUser != null) {
				        		ToeUser user = new ToeUser();
				        		user.setUserName(jUser.getString("username"));
				        		user.setProfilePicUrl(jUser.getString("profile_pic_url"));
				        		// is_premium is an integer flag. 1 means premium, any other
				        		// integer means not, and a non-numeric value faults the task.
				        		user.setIsPremium(jUser.getInt("is_premium") == 1);
				        		// Set to true here and to false for suggestions. It is the only
				        		// field that tells users from the two lists apart.
				        		user.setIsFriendRequest(true);

				        		usersList.add(user);
		        			}
		        		}
	        		}

		        	return usersList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
    
    @Override
    public Task<List<ToeUser>> getUserSuggestionFriendInBackground(final String username, final String accessToken, final String limit, final int start) {
	    return Task.callInBackground(new Callable<List<ToeUser>>() {

			@Override
			public List<ToeUser> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_SUGGESTION_FRIENDS_APIS, "list_suggested_friends");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	// limit arrives as a String and is sent unchanged, while start is an int converted
		    	// with String.valueOf.
		    	params.put("limit", limit);
		    	params.put("start", String.valueOf(start));
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		JSONArray jUserssArray = result.getJSONArray("suggested_friends");

		        	List<ToeUser> usersList = new ArrayList<ToeUser>();
	        		if (jUserssArray != null && jUserssArray.length() > 0) {
		        		for (int i=0; i < jUserssArray.length(); i++) {
		        			JSONObject jUser = jUserssArray.getJSONObject(i);
		        			if (jUser != null) {
				        		ToeUser user = new ToeUser();
				        		user.setUserName(jUser.getString("username"));
				        		user.setProfilePicUrl(jUser.getString("profile_pic_url"));
				        		user.setIsPremium(jUser.getInt("is_premium") == 1);
				        		user.setIsFriendRequest(false);

				        		usersList.add(user);
		        			}
		        		}
	        		}

		        	return usersList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
    
    /**
     * Returns the "token" field of the reply for the given nonce. A reply without that field
     * faults the task.
     */
    @Override
    public Task<String> getIdentityTokenInBackground(final String username, final String nonce, final String accessToken) {
	    return Task.callInBackground(new Callable<String>() {

			@Override
			public String call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_LAYER_APIS, "get_identity_token");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	params.put("nonce", nonce);

		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		// getString throws if "token" is absent, so a 200 reply missing it never
	        		// returns an empty token.
	        		String identityToken = result.getString("token");

	        		return identityToken;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
}
