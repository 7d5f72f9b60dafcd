/*
 * Stand-in for the floatingsearchview library's search bar, which no reachable registry serves: a
 * home button, the query field, a progress indicator, a clear button, one button per item of the
 * menu that the layout names (app:floatingSearch_menu), and the suggestions under the bar. Only
 * the members that the app calls.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.arlib.floatingsearchview.suggestions.SuggestionView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.Collections;
import java.util.List;

public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnClearSearchActionListener {
        void onClearSearchClicked();
    }

    private final EditText queryView;
    private final ProgressBar progressView;
    private final ImageButton clearButton;
    private final LinearLayout suggestionsView;
    private String oldQuery = "";
    private boolean settingTitle;

    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnFocusChangeListener focusChangeListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnClearSearchActionListener clearSearchActionListener;
    private SuggestionView.BindSuggestionCallback bindSuggestionCallback;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The bar itself takes the focus that the query field gives up.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#3F51B5"));
        addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        bar.addView(button(context.getDrawable(android.R.drawable.ic_menu_sort_by_size), "Home", () -> {
            if (homeActionClickListener != null) {
                homeActionClickListener.onHomeClicked();
            }
        }));

        queryView = new EditText(context);
        queryView.setSingleLine(true);
        queryView.setHint("Search...");
        queryView.setTextColor(Color.WHITE);
        queryView.setHintTextColor(Color.parseColor("#C5CAE9"));
        queryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(queryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressView.setVisibility(GONE);
        bar.addView(progressView);

        clearButton = button(context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel), "Clear", () -> {
            queryView.setText("");
            if (clearSearchActionListener != null) {
                clearSearchActionListener.onClearSearchClicked();
            }
        });
        clearButton.setVisibility(GONE);
        bar.addView(clearButton);

        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("floatingSearch_menu")) {
                PopupMenu holder = new PopupMenu(context, this);
                holder.getMenuInflater().inflate(attrs.getAttributeResourceValue(i, 0), holder.getMenu());
                Menu menu = holder.getMenu();
                // Every item becomes a bar button whatever its showAsAction; the library's search
                // bar puts items that are not shown as actions into an overflow menu.
                for (int j = 0; j < menu.size(); j++) {
                    final MenuItem item = menu.getItem(j);
                    bar.addView(button(item.getIcon(), item.getTitle(), () -> {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onActionMenuItemSelected(item);
                        }
                    }));
                }
            }
        }

        suggestionsView = new LinearLayout(context);
        suggestionsView.setOrientation(VERTICAL);
        suggestionsView.setBackgroundColor(Color.WHITE);
        suggestionsView.setVisibility(GONE);
        addView(suggestionsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                clearButton.setVisibility(newQuery.isEmpty() ? GONE : VISIBLE);
                if (!settingTitle && !newQuery.equals(oldQuery) && queryChangeListener != null) {
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        queryView.setOnEditorActionListener((v, actionId, event) -> {
            if (searchListener != null) {
                searchListener.onSearchAction(getQuery());
            }
            return true;
        });
        queryView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                suggestionsView.setVisibility(GONE);
            }
            if (focusChangeListener != null) {
                if (hasFocus) {
                    focusChangeListener.onFocus();
                } else {
                    focusChangeListener.onFocusCleared();
                }
            }
        });
    }

    private ImageButton button(Drawable icon, CharSequence label, Runnable action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(icon);
        button.setContentDescription(label);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    public void setOnClearSearchActionListener(OnClearSearchActionListener listener) {
        clearSearchActionListener = listener;
    }

    public void setOnBindSuggestionCallback(SuggestionView.BindSuggestionCallback callback) {
        bindSuggestionCallback = callback;
    }

    public String getQuery() {
        return queryView.getText().toString();
    }

    /** Shows title in the bar without reporting it as typed text. */
    public void setSearchBarTitle(CharSequence title) {
        settingTitle = true;
        queryView.setText(title);
        settingTitle = false;
    }

    public void setSearchFocused(boolean focused) {
        if (focused) {
            queryView.requestFocus();
        } else {
            clearSearchFocus();
        }
    }

    public void clearSearchFocus() {
        if (queryView.hasFocus()) {
            requestFocus();
        }
    }

    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        suggestionsView.removeAllViews();
        for (int i = 0; i < suggestions.size(); i++) {
            final SearchSuggestion item = suggestions.get(i);
            SuggestionView row = new SuggestionView(getContext());
            row.textView.setText(item.getBody());
            row.setOnClickListener(v -> {
                if (searchListener != null) {
                    searchListener.onSuggestionClicked(item);
                }
            });
            if (bindSuggestionCallback != null) {
                bindSuggestionCallback.bindSuggestion(row, row.leftIcon, row.textView, item, i);
            }
            suggestionsView.addView(row);
        }
        suggestionsView.setVisibility(suggestions.isEmpty() ? GONE : VISIBLE);
    }

    public void clearSuggestions() {
        swapSuggestions(Collections.<SearchSuggestion>emptyList());
    }
}
