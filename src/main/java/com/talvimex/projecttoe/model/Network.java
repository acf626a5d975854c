/*
 * Holds one network's details, such as name, image, rating, membership and role flags and
 * subscription expiry, together with the string keys and coded values used with them. Plain
 * getters and setters move each field, with no checks or derived values.
 */
package com.talvimex.projecttoe.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is a String, a Date or a primitive, so Java serialization writes the whole object.
 */
public class Network implements Serializable
{
    /**
     * Network type codes: recommended groups are "1" and support groups are "0", the same strings
     * as the recommended and support state values below.
     */
    public static final String NETWORK_TYPE_RECOMMENDED_GROUPS = "1";
    public static final String NETWORK_TYPE_SUPPORT_GROUPS = "0";

    /**
     * RECOMMENDED_NETWORK_STATE and PRIVATE_NETWORK_STATE both hold "1", so the value alone does
     * not say which is meant; the key it was read under decides.
     */
    public static final String RECOMMENDED_NETWORK_STATE = "1";
    public static final String SUPPORT_NETWORK_STATE = "0";
    public static final String PRIVATE_NETWORK_STATE = "1";

    public static final String Image = "image";
    public static final String Network_IMAGE_NAME = "network";

    /**
     * Keys for the values kept in avgRating and noOfReviews.
     */
    public static final String AVG_RATING = "avg_rating";
    public static final String NUMBER_OF_REVIEWS = "num_of_reviews";

    public static final String PENDING_USER_NAME = "pending_username";

    public static final String REQUESTS_NUMBER = "num_of_requests";


    /**
     * Paging and search keys. OFFSET further down holds the same start value as START, so both
     * name one parameter.
     */
    public static final String START = "start";
    public static final String LIMIT = "limit";
    public static final String SEARCH_TEXT = "text";




    /**
     * ID holds id and NETWORK_ID holds network_id, two distinct keys, while the class keeps a
     * single network_id field.
     */
    public static final String ID = "id";
    public static final String ADMIN_USERNAME = "admin_username";
    public static final String NAME = "name";
    public static final String NUM_USERS = "num_users";
    public static final String DESCRIPTION = "description";
    public static final String KEYWORDS = "keywords";

    /**
     * Keys for the isJoined, isPending and isPrivate flags.
     */
    public static final String IS_JOINED = "is_joined";
    public static final String IS_PENDING = "is_pending";
    public static final String IS_PRIVATE = "is_private";

    public static final String USERNAME = "username";
    public static final String OFFSET = "start";

    public static final String LIST_ID = "id_list";
    public static final String IMAGE_NAME = "image_name";

    public static final String NETWORK_ID = "network_id";
    public static final String IS_ADMIN = "is_admin";

    /**
     * SUBSCRIPTION_EXPIRATION_DATE is the key for the Date kept in subscriptionExpirationDate. The
     * token, type, fees, from and to keys have no field in this class.
     */
    public static final String SUBSCRIPTION_EXPIRATION_DATE = "subscription_expire";
    public static final String SUBSCRIPTION_TOKEN = "purchase_token";

    public static final String SUBSCRIPTION_TYPE = "subscription_type";
    public static final String SUBSCRIPTION_FEES = "subscription_fees";
    public static final String SUBSCRIPTION_FROM = "subscription_from";
    public static final String SUBSCRIPTION_TO = "subscription_to";


    public static final String HELPER_MODE = "helper_mode";


    public static final String IS_BLOCKED = "is_blocked";
    public static final String IS_PREMIUM = "is_premium";
    /**
     * Holds is_network_boosted, not is_boosted.
     */
    public static final String IS_BOOSTED = "is_network_boosted";
    public static final String BOOSTED_EXPIRATION = "boosted_expiration";
    public static final String IS_MODERATOR = "is_moderator";

    public static final String EDUCATED_WITH_HELPER = "educated_with_helper";

    public static final String ALERT_TYPE = "alert_type";
    public static final String ALERT_VALUE = "alert_value";
    public static final String ALERT = "alert";


    private String image;
    private String name;
    private String numUsers;
    private String description;
    private String keywords;

    /**
     * Both default to 0 and take any value the setters are given; no range is enforced.
     */
    private int noOfReviews;
    private float avgRating;

