/*
 * A single-container activity that chooses its first mobile screen from the launch intent's flow
 * extra. showFragment then swaps every later screen into the same FrameLayout. The four FlowState
 * objects live on the activity so the screens can read and write them. They are saved as one
 * serializable array and read back in the same order when the activity is recreated. The
 * container's id is saved as well, because restored fragments return to the view id they were
 * added to.
 */
package com.ss.android.account.activity.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.newmedia.activity.SSActivity;

import java.io.Serializable;

/**
 * Hosts the mobile-number screens of MobileInputHelper. Opened plainly it starts at login;
 * launchForResult starts binding a number, launchWithErrorData the code and new-password step of
 * changing the password for the number a code was just sent to. The flow states carry a number
 * and its code countdown from one screen to the next.
 */
public class MobileActivity extends SSActivity {
    private static final String EXTRA_FLOW = "mobile_flow";
    private static final String EXTRA_MOBILE = "mobile";
    private static final String STATE_CONTAINER_ID = "mobile_container_id";
    private static final String STATE_FLOWS = "mobile_flows";
    /**
     * Values of EXTRA_FLOW. A launch without the extra reads as FLOW_LOGIN. onCreate also sends
     * any value other than FLOW_BIND or FLOW_CHANGE_PASSWORD to the login screen.
     */
    private static final int FLOW_LOGIN = 0;
    private static final int FLOW_BIND = 1;
    private static final int FLOW_CHANGE_PASSWORD = 2;

    /**
     * What one flow keeps between its screens.
     */
    public static class FlowState implements Serializable {
        public String mobile;
        public String currentMobile;
        public String restoredMobile;
        public boolean codeSent;
        /**
         * Set from System.currentTimeMillis() in onCreate when the change-password flow opens, so
         * it holds wall-clock milliseconds.
         */
        public long lastSendTime;
        public int retryInterval;
        public boolean pending;
    }

    /**
     * Each instance starts with four empty states, but onCreate replaces all four with the saved
     * objects on recreation. A reference held across that point would point at a discarded object.
     */
    FlowState primaryFlowState = new FlowState();
    FlowState successFlowState = new FlowState();
    FlowState nextFlowState = new FlowState();
    FlowState alternateFlowState = new FlowState();

    private FrameLayout container;

    public static void launchForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MobileActivity.class);
        intent.putExtra(EXTRA_FLOW, FLOW_BIND);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launchWithErrorData(Fragment fragment, String mobile, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MobileActivity.class);
        intent.putExtra(EXTRA_FLOW, FLOW_CHANGE_PASSWORD);
        intent.putExtra(EXTRA_MOBILE, mobile);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The id is reused from saved state because restored fragments go back into the view whose
        // id they were added to. A newly generated id would leave them without a container.
        int containerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID) : View.NO_ID;
        container.setId(containerId != View.NO_ID ? containerId : View.generateViewId());
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // On recreation the fragment manager brings back the shown screen and its back stack.
        // Returning here keeps a second first screen from being stacked on top.
        if (savedInstanceState != null) {
            FlowState[] flows = (FlowState[]) savedInstanceState.getSerializable(STATE_FLOWS);
            primaryFlowState = flows[0];
            successFlowState = flows[1];
            nextFlowState = flows[2];
            alternateFlowState = flows[3];
            return;
        }
        Intent intent = getIntent();
        // Without an intent the flow is login, so the change-password branch below only runs with
        // a non-null intent.
        int flow = intent != null ? intent.getIntExtra(EXTRA_FLOW, FLOW_LOGIN) : FLOW_LOGIN;
        Fragment first;
        if (flow == FLOW_BIND) {
            first = new MobileInputHelper.BindMobileInputFragment();
        } else if (flow == FLOW_CHANGE_PASSWORD) {
            // The code was sent just before this screen opened.
            nextFlowState.mobile = intent.getStringExtra(EXTRA_MOBILE);
            nextFlowState.codeSent = true;
            // The flow's countdown starts at launch, the closest moment this activity knows to
            // when the code went out.
            nextFlowState.lastSendTime = System.currentTimeMillis();
            first = new MobileInputHelper.ChangePasswordFragment();
        } else {
            first = new MobileInputHelper.MobileLoginFragment();
        }
        // The first screen is not put on the back stack, so Back from it leaves the activity
        // instead of showing an empty container.
        showFragment(first, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (container != null) {
            outState.putInt(STATE_CONTAINER_ID, container.getId());
        }
        // The array order must match the indexes onCreate reads back: primary, success, next,
        // alternate.
        outState.putSerializable(STATE_FLOWS, new FlowState[]{primaryFlowState, successFlowState,
                nextFlowState, alternateFlowState});
    }

    /**
     * Later screens go on the back stack, so Back returns to the screen they replaced.
     */
    void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    /**
     * Puts the screen in place of the current one; with addToBackStack, Back returns to it.
     */
    void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows the commit even after onSaveInstanceState, at the cost that such a change may be
        // missing when the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}
