/*
 * Text view that draws its text in a typeface from FontAwesomeCache. Each of the three
 * constructors applies it after the superclass has set up the view.
 */
package com.talvimex.projecttoe.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvimex.projecttoe.util.FontAwesomeCache;

public class FontAwesomeTextView extends TextView {

    /**
     * Shared by every instance, so the cache is asked again only until one lookup succeeds.
     */
    private static Typeface theTypeface;

    public FontAwesomeTextView(Context context) {
        super(context);
        setAwesomeFont(context);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAwesomeFont(context);

    }

    public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAwesomeFont(context);
    }


    private void setAwesomeFont(Context context) {
        // Skipped in the layout editor preview, where isInEditMode is true, which leaves the
        // default typeface.
        if (!isInEditMode()) {
            if (theTypeface == null) {
                theTypeface = FontAwesomeCache.getTypeface(context);
            }
            // A null result keeps the default typeface, and the field stays null, so the next view
            // that is built asks the cache again.
            if (theTypeface != null) {
                this.setTypeface(theTypeface);
            }
        }
    }
}
