/*
 * Int codes for the three advertising kinds, numbered 1 to 3.
 */
package com.talvimex.projecttoe.controller;

public class AdvertisingType {
    public static final int ONLINE_THERAPY_POST = 1;
    public static final int BOOST_POST = 2 ;
    public static final int RELATIONSHIP_ADVISOR = 3;

}
