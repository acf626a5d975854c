/*
 * Reads a bundled XML resource shaped like a property list into a list of string maps, one per
 * dict element. It also keeps a separate list of every value stored under the key name. The
 * constructor picks the resource, loadLists fills both lists in a single pass, and the two lookups
 * then translate between a code and a name by scanning a given list. Until loadLists runs, the
 * getters return empty lists.
 */
package com.talvimex.projecttoe.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.talvimex.projecttoe.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParsing {

    Context context;

    /**
     * One map per closed dict, in document order.
     */
    List<HashMap<String,String>> listResult;

    /**
     * Values stored under name, in document order; index i matches the i-th dict only when every
     * dict has a name entry.
     */
    List<String> namesList;

    XmlResourceParser parser;

    public PlistParsing(Context ctx, String fileName) {

        context = ctx;
        listResult = new ArrayList<>();
        namesList = new ArrayList<>();

        // Only states and countries are recognised. Any other name leaves parser null, and
        // loadLists then fails with a NullPointerException.
        if (fileName.equals("states")) {
            parser = context.getResources().getXml(R.xml.states);
        }
        if (fileName.equals("countries")) {
            parser = context.getResources().getXml(R.xml.countries);
        }

    }


    /**
     * Walks the parser events once, pairing each key's text with the text of the next string
     * element. For example, a dict with key code, string CA, key name, string Canada yields the
     * map {code=CA, name=Canada} and adds Canada to namesList. A parse or read error is printed
     * and stops the walk, keeping what was read so far. The parser is never reset, so a second
     * call finds it at END_DOCUMENT and adds nothing.
     */
    public void loadLists() {

        int eventType = -1;
        String keyStaring = null;
        boolean keyTag = false;
        boolean valueTag = false;

        // Collects the pairs of the current dict. It is swapped for a fresh map after each dict
        // closes, so no map is shared between entries.
        HashMap<String,String> hashmap = new HashMap<>();

        try {

            eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {

                switch(eventType) {
                    case XmlPullParser.START_TAG :
                        // A new key clears valueTag, so only a string that comes after this key is
                        // taken as its value.
                        if(parser.getName().equals("key")) {
                            keyTag = true;
                            valueTag = false;
                        }
                        if(parser.getName().equals("string")) {
                            valueTag = true;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        // Key text is recorded only while no string is open, so a string's text is
                        // never taken for a key.
                        if(keyTag == true && valueTag == false) {
                            keyStaring = parser.getText();
                        }

                        if(valueTag == true) {
                            if(keyTag == true) {
                                String stringvalue = parser.getText();
                                // Both flags reset after a pair is stored, so a second string
                                // without a new key in front is ignored. A repeated key in one
                                // dict overwrites the earlier value.
                                hashmap.put(keyStaring, stringvalue);

                                if(keyStaring.equals("name")) {
                                    namesList.add(stringvalue);
                                }
                                keyTag = false;
                                valueTag = false;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        // Closing a dict commits its map even when empty; other end tags such as
                        // key, string or array change nothing.
                        if(parser.getName().equals("dict")) {
                            listResult.add(hashmap);
                            hashmap = new HashMap<>();
                        }
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the whole list without stopping, so when two maps share a code, the later map's name
     * wins. Returns null when nothing matches. Every map needs a code entry, since equals is
     * called on it; with the map above, code CA returns Canada.
     */
    public String getCountryOrStateName(String code , List<HashMap<String,String>> myListResult) {
        String result = null;

        for(int i=0; i <  myListResult.size(); i++) {
            if(myListResult.get(i).get("code").equals(code)) {
                result = myListResult.get(i).get( "name");
            }
        }

        return result;
    }

    /**
     * Reverse of getCountryOrStateName, with the same full scan, last match winning and null when
     * nothing matches. Here every map needs a name entry.
     */
    public String getCode(String countryOrStateName , List<HashMap<String,String>> myListResult) {
        String result = null;

        for(int i=0; i <  myListResult.size(); i++) {
            if(myListResult.get(i).get("name").equals(countryOrStateName)) {
                result = myListResult.get(i).get( "code");
            }
        }

        return result;
    }

    /**
     * Returns the field itself, so changes made by callers show up in this object.
     */
    public List<HashMap<String, String>> getListResult() {
        return listResult;
    }

    public void setListResult(List<HashMap<String, String>> listResult) {
        this.listResult = listResult;
    }

    public List<String> getNamesList() {
        return namesList;
    }

    public void setNamesList(List<String> namesList) {
        this.namesList = namesList;
    }
}
