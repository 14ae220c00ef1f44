/*
 * Runs a three-tab search screen in which a typed query is sent to the search service on a
 * background task and the result is broadcast through the callback center to whichever tab
 * fragments are listening. Pressing the search button or the keyboard search action both funnel
 * into performSearch, which reveals the tabs and pager and starts a GetSearchResultTask. The clear
 * button sends an empty result through the same channel and returns the screen to its initial
 * logo-only state. The pager, tab strip and logo visibility are shared state toggled by these
 * handlers.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.CPagerSlidingTabStrip;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.SearchService;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the search views and wires their listeners in onCreate. The search results themselves are
 * delivered to the fragments by broadcast rather than passed to them directly.
 */
public class SearchActivity extends StandardActivity {
    /**
     * The adapter that provides the fragments for each of the search tabs.
     */
    private SearchPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Tab strip bound to mViewPager. It is assigned after the page-change listener that refreshes
     * it is registered.
     */
    private CPagerSlidingTabStrip tabs;
    private ImageView clearBtn;
    private ImageView searchLogo;
    private EditText searchText;
    private SearchService searchService;
    /**
     * Compared case-insensitively with each finished query to decide the "latest" flag sent with
     * the result.
     */
    private String lastSearchQuery = null;
    private InputMethodManager inputMethodManager;

    /**
     * Plays a fade animation instead of the default transition when the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchText = (EditText) findViewById(R.id.txtSearch);
        // Labels the keyboard action key and gives it the search action id that the editor
        // listener below checks for.
        searchText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        clearBtn = (ImageView) findViewById(R.id.clearbtn);
        ImageView searchBtn = (ImageView) findViewById(R.id.searchBtn);
        searchLogo = (ImageView) findViewById(R.id.search_logo);
        searchService = ApplicationContext.getInstance().getService(SearchService.class);

        int mainColor = ContextCompat.getColor(this, R.color.appMainColor);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Tab order is articles, pages, topics. Index count - 1, which is 2 here, is the topics
        // tab.
        List<SearchPagerAdapter.TabPage> tabPages = new ArrayList<>();
        SearchPagerAdapter.TabPage tab = new SearchPagerAdapter.TabPage(new ArticleSearchFragment(), "مطالب", mainColor);
        tabPages.add(tab);
        tab = new SearchPagerAdapter.TabPage(new PageSearchFragment(), "مجله ها", mainColor);
        tabPages.add(tab);
        tab = new SearchPagerAdapter.TabPage(new TopicSearchFragment(), "موضوعات", mainColor);
        tabPages.add(tab);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SearchPagerAdapter(this, tabPages) {
            // Every tab uses black as its highlighted accent, whatever its position.
            @Override
            protected int getAccentColorHighlighted(int position) {
                return ContextCompat.getColor(SearchActivity.this, R.color.black);
            }
        };

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The first selection is made before the listener is added, so it never reaches tabs while
        // that field is still null.
        mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 1);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the strip so the newly selected tab picks up its highlighted styling.
                tabs.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs = (CPagerSlidingTabStrip) findViewById(R.id.tabs);

        // Bind the tabs to the ViewPager
        mViewPager.setOffscreenPageLimit(2);
        tabs.setViewPager(mViewPager);
        tabs.setDividerColor(ContextCompat.getColor(this, R.color.appMainColor));
        tabs.setBackgroundColor(ContextCompat.getColor(this, R.color.appMainColor));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only when there is text. INVISIBLE keeps its layout
                // space so the field does not shift.
                if (searchText.getText().toString().length() > 0)
                    clearBtn.setVisibility(View.VISIBLE);
                else
                    clearBtn.setVisibility(View.INVISIBLE);
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                // Sends empty lists for all three categories so listening fragments replace any
                // earlier results with nothing.
                SearchResult searchResult = new SearchResult();
                searchResult.Posts = new ArrayList<>();
                searchResult.Topics = new ArrayList<>();
                searchResult.Pages = new ArrayList<>();
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.searchResultReceived, searchResult, true, true);
                tabs.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                searchLogo.setVisibility(View.VISIBLE);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the search action and returns false for others so default handling
                // still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // The tabs and pager stay hidden until the first non-empty search, leaving only the logo
        // visible.
        tabs.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
    }

    /**
     * Does nothing for an empty field. Otherwise it jumps to the last tab, swaps the logo for the
     * pager, hides the keyboard, then starts the query on a new task.
     */
    void performSearch() {
        if (searchText.getText().toString().length() > 0) {
            mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 1);
            searchLogo.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            new GetSearchResultTask().execute(searchText.getText().toString());
            tabs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a blocking progress dialog, runs the search off the main thread, then dismisses the
     * dialog, logs the query and broadcasts the result.
     */
    private class GetSearchResultTask extends CAsyncTask<String, Void, SearchResult> {
        String query;
        ProgressDialog progressDialog;

        @Override
        protected SearchResult doInBackground(String... params) {
            // Only the first parameter is used. It is kept in a field so onPostExecute can log and
            // compare it.
            query = params[0];
            return searchService.search(query);
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SearchActivity.this);
                progressDialog.setMessage("لطفا شکیبا باشید ...");
                progressDialog.show();
                // The dialog cannot be dismissed by touch or back, so the user waits until
                // onPostExecute closes it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected void onPostExecute(SearchResult searchResult) {
            // Skips dismissal when the activity is finishing, since the dialog's window may
            // already be gone.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A failure in analytics logging is caught, so the result is still broadcast. The
            // stack trace is printed only in debug mode.
            try {
                Answers.getInstance().logSearch(new SearchEvent()
                        .putQuery(query));
            } catch (Exception ex) {
                if (UserConfig.DEBUG_MODE)
                    ex.printStackTrace();

                Log.w("Search", "Unable to log search event for " + query);
            }

            // Example: if lastSearchQuery is "Tea" and the query is "tea", latest is true, and any
            // differing non-null value makes it false.
            boolean latest = (lastSearchQuery == null || lastSearchQuery.equalsIgnoreCase(query));
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.searchResultReceived, searchResult, latest, false);
        }
    }
}
