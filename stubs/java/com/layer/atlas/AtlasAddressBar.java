// Stand-in for Layer Atlas: a participant picker. It lists the given identities by name, one check
// box each; typing filters the list by name.
package com.layer.atlas;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Identity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AtlasAddressBar extends LinearLayout {
    private final EditText filter;
    private final LinearLayout list;
    private final Set<Identity> selected = new LinkedHashSet<>();

    public AtlasAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        filter = new EditText(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        addView(filter);
        addView(scroll);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString().toLowerCase(Locale.ROOT);
                for (int i = 0; i < list.getChildCount(); i++) {
                    CheckBox box = (CheckBox) list.getChildAt(i);
                    box.setVisibility(box.getText().toString().toLowerCase(Locale.ROOT).contains(typed) ? VISIBLE : GONE);
                }
            }
        });
    }

    /**
     * Rows show no pictures, so picasso is unused.
     */
    public AtlasAddressBar init(LayerClient layerClient, Picasso picasso, Set<Identity> available) {
        list.removeAllViews();
        selected.clear();
        List<Identity> identities = new ArrayList<>(available);
        Collections.sort(identities, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        for (final Identity identity : identities) {
            CheckBox box = new CheckBox(getContext());
            box.setText(identity.getDisplayName());
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    selected.add(identity);
                } else {
                    selected.remove(identity);
                }
            });
            list.addView(box);
        }
        return this;
    }

    public Set<Identity> getSelectedParticipants() {
        return new HashSet<>(selected);
    }
}
