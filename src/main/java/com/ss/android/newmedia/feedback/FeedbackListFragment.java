/*
 * Shows the user's feedback history in a list. Each load runs in a FeedbackTask, which posts its
 * result back to handleMsg through a WeakHandler. Every load is stamped with the current
 * loadSession in its FeedbackLoadParams, and replies from an older session are dropped. The first
 * screen loads with type 5. Its reply chains a second load, either type 4 or a full type 1 reload
 * when the last recorded full load is old. After requestRefreshOnResume, resuming loads with type
 * 3 and appends only items whose ids are new. Feedback forwarded from the adapter goes to the
 * hosting FeedbackActivity.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.feedback.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackListFragment extends AbsFragment implements WeakHandler.IHandler,
        FeedbackCallback {

    private FeedbackListAdapter adapter;
    private ListView listView;
    protected LoadingView loadingView;
    private WeakHandler handler = new WeakHandler(this);
    private String appKey;
    private List<FeedbackItem> items = new ArrayList<FeedbackItem>();
    /**
     * Counter stamped onto every load's params as sessionId. handleMsg ignores any reply whose
     * sessionId no longer matches it.
     */
    private int loadSession;

    /**
     * True while a load started by this fragment is running. handleMsg clears it when a failure or
     * a handled reply arrives.
     */
    private boolean loading = false;
    private Context context;
    /**
     * Set by requestRefreshOnResume and cleared on the next onResume, whether or not a load ran.
     */
    private boolean refreshOnResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_feedback_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        int leftRightMargin = getResources().getDimensionPixelOffset(R.dimen.page_horizontal_left_right_margin);
        // Applies the page margin dimension as top and bottom padding only.
        listView.setPadding(0,leftRightMargin,0,leftRightMargin);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the router bundle is null, appKey stays null and is sent that way with every load.
        RouterBundle smartBundle = SmartRouter.smartBundle(getArguments());
        if(smartBundle!=null){
            appKey = smartBundle.getString("key_appkey");
        }

        context = getActivity();
        adapter = new FeedbackListAdapter(context, this);
        listView.setAdapter(adapter);
        // The adapter is also the recycler listener, so it is notified when rows are recycled.
        listView.setRecyclerListener(adapter);

        // load first screen
        loadSession++;
        loading = true;
        // The type 5 reply fills the list and then starts the follow-up type 4 or type 1 load
        // further down in handleMsg.
        startLoad(0L, 5);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            if (loading) {
                //if is loading and resume, just return;
                refreshOnResume = false;
                return;
            }
            loadSession++;
            loading = true;
            UIUtils.setViewVisibility(loadingView, View.GONE);
            // The offset is the id of the last item held, or 0 when the list is empty. The type 3
            // reply is merged so that ids already shown are skipped.
            startLoad(items != null && items.size() > 0 ? items.get(items.size() - 1).id : 0L, 3);
        }
        refreshOnResume = false;
    }

    void requestRefreshOnResume() {
        refreshOnResume = true;
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid())
            return;

        if (!(msg.obj instanceof FeedbackLoadParams)) {
            return;
        }
        FeedbackLoadParams params = (FeedbackLoadParams) msg.obj;
        // Replies from a load started under an earlier loadSession arrive here and are discarded.
        if (loadSession != params.sessionId) {
            return;
        }
        // A what of 11 marks a failed load, with the code in arg1. Codes 19 and 12 show an
        // empty-state page with a retry only while nothing is listed. Any other code, or any
        // failure while items are shown, produces a toast instead.
        if (msg.what == 11) {
            if (msg.arg1 == 19 && items.isEmpty()) {
                loadingView.showEmptyState(getResources().getDrawable(R
                        .drawable.common_one_emptypage), getResources().getString(R
                        .string.no_data_tip), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // The retry reuses the current loadSession and asks for a full type 1 load
                        // from offset 0.
                        startLoad(0L, 1);
                        return true;
                    }
                });
            } else if (msg.arg1 == 12 && items.isEmpty()) {
                // 显示无网的说明
                loadingView.showEmptyState(getResources().getDrawable(R.drawable.common_five_emptypage),
                        getResources().getString(R.string.network_error_text), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                startLoad(0L, 1);
                                return true;
                            }
                        });
            } else {
                if (loadingView != null)
                    loadingView.hideLoading();
                ToastUtils.showToast(context, getString(NetUtils.getApiErrorStringRes(msg.arg1)));
            }
            loading = false;
            return;
        }
        // Type 3 appends only unseen items. Types 4, 5 and 1 replace the whole list. Any other
        // type returns here and leaves the list and flags as they are.
        if (params.loadType == 3) {
            List<FeedbackItem> newItems = mergeNewItems(items, params.items);
            items.addAll(newItems);
        } else if (params.loadType == 4 ||
                params.loadType == 5 ||
                params.loadType == 1) {
            if (params.loadType == 1) {
                // Only a type 1 load records its time, which the type 5 branch below compares
                // against.
                FeedbackManager.getInstance().setLastLoadTime(System.currentTimeMillis(), context);
            }
            items.clear();
            items.addAll(params.items);
        } else {
            return;
        }
        adapter.setData(items, params.extraItems);
        // Scrolls to the last row after every handled reply.
        listView.setSelection(adapter.getCount());
        loading = false;
        if (loadingView != null)
            loadingView.hideLoading();

        if (params.loadType == 5) {
            // reload; a full refresh if the last recorded load is more than 10 days old
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadSession++;
                loading = true;
                long now = System.currentTimeMillis();
                long lastRefreshTime = FeedbackManager.getInstance().getLastLoadTime();
                int load_type = 4;
                // The limit is 1000*3600*24*10 = 864,000,000 ms, which still fits in an int. A
                // last load 11 days ago gives type 1, and one 3 days ago gives type 4.
                if (now - lastRefreshTime > 1000 * 3600 * 24 * 10) {
                    load_type = 1;
                }
                startLoad(0L, load_type);
            } else {
                // With no network, an empty list gets the no-network page with a retry, and a
                // non-empty list gets only a toast.
                if (adapter.isEmpty()) {
                    loadingView.showEmptyState(getResources().getDrawable(R.drawable.common_five_emptypage),
                            getResources().getString(R.string.network_error_text), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message message) {
                                    startLoad(0L, 1);
                                    return true;
                                }
                            });
                } else {
                    if (loadingView != null)
                        loadingView.hideLoading();
                    ToastUtils.showToast(context, R.string.ss_error_no_connections);
                }
            }
        }
    }

    private void startLoad(long offset, int loadType) {
        if (loadingView != null)
            loadingView.showLoading();
        // The offset argument is stored in the params' cursor field. The params' own offset is
        // always 0 and sourceType is -1.
        FeedbackLoadParams params = new FeedbackLoadParams(appKey, 0L,
                offset, -1, loadSession, loadType);
        FeedbackTask asyncTask = new FeedbackTask(handler, context, params);
        asyncTask.start();
    }

    /**
     * Returns only the new items whose id is not already present. For example, existing ids {1,2}
     * and new ids {2,3} give [3]. When nothing is held yet, every new item is returned. Repeats
     * inside newItems itself are not filtered against each other.
     */
    private List<FeedbackItem> mergeNewItems(List<FeedbackItem> items, List<FeedbackItem> newItems) {
        List<FeedbackItem> result = new ArrayList<FeedbackItem>();

        if (items == null || items.size() <= 0) {
            result.addAll(newItems);
            return result;
        }

        if (newItems == null || newItems.size() <= 0) {
            return result;
        }

        Map<Long, FeedbackItem> idMap = new HashMap<Long, FeedbackItem>();
        for (FeedbackItem item : items) {
            idMap.put(item.id, item);
        }
        for (FeedbackItem newItem : newItems) {
            if (!idMap.containsKey(newItem.id)) {
                result.add(newItem);
            }
        }

        return result;
    }

    @Override
    public void forwardFeedback(String content, String contentRaw, Bitmap thumb) {
        if (!isViewValid())
            return;
        FragmentActivity activity = getActivity();
        if (activity instanceof FeedbackActivity) {
            FeedbackActivity feedbackActivity = (FeedbackActivity) activity;
            feedbackActivity.forwardFeedback(content, contentRaw, thumb);
        }
    }
}