    /**
     * Capitalised field name, read and written only through getSourceFileUri and setSourceFileUri.
     */
    private String SourceFileUri;
    private boolean isJoined;
    private boolean isPending;
    private boolean isPrivate;
    private boolean isAdmin;
    private String network_id;
    /**
     * Selection flag with no matching key constant, changed through setSelected.
     */
    private boolean selected;
    private String admin_username;

    private boolean isBoosted;
    /**
     * Kept as text, unlike subscriptionExpirationDate, which is a Date.
     */
    private String boostedExpiration;
    private boolean isPremium;
    private boolean isModerator;
    /**
     * Nothing ties this to the NETWORK_TYPE_ values "1" and "0"; the setter stores any string,
     * null included.
     */
    private String networkType;
    private boolean isHelper;
    private boolean isBlocked;
    private Date subscriptionExpirationDate;
    private boolean isEducatedWithHelper;


    public Date getSubscriptionExpirationDate()
    {
        // Returns the stored Date object itself, so changing it through the returned reference
        // changes this network; it is null until set.
        return subscriptionExpirationDate;
    }

    public void setSubscriptionExpirationDate(Date subscriptionExpirationDate)
    {
        this.subscriptionExpirationDate = subscriptionExpirationDate;
    }

    public boolean isEducatedWithHelper()
    {
        return isEducatedWithHelper;
    }

    public void setIsEducatedWithHelper(boolean isEducatedWithHelper)
    {
        this.isEducatedWithHelper = isEducatedWithHelper;
    }

    public boolean isBoosted()
    {
        return isBoosted;
    }

    public void setIsBoosted(boolean isBoosted)
    {
        this.isBoosted = isBoosted;
    }

    public boolean isPremium()
    {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium)
    {
        this.isPremium = isPremium;
    }

    public boolean isModerator()
    {
        return isModerator;
    }

    public void setIsModerator(boolean isModerator)
    {
        this.isModerator = isModerator;
    }

    public boolean isHelper()
    {
        return isHelper;
    }

    public void setIsHelper(boolean isHelper)
    {
        this.isHelper = isHelper;
    }

    /**
     * The blocked, pending, private and admin flags use getIs names, while the other flags use is
     * names.
     */
    public boolean getIsBlocked()
    {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked)
    {
        this.isBlocked = isBlocked;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean isSelected)
    {
        selected = isSelected;
    }

    public String getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(String networkType)
    {
        this.networkType = networkType;
    }

    public String getBoostedExpiration()
    {
        return boostedExpiration;
    }

    public void setBoostedExpiration(String boostedExpiration)
    {
        this.boostedExpiration = boostedExpiration;
    }

    public String getNetworkId()
    {
        return network_id;
    }

    public void setNetworkId(String id)
    {
        this.network_id = id;
    }

    public String getAdminUsername()
    {
        return admin_username;
    }

    public void setAdminUsername(String username)
    {
        this.admin_username = username;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The parameter is called title, but it sets name.
     */
    public void setName(String title)
    {
        this.name = title;
    }

    /**
     * The user count is stored as text and has to be parsed before any arithmetic.
     */
    public String getNumUsers()
    {
        return numUsers;
    }

    public void setNumUsers(String numUsers)
    {
        this.numUsers = numUsers;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getSourceFileUri()
    {
        return SourceFileUri;
    }

    public void setSourceFileUri(String sourceFileUri)
    {
        this.SourceFileUri = sourceFileUri;
    }

    public boolean isJoined()
    {
        return isJoined;
    }

    public void setIsJoined(boolean isJoined)
    {
        this.isJoined = isJoined;
    }

    public boolean getIsPending()
    {
        return isPending;
    }

    public void setIsPending(boolean isPending)
    {
        this.isPending = isPending;
    }

    public boolean getIsPrivate()
    {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate)
    {
        this.isPrivate = isPrivate;
    }

    public boolean getIsAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }

    public float getAvgRating()
    {
        // Returns 0.0f until a rating has been set.
        return avgRating;
    }

    public void setAvgRating(float avgRating)
    {
        this.avgRating = avgRating;
    }

    public int getNoOfReviews()
    {
        return noOfReviews;
    }

    public void setNoOfReviews(int noOfReviews)
    {
        this.noOfReviews = noOfReviews;
    }
}
