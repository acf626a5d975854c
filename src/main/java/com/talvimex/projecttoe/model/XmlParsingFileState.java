/*
 * Holds just two string constants, "countries" and "states", and no other members.
 */
package com.talvimex.projecttoe.model;

public class XmlParsingFileState {

    public static final String Countries = "countries";
    public static final String States = "states";
}
