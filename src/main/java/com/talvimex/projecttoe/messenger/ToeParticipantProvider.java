/*
 * Caches the logged-in user's friends, fetched asynchronously through the controller, in two maps:
 * one of ToeUser objects and one of the same objects as Identity, keyed by user name.
 * getUserFriendsList starts the fetch, and refresh only calls it. When the task succeeds with a
 * non-null map, buildFriendsMap replaces both caches. The lookup methods read whatever was last
 * stored, so they see empty maps until a fetch completes.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.messaging.Identity;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the logged in user's friends as participants and identities.
  */

public class ToeParticipantProvider {
    /**
     * Passed as strings to the controller's friend-list request; first is never changed here, so
     * every fetch sends the same starting value.
     */
    private static final String LIMIT = "10000";
    public static final String TAG = ToeParticipantProvider.class.getName();
    private static String first="0";

    ToeUser currentUser;
    /**
     * usersMap keeps the keys of the fetched map, while usersIdentitySet is keyed by each user's
     * name.
     */
    Map<String,ToeUser> usersMap =new HashMap<>();
    Map<String,Identity> usersIdentitySet=new HashMap<>();

     public IToeController toeController;
     private Context context;



    protected ToeParticipantProvider(){

    }

    public ToeParticipantProvider(IToeController toeController,Context context) {
        this.toeController=toeController;
        this.context=context;
    }

    public void refresh() {
        getUserFriendsList();
    }

    /**
     * Only usersMap is emptied; getIdentities keeps returning the old identities until the next
     * successful fetch.
     */
    public void clear(){
        if(usersMap !=null){
            usersMap.clear();
        }
    }

    /**
     * Adds the users whose name contains the constraint and removes the others;
     * a null constraint adds all users.
     */
    public Map<String, Identity> getMatchingParticipants(String constraint, Map<String,Identity> identityMap) {
        if(identityMap==null){
            identityMap=new HashMap<>();
        }
        if(constraint==null){
            identityMap.putAll(usersMap);
        }else {
            // Example: constraint "AN" matches "Dana" case-insensitively, so Dana is put; "Bob" is
            // removed if an earlier call added him. Entries in the passed map that are not cached
            // friends are left untouched.
            for(ToeUser user:usersMap.values()){
                if(user.getUserName().toLowerCase().contains(constraint.toLowerCase())){
                    identityMap.put(user.getUserName(),user);
                }else {
                    identityMap.remove(user.getUserName());
                }
            }
        }


        return identityMap;
    }

    /**
     * The available identities
     */
    public Map<String, Identity> getIdentities() {

        // Returns the live internal map, which buildFriendsMap refills in place.
        return usersIdentitySet;
    }

    public ToeUser getParticipant(String userId) {
        Log.d(TAG, "getParticipant userId: " + userId);
        return usersMap.get(userId);
    }
    public boolean hasParticipants(){
        return usersMap!=null && !usersMap.isEmpty();
    }


   public void getUserFriendsList(){
       Log.d(TAG,"getUserFriendsList ");

       currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
       // With no logged-in user or no connection, no fetch starts and the caches stay as they
       // were.
       if(currentUser !=null && toeController.isConnectedToInternet(context)) {
           toeController.getUserFriendsList(LIMIT, first, currentUser.getUserName(), currentUser.getAccessToken()).continueWith(new Continuation<Map<String, ToeUser>, Void>() {
               @Override
               public Void then(Task<Map<String, ToeUser>> task) throws Exception {
                   // A cancelled task is not faulted but yields a null result, which
                   // buildFriendsMap ignores.
                   if(!task.isFaulted()){
                       buildFriendsMap(task.getResult());
                   }
                   return null;
               }
           });
       }

   }

    /**
     * Replaces the cached friends and their identities with the fetched ones.
     */
    private void buildFriendsMap(Map<String, ToeUser> result) {
        Log.d(TAG,"buildFriendsMap ");

        if (result != null) {
            // The fetched map itself becomes the cache, with no copy made.
            usersMap.clear();
            usersMap = result;
            usersIdentitySet.clear();

            for (ToeUser user : result.values()) {
                usersIdentitySet.put(user.getUserName(), user);
            }
        }
    }

}
