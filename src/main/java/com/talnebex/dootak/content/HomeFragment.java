/*
 * Runs the home screen: a sectioned showcase list, a search overlay over that list, and a side
 * drawer holding the account, wallet and menu items. onCreateView finds the views, wires the
 * listeners and starts the first LoadSectionsTask. CallbackCenter events arrive in callback() only
 * between onResume and onPause, and each one is posted to ApplicationContext.applicationHandler
 * before it touches the UI. Three CAsyncTask subclasses fetch sections, search results and the
 * score/wallet pair. Their onPostExecute methods write into the shared fields sections,
 * searchResult and userWallet. closeSearch undoes everything the search-field focus listener set
 * up, and it also serves back-press handling.
 */
package com.talnebex.dootak.content;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.animation.AnimatorListenerAdapter;
import com.belvotix.core.android.widget.animation.RotateAnimationSet;
import com.belvotix.core.android.widget.loading.RotateLoading;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.belvotix.core.android.widget.support.OnItemClickListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talnebex.dootak.content.drawer.CDividerItemDecoration;
import com.talnebex.dootak.content.drawer.NavigationDrawerAdapter;
import com.talnebex.dootak.content.drawer.NavigationDrawerItem;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.chat.AbstractBundleFragment;
import com.talnebex.manmamanam.content.android.module.chat.BundleFragment;
import com.talnebex.manmamanam.content.android.module.chat.BundleLoader;
import com.talnebex.manmamanam.content.android.module.chat.DynamoBundleLoader;
import com.talnebex.manmamanam.content.android.module.content.ContactUsFragment;
import com.talnebex.manmamanam.content.android.module.content.SettingFragment;
import com.talnebex.manmamanam.content.android.module.login.LogoutTask;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.android.module.wallet.IncreaseCreditFragment;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListAdapter;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListView;
import com.talnebex.manmamanam.content.common.Pair;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.profiler.TimeTracker;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.DynamoCaseService;
import com.talnebex.manmamanam.content.service.SearchService;
import com.talnebex.manmamanam.content.service.UserService;
import com.talnebex.manmamanam.content.service.WalletService;
import com.soroushmehr.GhadamBeGhadam.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends AbstractBundleFragment {

    /**
     * Drawer that wraps the whole layout. setDrawerEnabled locks it while search is open, and
     * openDrawerBtn opens it from the right edge.
     */
    private DrawerLayout drawer;
    private EditText searchTxt;
    private View backBtn, searchBtn, cancelBtn, openDrawerBtn;
    private RecyclerView searchResultContainer;
    /**
     * Latest search result shared by GetSearchResultTask, which replaces it, and closeSearch,
     * which clears it. It stays null until the first search finishes, so both the adapter and
     * closeSearch must accept null.
     */
    private SearchResult searchResult;
    private SearchResultAdapter searchResultAdapter;
    private RotateLoading searchingRotateLoading;
    private TextView searchingText;
    private DynamoCaseService dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);
    private SearchService searchService = ApplicationContext.getInstance().getService(SearchService.class);
    private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    /**
     * First wallet returned by GetMyScoreAndWalletTask. It is null until that task succeeds, and
     * the voucher dialog and increase-credit drawer items read it.
     */
    private Wallet userWallet;
    private TextView txtCredit, txtScore;
    private View refreshAccountView;
    private View rootView;
    private View actionBar;
    /**
     * Vertical offset of the action bar in pixels, kept between -actionBar.getHeight() and 0 by
     * the list's scroll listener. closeSearch animates the bar back to this value.
     */
    private int top;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Writes the balance as grouped digits of its absolute value passed through
     * Utils.persianNumbers. A minus sign is appended only for negative values, and then the
     * currency text follows. For example, -12500 is formatted as "12,500", converted, then
     * followed by "-" and the suffix. Zero and positive values get no sign.
     */
    private static void updateBalance(TextView txtCredit, long newBalance) {
        String sign = newBalance == 0 ? "" : (newBalance > 0 ? "" : "-");
        txtCredit.setText(Utils.persianNumbers(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(newBalance))) + sign + " تومان");
    }

    /**
     * Formats the absolute value of the score with US grouping, converts the digits with
     * Utils.persianNumbers and places them in the score label template. A negative score therefore
     * shows without its sign.
     */
    private static void updateScore(TextView textScore, long newScore) {
        textScore.setText(String.format("%s امتیاز", Utils.persianNumbers(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(newScore)))));
    }

    @Override
    public void callback(int key, Object... objects) {
        if (key == CallbackCenter.academyItemClicked) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeSearch();
                }
            });
        }
        super.callback(key, objects);
        if (key == CallbackCenter.connectedToServer) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Loads only when no load has succeeded and none is in progress. Reconnecting
                    // after a successful load therefore does not reload, and a reconnect during a
                    // load does not start a second task.
                    if (!isLoaded && !isLoading) {
                        isLoading = true;
                        loadSections(null);
                    }
                }
            });
        } else if (key == CallbackCenter.refreshAcademyTab) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        } else if (key == CallbackCenter.updateSideDrawer) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    setUpNavigationView();
                }

            });
        } else if (key == CallbackCenter.userLoggedIn) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    setUpNavigationView();
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        FirebaseMessaging.getInstance().subscribeToTopic("onscreen");
        CallbackCenter.getInstance().registerObserver(CallbackCenter.academyItemClicked, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshBundleList, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.connectedToServer, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshAcademyTab, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.userLoggedIn, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.updateSideDrawer, this);
        setUpNavigationView();
    }

    @Override
    public void onPause() {
        super.onPause();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("onscreen");
        CallbackCenter.getInstance().unregisterAll(this);
    }

    @Override
    protected BundleLoader getBundleLoader() {
        return new DynamoBundleLoader();
    }

    @Override
    protected void refreshList() {
        if (getActivity() == null || !isAdded())
            return;
        loadSections("");
    }

    @Override
    public void loadSections(String bundleId) {
        new LoadSectionsTask().execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // On API 16 and above, lays the content out under the status bar while keeping the stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        rootView = inflater.inflate(R.layout.fragment_dynamo_home, container, false);
        academySectionList = (MultiSectionListView) rootView.findViewById(R.id.mainShowcaseList);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        actionBar = rootView.findViewById(R.id.actionBar);
        searchTxt = (EditText) rootView.findViewById(R.id.searchTxt);
        searchBtn = rootView.findViewById(R.id.searchBtn);
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        openDrawerBtn = rootView.findViewById(R.id.openDrawerBtn);
        backBtn = rootView.findViewById(R.id.backBtn);
        searchResultContainer = (RecyclerView) rootView.findViewById(R.id.searchResultContainer);
        searchingRotateLoading = (RotateLoading) rootView.findViewById(R.id.searchingRotateLoading);
        searchingText = (TextView) rootView.findViewById(R.id.searchingText);

        // Starting state has the search UI hidden and only the drawer and search buttons visible.
        // The search-field focus listener and closeSearch switch between this state and search
        // mode.
        searchingRotateLoading.stop();
        searchingRotateLoading.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchResultContainer.setVisibility(View.GONE);

        openDrawerBtn.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // searchResult is still null here, so the adapter starts empty until the first search
        // completes.
        searchResultAdapter = new SearchResultAdapter(searchResult);
        searchResultContainer.setAdapter(searchResultAdapter);
        searchResultContainer.setLayoutManager(new LinearLayoutManager(getContext()));


        // Moves the refresh spinner to 25dp–100dp so it is not hidden behind the overlaid action
        // bar.
        swipeRefreshLayout.setProgressViewOffset(false, AndroidUtilities.dp(25), AndroidUtilities.dp(100));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks loading before starting the task so that a connectedToServer callback
                // arriving meanwhile does not start a second load.
                isLoading = true;
                loadSections("");
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTxt.setText("");
            }
        });


        // Clicking the results container outside any row hides the keyboard if the field is
        // focused, and otherwise acts as Back, which closeSearch handles.
        searchResultContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (searchTxt.hasFocus()) {
                    AndroidUtilities.hideKeyboard(searchTxt);
                    searchTxt.clearFocus();
                } else
                    getActivity().onBackPressed();
            }
        });

        drawer = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

        txtCredit = (TextView) drawer.findViewById(R.id.txtCredit);
        txtScore = (TextView) drawer.findViewById(R.id.txtScore);
        refreshAccountView = drawer.findViewById(R.id.refreshAccount);

        openDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        searchResultContainer.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Taps that land on no result row are intercepted (return true) and treated like
                // the container click: the first such tap hides the keyboard and the next one
                // closes search via Back. Taps on a row return false, so the row gets the event.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    if (searchTxt.hasFocus()) {
                        AndroidUtilities.hideKeyboard(searchTxt);
                        searchTxt.clearFocus();
                    } else
                        getActivity().onBackPressed();

                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });


        searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Gaining focus enters search mode. The action bar slides fully into view, the
                // results container fades in from alpha 0 over 200 ms, back replaces the drawer
                // button, and the drawer is locked. Losing focus only hides the keyboard, and the
                // rest of search mode stays until closeSearch runs.
                if (focused) {
                    searchBtn.setVisibility(View.GONE);
                    if (searchTxt.getText().length() == 0) {
                        cancelBtn.setVisibility(View.GONE);
                    } else {
                        cancelBtn.setVisibility(View.VISIBLE);
                    }

                    actionBar.animate().translationY(0).setDuration(200);

                    searchingRotateLoading.stop();
                    searchingRotateLoading.setVisibility(View.GONE);
                    searchingText.setVisibility(View.GONE);

                    searchResultContainer.setVisibility(View.VISIBLE);
                    searchResultContainer.setAlpha(0);
                    searchResultContainer.clearAnimation();
                    // The listener removes itself at the end so it is not reused by later
                    // animate() calls on the same view.
                    searchResultContainer.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            searchResultContainer.animate().setListener(null);
                        }
                    });
                    backBtn.setVisibility(View.VISIBLE);
                    openDrawerBtn.setVisibility(View.GONE);
                    AndroidUtilities.showKeyboard(searchTxt);
                    setDrawerEnabled(false);
                } else {
                    AndroidUtilities.hideKeyboard(searchTxt);
                }
            }
        });

        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear button in step with the text: it is hidden when the field is
                // empty and shown otherwise.
                if (editable.length() == 0) {
                    cancelBtn.setVisibility(View.GONE);
                } else {
                    cancelBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTxt.requestFocus();
                AndroidUtilities.showKeyboard(searchTxt);
            }
        });

        academySectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only top drives the bar: it moves opposite to dy and is clamped. Example with a
                // 56 px bar: top 0, dy 20 gives -20. dy 50 then gives -70, clamped to -56. dy -30
                // then gives -26. Any running bar animation is cancelled so it does not fight the
                // direct translation.
                int[] outLocation = new int[2];
                actionBar.getLocationOnScreen(outLocation);
                top = top - dy;
                if (top < -actionBar.getHeight())
                    top = -actionBar.getHeight();
                else if (top > 0)
                    top = 0;
                actionBar.animate().cancel();
                actionBar.setTranslationY(top);


                // Pull-to-refresh is enabled only when the first adapter position is visible
                // (index 0, or -1 when empty) and its top edge is not scrolled above the list.
                // This stops a mid-list upward drag from triggering a refresh.
                int firstItemTop = 0;
                if (academySectionList != null && academySectionList.getChildCount() != 0) {
                    View topChild = academySectionList.getChildAt(0);
                    firstItemTop = topChild.getTop();
                }


                LinearLayoutManager layoutManager = (LinearLayoutManager) academySectionList.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                swipeRefreshLayout.setEnabled(firstVisibleItem <= 0 && firstItemTop >= 0);
            }
        });

        emptyDialog = rootView.findViewById(R.id.emptyDialog);
        emptyDialogBtn = rootView.findViewById(R.id.emptyDialogBtn);
        // Retry button of the empty state: hides it, shows the main spinner and reloads. isLoading
        // is set first for the same reason as in the swipe handler.
        emptyDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyDialog.setVisibility(View.GONE);
                isLoading = true;
                rotateLoading.setVisibility(View.VISIBLE);
                rotateLoading.start();
                loadSections(null);
            }
        });


        // Replaces the click listener set on the same view earlier in this method, so only this
        // one runs. It requests focus only when the field lacks it, which triggers the focus
        // listener's search-mode setup.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchTxt.hasFocus()) {
                    searchTxt.requestFocus();
                    AndroidUtilities.showKeyboard(searchTxt);
                }

            }
        });
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Runs the search on the keyboard's search action, and on IME_NULL, which is sent
                // for the Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        rotateLoading.start();
        // sections is the list the adapter reads. LoadSectionsTask refills it in place, so the
        // adapter keeps the same list instance.
        sections = new ArrayList<>();
        adapter = new MultiSectionListAdapter(sections);
        academySectionList.setAdapter(adapter);
        rotateLoading.setVisibility(View.VISIBLE);
        rotateLoading.start();
        loadSections("");
        return rootView;
    }


    @Override
    public void refresh() {
        super.refresh();
        if (academySectionList != null && academySectionList.getAdapter() != null && academySectionList.getAdapter().getItemCount() != 0) {
            academySectionList.scrollToPosition(0);
        }
    }

    /**
     * Returns true when a search was open and has now been closed, so the caller should consume
     * Back. Returns false when there was nothing to close.
     */
    public boolean onBackPressed() {
        return closeSearch();
    }

    private void performSearch() {

        // Does nothing for empty text. Otherwise it hides the keyboard and starts a search task
        // with the current text.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchTxt.getText().toString().length() > 0) {
            imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
            new GetSearchResultTask().execute(searchTxt.getText().toString());
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        // Locked mode keeps the drawer closed and blocks swipe-open while search is active.
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
    }

    private boolean closeSearch() {
        // Clears the results even when search is not open, and re-enables the drawer. The UI is
        // restored only if the field has focus or the results container is showing, and only then
        // does the method return true.
        setDrawerEnabled(true);
        if (searchResult != null)
            searchResult.clear();
        searchResultAdapter.setSearchResults(searchResult);
        searchResultAdapter.notifyDataSetChanged();
        if (searchTxt.hasFocus() || searchResultContainer.getVisibility() == View.VISIBLE) {
            searchTxt.clearFocus();
            searchTxt.setText("");
            searchingRotateLoading.stop();
            searchingRotateLoading.setVisibility(View.GONE);
            searchingText.setVisibility(View.GONE);
            // Resets alpha to 1 and drops any pending listener, so the fade-out starts from a
            // known state even if the fade-in is still running. The container is set to GONE only
            // when the fade ends.
            searchResultContainer.setAlpha(1);
            searchResultContainer.clearAnimation();
            searchResultContainer.animate().setListener(null);
            searchResultContainer.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    searchResultContainer.setVisibility(View.GONE);
                    searchResultContainer.animate().setListener(null);
                }
            });
            // Restores the bar to the scroll-derived offset saved in top, not to 0, so it lines up
            // with the list's scroll state again.
            actionBar.animate().translationY(top).setDuration(200);
            backBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            openDrawerBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private void setUpNavigationView() {
        // The whole rebuild is posted to applicationHandler and gives up silently if the fragment
        // has no activity or the drawer views are missing. This makes it safe to call from
        // callbacks and from LogoutTask after the fragment has detached.
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {


                final StandardActivity activity = (StandardActivity) getActivity();
                ViewGroup navigationView = (ViewGroup) rootView.findViewById(R.id.navigationLayout);
                final DrawerLayout drawer = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
                if (activity == null || drawer == null || navigationView == null)
                    return;

                CRecyclerView drawerList = (CRecyclerView) navigationView.findViewById(R.id.drawerList);
                View profile_header = navigationView.findViewById(R.id.profile_header);
                TextView txtUserName = (TextView) navigationView.findViewById(R.id.username);
                ImageView profilePic = (ImageView) navigationView.findViewById(R.id.profilePic);
                // Clicks are dispatched later by comparing each item's title with these string
                // resources. Each title must therefore be distinct, and menu order can change
                // without changing the handler.
                final List<NavigationDrawerItem> items = new ArrayList<>();


                items.add(new NavigationDrawerItem(R.drawable.ic_categories_24dp, getString(R.string.category), Color.BLACK));
                items.add(new NavigationDrawerItem(R.drawable.ic_purchased_items_24dp, getString(R.string.purchased), Color.BLACK));

                items.add(new NavigationDrawerItem(R.drawable.ic_enter_code_24dp, getString(R.string.enterVoucherCode), Color.BLACK));
                items.add(new NavigationDrawerItem(R.drawable.ic_increase_credit_24dp, getString(R.string.txtIncreaseCredit), Color.BLACK));
                items.add(new NavigationDrawerItem(R.drawable.ic_invite_friends_24dp, getString(R.string.inviteFriends), Color.BLACK));

                items.add(new NavigationDrawerItem(R.drawable.ic_info_black_24dp, getString(R.string.aboutUs), Color.BLACK));
                items.add(new NavigationDrawerItem(R.drawable.ic_settings_24dp, getString(R.string.settings), Color.BLACK));
                if (isLogin()) {
                    User user = UserConfig.currentUserSession.getUser();
                    items.add(new NavigationDrawerItem(R.drawable.ic_logout_24dp, getString(R.string.exit), Color.RED));
                    /**
                     * user Text
                     */
                    String name;
                    // Display name priority: Nickname, then first and last name joined by a space,
                    // then whichever single name exists. When both names are null, a template with
                    // the numeric UserId is used. For example, FirstName null and LastName "X"
                    // gives "X".
                    if (user.Nickname != null) {
                        name = user.Nickname;
                    } else if (user.FirstName == null && user.LastName == null) {
                        name = String.format(Locale.ENGLISH, "کاربر %d", user.UserId);
                    } else if (user.FirstName != null && user.LastName != null)
                        name = user.FirstName + " " + user.LastName;
                    else if (user.FirstName == null) {
                        name = user.LastName;
                    } else {
                        name = user.FirstName;
                    }
                    txtUserName.setText(name);
                    /**
                     * profile picture
                     */
                    MediaController.getInstance().loadImage(profilePic, user.ProfilePic, ApplicationContext.getInstance().profilePicPlaceholder);
                } else {
                    txtUserName.setText("کاربر");
                    MediaController.getInstance().loadImage(profilePic, null, ApplicationContext.getInstance().profilePicPlaceholder);
                }


                // Logged-in users open their profile with the current User as the "USER" extra.
                // Logged-out users start the activity's login flow instead.
                profile_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.closeDrawers();
                        if (isLogin()) {
                            Intent intent = new Intent(activity, ProfileActivity.class);
                            intent.putExtra("USER", UserConfig.currentUserSession.getUser());
                            startActivityForResult(intent, 20);
                        } else
                            activity.initUserSession();
                    }
                });

                final NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(items);
                drawerList.setAdapter(adapter);
                final CDividerItemDecoration cDividerItemDecoration = new CDividerItemDecoration(activity, LinearLayoutManager.VERTICAL, new int[]{3});
                drawerList.addItemDecoration(cDividerItemDecoration);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void itemClicked(int itemPosition, Object... objects) {
                        // Looks up the clicked entry in the same items list given to the adapter,
                        // then branches on its title. Purchased, voucher and increase-credit
                        // require login and fall back to initUserSession. Each fragment branch
                        // records childFragmentTag before loadFragment adds the fragment to
                        // root_layout.
                        NavigationDrawerItem item = items.get(itemPosition);
                        drawer.closeDrawers();
                        if (getString(R.string.category).equals(item.title)) {
                            Bundle bundle = new Bundle();
                            StandardFragment fragment = new BundleFragment();
                            bundle.putString("ACTION_DATA", "Categories");
                            bundle.putSerializable("BUNDLE_LOADER", new DynamoBundleLoader());
                            fragment.setArguments(bundle);
                            // Both the category and purchased entries open a BundleFragment with a
                            // DynamoBundleLoader. They differ only in the ACTION_DATA string.
                            childFragmentTag = fragment.getUniqueTag();
                            activity.loadFragment(activity, fragment, R.id.root_layout, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                        } else if (getString(R.string.purchased).equals(item.title)) {
                            if (isLogin()) {
                                Bundle bundle = new Bundle();
                                StandardFragment fragment = new BundleFragment();
                                bundle.putString("ACTION_DATA", "Purchased");
                                bundle.putSerializable("BUNDLE_LOADER", new DynamoBundleLoader());
                                fragment.setArguments(bundle);
                                childFragmentTag = fragment.getUniqueTag();
                                activity.loadFragment(activity, fragment, R.id.root_layout, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                            } else
                                activity.initUserSession();
                        } else if (getString(R.string.enterVoucherCode).equals(item.title)) {
                            if (isLogin()) {
                                new ChargeCreditByVoucherDialog(activity, userWallet).show();
                            } else
                                activity.initUserSession();
                        } else if (getString(R.string.txtIncreaseCredit).equals(item.title)) {
                            if (isLogin()) {
                                IncreaseCreditFragment fragment = new IncreaseCreditFragment();
                                Bundle bundle = new Bundle();
                                // Passes wallet id 0 when the wallet has not been fetched yet.
                                if (userWallet != null)
                                    bundle.putLong("PREF_WALLET_ID", userWallet.Id);
                                else
                                    bundle.putLong("PREF_WALLET_ID", 0);
                                fragment.setArguments(bundle);
                                childFragmentTag = fragment.getUniqueTag();
                                activity.loadFragment(activity, fragment, R.id.root_layout, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                            } else
                                activity.initUserSession();
                        } else if (getString(R.string.aboutUs).equals(item.title)) {
                            StandardFragment fragment = new ContactUsFragment();
                            childFragmentTag = fragment.getUniqueTag();
                            activity.loadFragment(activity, fragment, R.id.root_layout, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                        } else if (getString(R.string.settings).equals(item.title)) {
                            StandardFragment fragment = new SettingFragment();
                            childFragmentTag = fragment.getUniqueTag();
                            activity.loadFragment(activity, fragment, R.id.root_layout, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                        } else if (getString(R.string.exit).equals(item.title)) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_alert, null);
                            TextView tv = (TextView) dialogView.findViewById(R.id.alertDescription);
                            tv.setText(R.string.txtLogoutWarning);
                            dialogBuilder.setView(dialogView);
                            final TextView txtNo = (TextView) dialogView.findViewById(R.id.txtNo);
                            final TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);
                            final AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();

                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Logs out in the background. On success the drawer is
                                    // rebuilt, which switches it to the logged-out layout. The
                                    // dialog is cancelled right away, without waiting for the task
                                    // to finish.
                                    new LogoutTask() {
                                        @Override
                                        protected void onPostExecute(Boolean success) {
                                            super.onPostExecute(success);
                                            if (success) {
                                                setUpNavigationView();
                                                Toast.makeText(activity, "با موفقیت خارج شدید.", Toast.LENGTH_SHORT).show();
                                            } else
                                                Toast.makeText(activity, "خطا هنگام خروج", Toast.LENGTH_SHORT).show();

                                        }
                                    }.execute();
                                    alertDialog.cancel();
                                }
                            });

                            txtNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.cancel();
                                }
                            });


                        } else if (getString(R.string.inviteFriends).equals(item.title)) {
                            String inviterId;
                            // Guests share the invite text with "-1" in place of a user id.
                            if (isLogin())
                                inviterId = String.valueOf(UserConfig.currentUserSession.getUser().UserId);
                            else
                                inviterId = "-1";
                            ApplicationContext.share(getActivity(), "ارسال به", getString(R.string.inviteFriendsShareData, inviterId));
                        }
                    }
                });

                // Logged-in users see the refresh control, and every drawer rebuild fetches score
                // and wallet again. Guests see "-" placeholders and have no refresh control.
                if (isLogin()) {
                    /**
                     * balance
                     */
                    refreshAccountView.setVisibility(View.VISIBLE);
                    refreshAccountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new GetMyScoreAndWalletTask().execute();
                        }
                    });
                    new GetMyScoreAndWalletTask().execute();
                } else {
                    /**
                     * balance
                     */
                    txtCredit.setText("-");
                    txtScore.setText("-");
                    refreshAccountView.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean isLogin() {
        // True only when a session exists and holds a user. Every login-gated branch above uses
        // this check.
        return UserConfig.currentUserSession != null && UserConfig.currentUserSession.getUser() != null;
    }


    private class GetSearchResultTask extends CAsyncTask<String, Void, SearchResult> {
        /**
         * Set in doInBackground so onPostExecute can log the query.
         */
        String query;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the fragment is detached the UI reset is skipped, but doInBackground still
            // runs.
            if (getContext() == null || !isAdded())
                return;
            // Clears old results and shows the searching spinner and text before the background
            // request starts.
            searchResult = null;
            searchResultAdapter.setSearchResults(null);
            searchResultAdapter.notifyDataSetChanged();
            searchingRotateLoading.start();
            searchingRotateLoading.setVisibility(View.VISIBLE);
            searchingText.setVisibility(View.VISIBLE);
            searchingText.setText("در حال جستجو");
        }

        @Override
        protected SearchResult doInBackground(String... params) {
            query = params[0];
            return searchService.search(query);
        }

        @Override
        protected void onPostExecute(SearchResult result) {
            try {
                // Analytics logging runs before the attached check, so it happens even if the
                // fragment has gone. Any exception from it is caught and only logged.
                Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
            } catch (Exception ex) {
                if (UserConfig.DEBUG_MODE) {
                    ex.printStackTrace();
                }
                Log.w("HomeFragment Search", "Unable to log search event for " + query);
            }
            if (getContext() == null || !isAdded())
                return;

            searchingRotateLoading.stop();
            searchingRotateLoading.setVisibility(View.GONE);
            // Counts as no result when the response is null or when Pages, Topics and Posts are
            // each null or empty. The result is still handed to the adapter in both cases.
            if (result == null || ((result.Pages == null || result.Pages.isEmpty()) && (result.Topics == null || result.Topics.isEmpty()) && (result.Posts == null || result.Posts.isEmpty()))) {
                searchingText.setVisibility(View.VISIBLE);
                searchingText.setText("نتیجه ای یافت نشد");
            } else
                searchingText.setVisibility(View.GONE);
            searchResult = result;
            searchResultAdapter.setSearchResults(searchResult);
            searchResultAdapter.notifyDataSetChanged();

        }
    }

    private class GetMyScoreAndWalletTask extends CAsyncTask<Void, Void, Pair<List<Wallet>, Long>> {
        UserService userService = ApplicationContext.getInstance().getService(UserService.class);
        private AnimationSet animSet;

        @Override
        protected void onPreExecute() {
            // Spins the refresh control until onPostExecute or onCancelled stops it.
            animSet = new RotateAnimationSet();
            refreshAccountView.startAnimation(animSet);
        }

        @Override
        protected Pair<List<Wallet>, Long> doInBackground(Void... voids) {
            // Fetches score first and wallets second, in one background run. Either one may be
            // null, and each is applied on its own in onPostExecute.
            Long myScore = userService.getMyScore();
            List<Wallet> wallets = walletService.getMywWallets();
            return new Pair<>(wallets, myScore);
        }

        @Override
        protected void onPostExecute(Pair<List<Wallet>, Long> result) {
            List<Wallet> wallets = result.getKey();
            Long score = result.getValue();
            animSet.cancel();
            refreshAccountView.clearAnimation();
            // Only the first wallet in the list is used. An empty or null list leaves userWallet
            // and the balance label unchanged.
            if (wallets != null && !wallets.isEmpty() && isAdded()) {
                userWallet = wallets.get(0);
                HomeFragment.updateBalance(txtCredit, userWallet.Balance);
            }
            if (score != null && isAdded()) {
                HomeFragment.updateScore(txtScore, score);
            }
        }

        @Override
        protected void onCancelled() {
            animSet.cancel();
            refreshAccountView.clearAnimation();
        }
    }

    private class LoadSectionsTask extends CAsyncTask<Void, Void, List<ListSection>> {
        @Override
        protected List<ListSection> doInBackground(Void... voids) {
            return dynamoCaseService.loadShowCase();
        }

        @Override
        protected void onPostExecute(final List<ListSection> loadedSections) {
            // Returns early when the fragment is detached, leaving isLoading set.
            if (getContext() == null || !isAdded())
                return;

            // Clears loading and the swipe spinner whether or not the load succeeded.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (loadedSections != null) {
                // Copies into the existing sections list that the adapter holds, instead of
                // replacing it.
                sections.clear();
                sections.addAll(loadedSections);
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Runs later on applicationHandler, not inside this call. It creates and
                        // binds one view holder per section, from the last index down to the
                        // first, and parks them in the list's recycled pool. Layout can then reuse
                        // ready holders instead of inflating them. TimeTracker measures the total
                        // bind time.
                        RecyclerView.RecycledViewPool viewPool = academySectionList.getRecycledViewPool();


                        TimeTracker tt = TimeTracker.begin("HomeFragment TotalBind");

                        // pre-bind view holders into the pool so the first layout is fast
                        for (int i = loadedSections.size() - 1; i >= 0; i--) {
                            ListSectionViewHolder viewHolder = (ListSectionViewHolder) adapter.createViewHolder(academySectionList, adapter.getItemViewType(i));
                            adapter.bindViewHolder(viewHolder, i);
                            viewPool.putRecycledView(viewHolder);
                        }

                        TimeTracker.end(tt, null);


                    }
                });
                adapter.notifyDataSetChanged();
                emptyDialog.setVisibility(View.GONE);
                academySectionList.setVisibility(View.VISIBLE);
                isLoaded = true;
            } else {
                // A null result counts as failure: isLoaded stays false so a later
                // connectedToServer can retry, and the empty-state dialog with its retry button is
                // shown.
                isLoaded = false;
                academySectionList.setVisibility(View.GONE);
                emptyDialog.setVisibility(View.VISIBLE);
            }
            // Hides the main spinner on both success and failure.
            if (rotateLoading != null) {
                rotateLoading.setVisibility(View.GONE);
                rotateLoading.stop();
            }
        }
    }
}
