package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshBaseTest {
    @Test
    public void refreshingCallsTheListenerOfThePulledEndUntilComplete() {
        PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });

        view.setRefreshing();
        ShadowLooper.idleMainLooper();
        assertEquals("[down]", calls.toString());
        assertEquals(PullToRefreshBase.State.MANUAL_REFRESHING, view.getState());

        view.setRefreshing();
        ShadowLooper.idleMainLooper();
        assertEquals("[down]", calls.toString());

        view.onRefreshComplete();
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
    }

    @Test
    public void modeDecidesWhichLoadingLayoutsAreAttached() {
        PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication(),
                PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(2, view.getChildCount());
        view.setMode(PullToRefreshBase.Mode.BOTH);
        assertEquals(3, view.getChildCount());
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        assertEquals(1, view.getChildCount());
    }
}
