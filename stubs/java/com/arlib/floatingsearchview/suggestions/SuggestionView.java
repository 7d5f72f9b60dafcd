/*
 * Stand-in for the floatingsearchview library's suggestion row: an icon and a text, which the
 * BindSuggestionCallback may restyle.
 */
package com.arlib.floatingsearchview.suggestions;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class SuggestionView extends LinearLayout {

    public interface BindSuggestionCallback {
        void bindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition);
    }

    public final ImageView leftIcon;
    public final TextView textView;

    public SuggestionView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(android.R.drawable.ic_menu_search);
        leftIcon.setColorFilter(Color.GRAY);
        textView = new TextView(context);
        textView.setTextSize(16);
        addView(leftIcon);
        addView(textView);
    }
}
