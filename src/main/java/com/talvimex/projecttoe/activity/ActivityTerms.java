/*
 * Displays the terms screen by setting its layout; it adds no state or behaviour of its own.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;

import com.talvimex.projecttoe.R;

public class ActivityTerms extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
