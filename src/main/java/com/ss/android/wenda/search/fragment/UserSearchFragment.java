/*
 * Runs a user search screen. Each edit in the box trims the text and, when it is non-empty, hands
 * it to SearchInvitePresenter.searchUsers, which answers through showUsers or showEmptyState. Both
 * callbacks drop the answer if the box is blank by then, so results that arrive after the text was
 * cleared do not reappear. The keyboard's search action does not start a search: it only checks
 * for empty text, clears focus and closes the keyboard, because typing has already searched. The
 * presenter reads the arguments in initData before any search and is cast to SearchInvitePresenter
 * wherever it is used.
 */
package com.ss.android.wenda.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.utils.RecyclerViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.handmark.pulltorefresh.library.recyclerview.ExtendLinearLayoutManager;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.widget2.FooterView;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.search.presenter.SearchInvitePresenter;
import com.ss.android.wenda.search.ui.InviteSearchView;
import com.ss.android.wenda.search.ui.SearchUserCell;

import java.util.ArrayList;

public class UserSearchFragment extends AbsFragment2 implements InviteSearchView {

    private TextView mBackBtn;
    private EditText mSearchInputEt;
    private ImageView mCancelSearchBtn;
    private ExtendRecyclerView mSearchAssociationRv;
    private TextView mSearchNoResultTv;
    private SimpleListAdapter<SearchUserCell> mAssociationAdapter;
    private FooterView mFooterView;

    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        // Delegates to createSearchPresenter so that subclasses can supply a different
        // SearchInvitePresenter; the casts of getPresenter() in this class need the result to be
        // one.
        return createSearchPresenter(context);
    }

    @NonNull
    protected SearchInvitePresenter createSearchPresenter(Context context) {
        return new SearchInvitePresenter(context);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.user_search_fragment;
    }

    @Override
    protected void bindViews(View view) {
        mBackBtn = (TextView) view.findViewById(R.id.back);
        mSearchInputEt = (EditText) view.findViewById(R.id.search_input);
        mCancelSearchBtn = (ImageView) view.findViewById(R.id.cancel_search);
        mSearchAssociationRv = (ExtendRecyclerView) view.findViewById(R.id.search_association_rv);
        mSearchNoResultTv = (TextView) view.findViewById(R.id.empty_view);
    }

    @Override
    protected void initData() {
        ((SearchInvitePresenter) getPresenter()).loadArguments(getArguments());

        // The adapter is made only once and starts with no item list, which showUsers sets.
        if (mAssociationAdapter == null) {
            mAssociationAdapter = new SimpleListAdapter<>();
        }

        mSearchAssociationRv.setLayoutManager(new ExtendLinearLayoutManager(getContext()));
        RecyclerViewUtils.applyColor(mSearchAssociationRv, getResources().getColor(R.color.c3), null);
        mSearchAssociationRv.setAdapter(mAssociationAdapter);
        // The footer is inflated against the list but is attached only by the first showUsers
        // call.
        mFooterView = (FooterView) ViewInflater.inflate(mSearchAssociationRv, R.layout.footer_view_layout);
    }

    @Override
    protected void initActions(final View view) {
        mSearchInputEt.requestFocus();

        mSearchInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so whitespace-only input counts as empty. With no keyword, clear is
                // called on the adapter, both list and empty text are hidden, and no search is
                // sent.
                String keyword = s.toString().trim();
                updateCancelButtonVisibility(keyword);

                if (TextUtils.isEmpty(keyword)) {
                    mAssociationAdapter.clear();
                    UIUtils.setViewVisibility(mSearchNoResultTv, View.GONE);
                    UIUtils.setViewVisibility(mSearchAssociationRv, View.GONE);
                } else {
                    ((SearchInvitePresenter) getPresenter()).searchUsers(keyword);
                }
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the text watcher, which empties the adapter and
                // hides both the list and the empty text.
                mSearchInputEt.setText("");
                mSearchInputEt.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), mSearchInputEt);
            }
        });

        mSearchInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search action and Enter (IME_NULL) are consumed; the text already
                // started its search while being typed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    doSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mSearchAssociationRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the keyboard; returning false keeps scrolling and item
                // taps working.
                KeyboardUtils.hideKeyboardFromToken(getActivity(), mSearchInputEt.getWindowToken());

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume to open the keyboard on the search box 200 ms later.
        mSearchInputEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), mSearchInputEt);
            }
        }, 200L);
    }

    private void doSearch(String text) {
        // The check uses the raw text, so the toast appears only when the box is empty.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(getActivity(), R.string.question_keywork_empty_hint);
            return;
        }

        mSearchInputEt.clearFocus();
        KeyboardUtils.hideKeyboardFromToken(getActivity(), mSearchInputEt.getWindowToken());
    }

    private void updateCancelButtonVisibility(String keyword) {
        // INVISIBLE rather than GONE keeps the cancel button's space in the layout.
        boolean hasInput = !TextUtils.isEmpty(keyword) && keyword.trim().length() > 0;
        mCancelSearchBtn.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showUsers(ArrayList<SearchUserCell> users) {
        // Blank input means the answer is for text already removed, so it is ignored.
        if (TextUtils.isEmpty(mSearchInputEt.getText().toString().trim())) {
            return;
        }
        mAssociationAdapter.setItems(users);
        UIUtils.setViewVisibility(mSearchNoResultTv, View.GONE);
        UIUtils.setViewVisibility(mSearchAssociationRv, View.VISIBLE);
        // The footer, in its no-more-data state, is added only while the list has no footer, so
        // repeated results add it once.
        if (mSearchAssociationRv.getFooterViewsCount() == 0) {
            mFooterView.showNoMoreData();
            mSearchAssociationRv.addFooterView(mFooterView);
        }
    }

    @Override
    public void showEmptyState(@DrawableRes int iconResId, String emptyString) {
        if (TextUtils.isEmpty(mSearchInputEt.getText().toString().trim())) {
            return;
        }
        // An empty message keeps the previous text, while the icon is always replaced.
        if (!TextUtils.isEmpty(emptyString)) {
            mSearchNoResultTv.setText(emptyString);
        }
        mSearchNoResultTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), iconResId), null, null);

        UIUtils.setViewVisibility(mSearchAssociationRv, View.GONE);
        UIUtils.setViewVisibility(mSearchNoResultTv, View.VISIBLE);
    }
}
