/*
 * Runs a question search screen in two stages. Each edit in the search box trims the text and
 * hides any earlier web results. Except on the "user" tab, it then asks SearchAssociationPresenter
 * for suggestions, which come back through notifyQuestionAssociationUpdate and fill either a
 * RecyclerView or a no-result view. Submitting from the keyboard runs doSearch, which hides the
 * suggestion views and loads a search URL into one ArticleBrowserFragment; that fragment is
 * created on first use and afterwards only shown, hidden and reloaded. The trimmed text in
 * mInputContent is shared by the stale-response check and the ask buttons, and every SearchEvents
 * call passes the JSON built from the gd_ext_json argument.
 */
package com.ss.android.wenda.search.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.router.SmartRouter;
import com.bytedance.router.RouterBundle;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.article.base.feature.app.browser.ArticleBrowserFragment;
import com.ss.android.article.common.SimpleDividerItemDecoration;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.ui.view.SuperToast;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.WendaApiConstants;
import com.ss.android.wenda.search.SearchEvents;
import com.ss.android.wenda.search.presenter.SearchAssociationPresenter;
import com.ss.android.wenda.search.ui.QuestionSearchCell;
import com.ss.android.wenda.search.ui.SearchAssociationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSearchFragment extends AbsFragment2<SearchAssociationPresenter> implements BackStackHelper.WendaActivityCallback,
        SearchAssociationView {

    private View mRootView;
    private TextView mBackBtn;
    private EditText mSearchInputEt;
    private ImageView mCancelSearchBtn;
    private RecyclerView mSearchAssociationRv;
    private View mSearchNoResultLayout;
    private TextView mSearchNoResultTv;
    private TextView mImmediateAskBtn;
    private View mSearchBottomLayout;
    private TextView mAskBtn;
    private FrameLayout mWebLayout;

    private SimpleListAdapter<QuestionSearchCell> mAssociationAdapter;

    /**
     * Current suggestion list. Only a response whose key matches mInputContent refills it, and its
     * size tells the search and ask events whether suggestions were on screen.
     */
    private final ArrayList<QuestionSearchCell> mDatas = new ArrayList<>();

    /**
     * Trimmed text of the latest edit. It starts as an empty string rather than null, so it can be
     * compared and handed to openTiWen before the first edit.
     */
    private String mInputContent = "";
    private View mTitleView;

    private boolean mIsHiddenTitle;

    private ArticleBrowserFragment mWebFragment;
    private InputMethodManager mImm;
    /**
     * True from doSearch until the next edit or the next tap on the box; while true,
     * isCanUpdateQuestionAssociation reports false.
     */
    private boolean mIsSearchClicked;
    private String mTabName;

    private JSONObject mGdExtJson;      //埋点，所有事件都放在属性里
    /**
     * Kept so onDestroyView can remove the delayed box click if it has not run yet; it stays null
     * when the title is hidden.
     */
    private Runnable mClickSearchRunnable;

    @Override
    @NonNull
    protected SearchAssociationPresenter createPresenter(Context context) {
        return new SearchAssociationPresenter(context);
    }

    /**
     * Hides the keyboard on back and returns false rather than consuming the press itself.
     */
    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.question_search_fragment;
    }

    @Override
    protected void bindViews(View view) {
        mRootView = view;
        mTitleView = view.findViewById(R.id.search_titlebar);
        mBackBtn = (TextView) view.findViewById(R.id.back);
        mSearchInputEt = (EditText) view.findViewById(R.id.search_input);
        mCancelSearchBtn = (ImageView) view.findViewById(R.id.cancel_search);
        mSearchAssociationRv = (RecyclerView) view.findViewById(R.id.search_association_rv);
        mSearchNoResultLayout = view.findViewById(R.id.search_no_result);
        mSearchNoResultTv = (TextView) view.findViewById(R.id.empty_view);
        mImmediateAskBtn = (TextView) view.findViewById(R.id.empty_btn);
        mSearchBottomLayout = view.findViewById(R.id.search_bottom_layout);
        mAskBtn = (TextView) view.findViewById(R.id.ask_btn);
        mWebLayout = (FrameLayout) view.findViewById(R.id.search_webView_layout);
    }

    @Override
    protected void initData() {
        RouterBundle args = SmartRouter.smartBundle(getArguments());
        // When the hidden-title flag is set, the title bar is removed and initActions also skips
        // the delayed box click.
        mIsHiddenTitle = args.getBoolean(BUNDLE_HIDDEN_SEARCH_TITLE, false);
        UIUtils.setViewVisibility(mTitleView, mIsHiddenTitle ? View.GONE : View.VISIBLE);

        mTabName = args.getString("tab_name");

        mImmediateAskBtn.setText(R.string.wenda_search_quick_ask);
        mSearchNoResultTv.setText(R.string.search_no_result_text);
        mSearchNoResultTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),
                R.drawable.common_four_emptypage), null, null);
        // The adapter is made only once and is given mDatas as its item list, so a second initData
        // call reuses it.
        if(mAssociationAdapter == null) {
            mAssociationAdapter = new SimpleListAdapter<>();
            mAssociationAdapter.setItems(mDatas);
        }

        mSearchAssociationRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchAssociationRv.setAdapter(mAssociationAdapter);
        // Dividers are inset on both sides by the item margin and drawn at the search divider
        // height.
        SimpleDividerItemDecoration divider = new SimpleDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        Drawable dividerDrawable = getContext().getResources().getDrawable(R.drawable.divide_shape);
        divider.setDivider(dividerDrawable);
        divider.setLeftMargin(getContext().getResources().getDimensionPixelSize(R.dimen.question_search_item_margin));
        divider.setRightMargin(getContext().getResources().getDimensionPixelSize(R.dimen.question_search_item_margin));
        divider.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.question_search_divide_height));
        mSearchAssociationRv.addItemDecoration(divider);

        mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Built once here; see generateGdExtJson for the null and empty cases.
        mGdExtJson = generateGdExtJson();
    }

    @Override
    protected void initActions(View view) {
        mSearchInputEt.requestFocus();
        mAskBtn.setOnClickListener(mAskListener);
        mImmediateAskBtn.setOnClickListener(mAskListener);
        mSearchBottomLayout.setOnClickListener(mAskListener);

        mSearchInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change goes through loadSearchHint, including the setText("") from the
                // cancel button.
                loadSearchHint(editable.toString());
            }
        });

        mSearchInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key. With a key event, only ACTION_DOWN searches, so a
                // key press that also sends ACTION_UP runs one search while both events are still
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        doSearch(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        mSearchInputEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the box counts as returning to editing, so suggestions may update
                // again. The box-click event and the keyboard are triggered only when the keyboard
                // is not already showing.
                mIsSearchClicked = false;
                if (!KeyboardUtils.isKeyboardShowing(getActivity().findViewById(R.id.content_view_wrapper))) {
                    SearchEvents.onSearchBoxClick(mGdExtJson);
                    KeyboardUtils.showKeyboard(getContext(), mSearchInputEt);
                }
            }
        });

        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchInputEt.setText("");
                mSearchInputEt.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), mSearchInputEt);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        mSearchAssociationRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the suggestion list closes the keyboard; returning false lets the list
                // still scroll and handle the touch.
                mImm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                return false;
            }
        });

        if(!mIsHiddenTitle) {
            // 200 ms after setup the box is tapped in code to open the keyboard and log the box
            // click, unless isFinishing() then reports true.
            getHandler().postDelayed(mClickSearchRunnable = new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        mSearchInputEt.performClick();
                    }
                }
            }, 200);
        }

    }

    @Override
    public void notifyQuestionAssociationUpdate(List<QuestionSearchCell> questionSearchCells, String key) {
        /**
         * 比较key是否一样，以免上次的比这次的返回慢，导致页面显示不对
         */
        if (!TextUtils.equals(key, mInputContent)) {
            return;
        }

        // The old list is dropped before the matching results are added, so an empty response
        // clears it.
        mDatas.clear();

        mDatas.addAll(questionSearchCells);
        mAssociationAdapter.setItems(mDatas);      //keyWord正确，直接刷新

        // Example: typing "ab" hides the bottom bar in loadSearchHint, so a three-item answer
        // finds it hidden and logs one related-ask show with true. An answer for each later key
        // does the same again.
        if (questionSearchCells.size() > 0) {
            if(!UIUtils.isViewVisible(mSearchBottomLayout)) {
                SearchEvents.logRelatedAskShow(true, mGdExtJson);
            }
            UIUtils.setViewVisibility(mSearchAssociationRv, View.VISIBLE);
            UIUtils.setViewVisibility(mSearchBottomLayout, View.VISIBLE);
            UIUtils.setViewVisibility(mSearchNoResultLayout, View.GONE);
        } else {
            UIUtils.setViewVisibility(mSearchAssociationRv, View.GONE);
            UIUtils.setViewVisibility(mSearchBottomLayout, View.GONE);
            // With no results, the no-result view appears only for non-empty input, and its show
            // event fires only when the view was hidden before.
            if (TextUtils.isEmpty(mInputContent)) {
                UIUtils.setViewVisibility(mSearchNoResultLayout, View.GONE);
            } else {
                if (!UIUtils.isViewVisible(mSearchNoResultLayout)) {
                    SearchEvents.logRelatedAskShow(false, mGdExtJson);
                }

                UIUtils.setViewVisibility(mSearchNoResultLayout, View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isCanUpdateQuestionAssociation() {
        // Reports false after doSearch until loadSearchHint or a tap on the box resets the flag.
        return !mIsSearchClicked;
    }

    public void loadSearchHint(String keyWord) {
        mIsSearchClicked = false;
        // The trimmed text is what the presenter receives and what later responses are matched
        // against; for example, " ab " is stored as "ab".
        mInputContent = keyWord.trim();

        updateStatus(mInputContent);
        // Earlier web results are hidden on each edit, so only the suggestion views remain in
        // play.
        hideWebLayoutContent();
        UIUtils.setViewVisibility(mSearchBottomLayout, View.GONE);

        // On the "user" tab the box only drives the cancel button and hides results; no
        // suggestions are requested.
        if ("user".equals(mTabName)) {
            return;
        }

        if (TextUtils.isEmpty(keyWord)) {
            UIUtils.setViewVisibility(mSearchAssociationRv, View.GONE);
        } else {
            getPresenter().loadAssociation(mInputContent);
        }
    }

    public void doSearch(String text) {
        // The flag is set even when the text is empty and only the toast is shown.
        mIsSearchClicked = true;

        // Blank or whitespace-only text shows a centered toast and stops before any view changes.
        if (text == null || text.trim().length() == 0) {
            SuperToast toast = SuperToast.makeText(getContext(), R.string.question_keywork_empty_hint, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER);
            toast.show();
            return;
        }

        mSearchInputEt.clearFocus();
        UIUtils.setViewVisibility(mSearchAssociationRv, View.GONE);
        UIUtils.setViewVisibility(mSearchBottomLayout, View.GONE);
        mSearchNoResultLayout.setVisibility(View.GONE);
        mImm.hideSoftInputFromWindow(mSearchInputEt.getWindowToken(), 0);

        // Without a web container the suggestion views stay hidden and nothing is loaded.
        if (mWebLayout == null) {
            return;
        }
        mWebLayout.setVisibility(View.VISIBLE);

        String searchUrl = getSearchUrl(text);

        // The browser fragment is made once with the first URL and placed in the container; later
        // searches reuse it.
        if (mWebFragment == null) {
            mWebFragment = new ArticleBrowserFragment();
            Bundle args = new Bundle();
            args.putString("bundle_url", searchUrl);
            args.putBoolean("bundle_use_day_night", true);
            args.putBoolean("enable_pull_refresh", false);
            args.putBoolean("bundle_show_load_anim", true);
            args.putBoolean("bundle_hide_progressbar", true);
            mWebFragment.setArguments(args);

            getFragmentManager().beginTransaction().replace(R.id.search_webView_layout, mWebFragment)
                    .commitAllowingStateLoss();
        }

        // hideWebLayoutContent hides the fragment on every edit, so it must be shown again before
        // loading.
        if (mWebFragment.isHidden()) {
            getFragmentManager().beginTransaction().show(mWebFragment).commitAllowingStateLoss();
        }

        // The URL is loaded on every search, including the first, right after the fragment was
        // created with that same URL.
        mWebFragment.loadUrl(searchUrl, true);

        // Logs whether mDatas held suggestions at the moment of the search.
        SearchEvents.logSearchClick(mDatas.size() > 0, mGdExtJson);
    }

    /**
     * Called on each edit. The fragment is hidden by a transaction that may run after state
     * saving, like the other transactions here.
     */
    private void hideWebLayoutContent() {
        if (mWebLayout == null) {
            return;
        }
        mWebLayout.setVisibility(View.GONE);

        if (mWebFragment != null) {
            getFragmentManager().beginTransaction().hide(mWebFragment).commitAllowingStateLoss();
        }
    }

    private void updateStatus(String keyword) {
        // INVISIBLE rather than GONE keeps the cancel button's space in the layout when the input
        // is blank.
        boolean hasInput = keyword.trim().length() > 0;
        mCancelSearchBtn.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);

        mSearchNoResultLayout.setVisibility(View.GONE);
    }

    /**
     * Shared by the ask button, the quick-ask button in the no-result view and the bottom bar.
     * Each passes the current trimmed input to openTiWen.
     */
    private View.OnClickListener mAskListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPresenter().openTiWen(mInputContent);
            SearchEvents.logRelatedAskClick(mDatas.size() > 0, mGdExtJson);
        }
    };

    private String getSearchUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // An empty tab name is replaced by "all" and stored in the field, so later searches
            // use it too.
            if (TextUtils.isEmpty(mTabName)) {
                mTabName = "all";
            }

            // The text is URL-encoded as UTF-8 before being formatted into SEARCH_BROW_URL
            // together with the tab. The extra parameters and then the common parameters are
            // appended after it.
            StringBuilder sb = new StringBuilder(String.format(WendaApiConstants.SEARCH_BROW_URL, URLEncoder.encode(text, "UTF-8"), mTabName));
            appendParams(sb);
            AppDownloadUtils.appendCommonParams(sb);

            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void appendParams(StringBuilder url) {
        if (url == null) {
            return;
        }
        // The separator depends on the URL built so far: one with no '?' gets "?", and otherwise
        // "&" joins the new pairs to the existing ones.
        if (url.toString().indexOf('?') < 0) {
            url.append("?");
        } else {
            url.append("&");
        }

        // The version pair is always present, so the separator just added is never left dangling.
        // The two argument strings are added only when non-empty.
        List<Pair<String, String>> extraParams = new ArrayList<>();
        extraParams.add(new Pair("wenda_app_version", "15"));

        if (getArguments() != null) {
            String gdExtJson = getArguments().getString("gd_ext_json");
            if (!TextUtils.isEmpty(gdExtJson)) {
                extraParams.add(new Pair("gd_ext_json", gdExtJson));
            }

            String apiParam = getArguments().getString("api_param");
            if (!TextUtils.isEmpty(apiParam)) {
                extraParams.add(new Pair("api_param", apiParam));
            }
        }

        url.append(WendaUtils.buildQueryString(extraParams, "UTF-8"));
    }

    private JSONObject generateGdExtJson() {
        // Returns null only when there are no arguments. A missing, empty or unparsable
        // gd_ext_json gives an empty JSONObject, and the parse error is printed only in debug
        // logging.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        JSONObject result = null;
        String js = bundle.getString("gd_ext_json");
        if (!TextUtils.isEmpty(js)) {
            try {
                result = new JSONObject(js);
            } catch (JSONException e) {
                if (Logger.debug()) {
                    e.printStackTrace();
                }
            }
        }

        if (result == null) {
            result = new JSONObject();
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaving the view always logs a cancel-search event. The pending delayed click is removed
        // so it cannot tap a destroyed view.
        SearchEvents.onCancelSearchClick(mGdExtJson);
        getHandler().removeCallbacks(mClickSearchRunnable);
    }

    public static final String BUNDLE_HIDDEN_SEARCH_TITLE = "bundle_hidden_search_title";  //是否隐藏顶部搜索栏
}
