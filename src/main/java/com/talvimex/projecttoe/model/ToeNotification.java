/*
 * Serializable holder for one notification entry plus its string-constant keys. Every field,
 * including the read and opened state and the unread total, is kept as a String, so callers must
 * parse or compare the text themselves. Setters only assign and getters only return, giving null
 * for any field never set.
 */
package com.talvimex.projecttoe.model;

import java.io.Serializable;

public class ToeNotification implements Serializable {


    /**
     * Snake-case fields such as type_id and is_read are exposed through camel-case accessors like
     * getTypeId and getIsRead.
     */
    private String type_id;
    private String object_id;
    /**
     * The date string is stored as given; the class never parses it against any format.
     */
    private String date;
    private String templete;
    private String name;
    /**
     * Kept as text rather than boolean, so the read state is whatever string the setter received.
     */
    private String is_read;
    private String is_opened;
    private String username_added_by;
    private String userName;
    /**
     * The unread total is held per entry as a String; nothing here updates it when is_read
     * changes.
     */
    private String totalUnreadNotificationsCount;
    /**
     * pic_url and friendProfilePic are separate fields with independent setters.
     */
    private String pic_url;
    private String friendProfilePic;
    private String networkImage;
    private String networkName;


    private String notificationId;



    /**
     * Static keys; TOTAL_COUNT, LIMIT, FIRST_ID and LAST_ID have no matching instance field in
     * this class.
     */
    public static final String TOTAL_COUNT = "total_count";
    public static final String LIMIT = "limit";

    public static final String OBJECT_ID = "object_id";
    public static final String TYPE_ID = "type_id";
    /**
     * "templete" is spelled the same way in the key, the field and both accessors, so all four
     * match.
     */
    public static final String TEMPLETE = "templete";
    public static final String IS_READ = "is_read";
    public static final String IS_OPENED = "is_opened";
    public static final String NAME = "name";
    public static final String USERNAME ="username";
    public static final String USERNAME_ADDED_BY ="username_added_by";
    public static final String TIMESTAMP = "timestamp";
    public static final String FRIEND_PROFILE_PIC = "friend_profile_pic";
    public static final String NOTIFICATION_ID = "notification_id";
    /**
     * ID and NOTIFICATION_ID are distinct keys, "id" and "notification_id"; only the latter has a
     * matching field, notificationId.
     */
    public static final String ID = "id";

    public static final String FIRST_ID = "first_id";
    public static final String LAST_ID = "last_id";
    public static final String NETWORK_IMAGE = "network_image";
    public static final String NETWORK_ID = "network_id";
    public static final String NETWORK_NAME = "network_name";


    public String getFriendProfilePic() {
        return friendProfilePic;
    }

    public void setFriendProfilePic(String friendProfilePic) {
        this.friendProfilePic = friendProfilePic;
    }

    public String getNetworkImage() {
        return networkImage;
    }

    public void setNetworkImage(String networkImage) {
        this.networkImage = networkImage;
    }



    public void setPicUrl(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPicUrl() {
        return pic_url;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUsernameAddedBy() {
        return username_added_by;
    }

    public void setUsernameAddedBy(String username_added_by) {
        this.username_added_by = username_added_by;
    }


    public String getIsRead() {
        return is_read;
    }

    public void setIsRead(String is_read) {
        this.is_read = is_read;
    }

    public String getIsOpened() {
        return is_opened;
    }

    public void setIsOpened(String is_opened) {
        this.is_opened = is_opened;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTypeId() {
        return type_id;
    }

    public void setTypeId(String type_id) {
        this.type_id = type_id;
    }

    public String getObjectId() {
        return object_id;
    }

    public void setObjectId(String object_id) {
        this.object_id = object_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplete() {
        return templete;
    }

    public void setTemplete(String templete) {
        this.templete = templete;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getTotalUnreadNotificationsCount() {
        return totalUnreadNotificationsCount;
    }

    /**
     * Takes a String, so a count such as "3" is stored as text.
     */
    public void setTotalUnreadNotificationsCount(String totalUnreadNotificationsCount) {
        this.totalUnreadNotificationsCount = totalUnreadNotificationsCount;
    }
}
