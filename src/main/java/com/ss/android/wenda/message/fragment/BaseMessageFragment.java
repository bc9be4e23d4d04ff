/*
 * Shared base for the message list screens, adding impression tracking and server tips to the
 * paged list fragment. After the base view setup it creates a cached impression manager bound to
 * the list adapter and registers a pack callback with the global impression helper. Resume and
 * pause start and stop recording. Destroying the view unregisters the callback and hands the
 * remaining impressions over to be saved. Subclasses reach the manager and the impression group
 * through the ImpressionHost getters.
 */
package com.ss.android.wenda.message.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.action.impression.ImpressionSaveData;
import com.ss.android.article.base.feature.app.impression.CachedImpressionManager;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.message.ImpressionHost;
import com.ss.android.wenda.message.list.BaseMessagePresenter;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表fragment的基类
 *
 * @param <P> presenter
 */
public abstract class BaseMessageFragment<P extends BaseMessagePresenter> extends BasePageListFragment<P>
        implements ImpressionHost {

    /**
     * BasePageListFragment extends the raw AbsFragment2, so the presenter is re-typed here for the
     * subclasses.
     */
    @Override
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        return (P) super.getPresenter();
    }

    /**
     * Size given to the cached impression manager's LRU cache.
     */
    private static final int IMPRESSION_LRU_CACHE_COUNT = 14;
    /**
     * Both stay null until initViews has run, so each lifecycle callback checks the manager before
     * using it.
     */
    private ImpressionCallback mImpressionGroup;
    private CachedImpressionManager mImpressionManager;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Called after super.initViews so impression setup follows the base view setup;
        // getImpressionManager returns null before this point.
        initImpressionManager();
    }

    @Override
    public void onFinishLoading(boolean success, boolean fromCache, boolean authSuccess, List topicData) {
        super.onFinishLoading(success, fromCache, authSuccess, topicData);
        // Tips are read only after a successful load; a null tips object or an empty display_info
        // shows nothing.
        if (success) {
            Tips tips = getPresenter().getTips();
            if (tips != null && !TextUtils.isEmpty(tips.display_info)) {
                showNotify(tips.display_info);
            }
        }
    }

    /**
     * 初始化曝光
     */
    private void initImpressionManager() {
        mImpressionManager = new CachedImpressionManager(getContext(), IMPRESSION_LRU_CACHE_COUNT);

        // Group descriptor handed out by getImpressionGroup, with a fixed type and name and no
        // extra JSON.
        mImpressionGroup = new ImpressionCallback() {
            @Override
            public int getImpressionType() {
                return 26;
            }

            @Override
            public String getImpressionName() {
                return "notice";
            }

            @Override
            public JSONObject getExtra() {
                return null;
            }
        };

        // Lets the helper pull impressions from this fragment when it packs them; paired with the
        // unregister in onDestroyView.
        ImpressionHelper.getInstance().registerOnPackImpressionsCallback(mOnPackImpressionsCallback);
        mImpressionManager.bindAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mImpressionManager != null) {
            // Visible entries are re-recorded with the "return" tag before recording resumes.
            mImpressionManager.updateVisibleEntries("return");
            mImpressionManager.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImpressionManager != null) {
            mImpressionManager.pauseImpressions();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The callback is unregistered first so the helper stops asking this fragment, then what
        // is left is packed, cleared and passed to saveImpressionData.
        ImpressionHelper.getInstance().unregisterOnPackImpressionsCallback(mOnPackImpressionsCallback);
        if (mImpressionManager != null) {
            ImpressionHelper.getInstance().saveImpressionData(mImpressionManager.packAndClearImpressions());
        }
    }

    /**
     * Answers the helper's pack requests: a save-data request packs and clears the recorded
     * impressions, any other request packs them and keeps them, and with no manager yet it returns
     * null; statEventNextId is unused here.
     */
    private ImpressionHelper.PackCallback mOnPackImpressionsCallback = new ImpressionHelper.PackCallback() {
        @Override
        public List<ImpressionSaveData> packImpressions(long statEventNextId, boolean isFromSaveData) {
            List<ImpressionSaveData> list = null;
            if (mImpressionManager != null) {
                if (isFromSaveData) {
                    list = mImpressionManager.packAndClearImpressions();
                } else {
                    list = mImpressionManager.packImpressions();
                }
            }
            return list;
        }
    };


    @Override
    public CachedImpressionManager getImpressionManager() {
        return mImpressionManager;
    }

    @Override
    public ImpressionCallback getImpressionGroup() {
        return mImpressionGroup;
    }

}
