/*
 * Mutable badge-state holder that, unlike Profile, is not Serializable. It keeps two integer lists
 * of obtained and non-obtained badges, an ambassador number, and one boolean per badge kind, each
 * read through a hasXBadge getter and written by a setter. No method links the fields: setting a
 * boolean leaves the lists untouched, and the lists stay null until their setters run.
 */
package com.talvimex.projecttoe.model;

import java.util.List;

public class ToeBadges {


    /**
     * The getters hand back these very list references, not copies, so a caller that edits a
     * returned list changes this object's state too.
     */
    private List<Integer> obtainedBadges;
    private List<Integer> nonObtainedBadges;

    /**
     * Separate from hasAmbassadorBadge; the class never derives one from the other, so callers
     * must keep both set themselves.
     */
    private int ambassador;

    private boolean hasAmbassadorBadge;
    private boolean hasGratitudeBadge;
    private boolean hasFriendShipBadge;
    private boolean hasHugsBadge;
    private boolean hasHelperBadge;
    private boolean hasSocialBadge;
    private boolean hasPremiumBadge;
    private boolean hasLoyalBadge;
    /**
     * hasRecruit, hasTraining and hasLocked drop the Badge suffix in the field name, yet they are
     * read through hasRecruitBadge, hasTrainingBadge and hasLockedBadge.
     */
    private boolean hasRecruit;
    private boolean hasTraining;
    private boolean hasLocked;


    /**
     * String keys for each badge kind; IS_HELPER and IS_PREMIUM have the same text as the
     * same-named keys in Profile.
     */
    public static final String HUGS = "hugs";
    public static final String FRIENDSHIP = "friendship";
    public static final String GRATITUDE = "gratitude";
    public static final String AMBASSADOR = "ambassador";
    public static final String IS_HELPER = "is_helper";
    public static final String IS_PREMIUM = "is_premium";
    public static final String LOYAL = "loyal";
    public static final String RECRUIT = "recruit";
    public static final String SOCIAL = "social";
    public static final String TRAINING = "training";
    public static final String LOCKED = "locked";





    public boolean hasPremiumBadge() {
        return hasPremiumBadge;
    }

    public void setHasPremiumBadge(boolean hasPremium) {
        hasPremiumBadge = hasPremium;
    }

    public boolean hasSocialBadge() {
        return hasSocialBadge;
    }

    public void setHasSocialBadge(boolean hasSocialBadge) {
        this.hasSocialBadge = hasSocialBadge;
    }

    public boolean hasHelperBadge() {
        return hasHelperBadge;
    }

    public void setHasHelperBadge(boolean hasHelperBadge) {
        this.hasHelperBadge = hasHelperBadge;
    }

    public boolean hasHugsBadge() {
        return hasHugsBadge;
    }

    public void setHasHugsBadge(boolean hasHugsBadge) {
        this.hasHugsBadge = hasHugsBadge;
    }


    public boolean hasFriendShipBadge() {
        return hasFriendShipBadge;
    }

    public void setHasFriendShipBadge(boolean hasFriendShipBadge) {
        this.hasFriendShipBadge = hasFriendShipBadge;
    }

    public boolean hasGratitudeBadge() {
        return hasGratitudeBadge;
    }

    public void setHasGratitudeBadge(boolean hasGratitudeBadge) {
        this.hasGratitudeBadge = hasGratitudeBadge;
    }


    public boolean hasAmbassadorBadge() {
        return hasAmbassadorBadge;
    }

    public void setHasAmbassadorBadge(boolean hasAmbassador) {
        hasAmbassadorBadge = hasAmbassador;
    }

    public boolean hasLoyalBadge() {
        return hasLoyalBadge;
    }

    public void setHasLoyalBadge(boolean hasLoyalBadge) {
        this.hasLoyalBadge = hasLoyalBadge;
    }

    public boolean hasRecruitBadge() {
        return hasRecruit;
    }

    public void setHasRecruitBadge(boolean hasRecruit) {
        this.hasRecruit = hasRecruit;
    }

    public boolean hasTrainingBadge() {
        return hasTraining;
    }

    /**
     * Writes hasTraining, which hasTrainingBadge reads back.
     */
    public void satHasTrainingBadge(boolean hasTraining) {
        this.hasTraining = hasTraining;
    }

    public boolean hasLockedBadge() {
        return hasLocked;
    }

    public void setHasLockedBadge(boolean hasLocked) {
        this.hasLocked = hasLocked;
    }


    public int getAmbassador() {
        return ambassador;
    }

    public void setAmbassador(int ambassador) {
        this.ambassador = ambassador;
    }


    /**
     * Returns null until setObtainedBadges has been called.
     */
    public List<Integer> getObtainedBadges() {
        return obtainedBadges;
    }

    public void setObtainedBadges(List<Integer> obtainedBadges) {
        this.obtainedBadges = obtainedBadges;
    }

    public List<Integer> getNonObtainedBadges() {
        return nonObtainedBadges;
    }

    /**
     * Accepts null, which getNonObtainedBadges then returns unchanged.
     */
    public void setNonObtainedBadges(List<Integer> nonObtainedBadges) {
        this.nonObtainedBadges = nonObtainedBadges;
    }
}
