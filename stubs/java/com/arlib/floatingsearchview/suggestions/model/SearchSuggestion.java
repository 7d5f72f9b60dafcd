/*
 * Stand-in for the floatingsearchview library's suggestion type: an item that the search bar
 * lists under itself, shown by its body.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {

    String getBody();
}
