/*
 * Builds a NoDataView from image, text and action options, then inserts it into a parent container
 * with layout settings chosen by the container's type. createNoDataView is the shortcut and
 * attachNoDataView does the work. The option classes have private constructors, and their static
 * factories fill only some fields, leaving the rest at -1 or null. The view always comes back
 * GONE, so callers must show it themselves.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NoDataViewFactory {

    /**
     * 创建一个添加到containerView中的无数据视图
     * @param container 容器父视图
     */
    public static NoDataView createNoDataView(Context context,
                                              View container,
                                              NoDataImageConfig imgConfig,
                                              NoDataTextConfig textConfig,
                                              NoDataViewConfig actionConfig) {
        // Both flags false: the view is added after existing children and is not centered.
        return attachNoDataView(context, container,imgConfig,textConfig,actionConfig,false,false);
    }


    /**
     * 创建一个添加到containerView中的无数据视图，创建后默认隐藏
     * @param container 容器父视图
     * @param addToBottom 是否添加到父视图的最底层（索引0）
     * @param isInCenterInContainer 是否在父视图中居中对齐
     */
    public static NoDataView attachNoDataView(Context context,
                                              View container,
                                              NoDataImageConfig imgConfig,
                                              NoDataTextConfig textConfig,
                                              NoDataViewConfig actionConfig,
                                              boolean addToBottom,
                                              boolean isInCenterInContainer) {
        NoDataView noDataView = new NoDataView(context);
        noDataView.bind(actionConfig,imgConfig,textConfig);
        // With a null container the view is built and hidden but left unattached. Containers other
        // than RelativeLayout, LinearLayout or FrameLayout are treated the same way.
        if (null != container) {
            if (container instanceof RelativeLayout) {
                // When centered, the view wraps its content in both directions. Otherwise it fills
                // the parent in both directions.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        isInCenterInContainer ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                        !isInCenterInContainer ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
                // Centered means the middle of the parent. Otherwise the view is centered only
                // horizontally, across the full-size area.
                layoutParams.addRule(isInCenterInContainer ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.CENTER_HORIZONTAL);
                // Index 0 places the view beneath the other children in drawing order.
                if (addToBottom) {
                    ((RelativeLayout) container).addView(noDataView,0, layoutParams);
                } else {
                    ((RelativeLayout) container).addView(noDataView, layoutParams);

                }

            }else if (container instanceof LinearLayout){
                // This branch passes no layout params to addView, so gravity is applied
                // afterwards.
                if (addToBottom) {
                    ((LinearLayout) container).addView(noDataView,0);
                } else {
                    ((LinearLayout) container).addView(noDataView);

                }
                // The params are read back after addView, cast to the LinearLayout type and set
                // again so the gravity change takes effect.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noDataView.getLayoutParams();
                layoutParams.gravity = isInCenterInContainer ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL;
                noDataView.setLayoutParams(layoutParams);
            } else if (container instanceof FrameLayout){
                ((FrameLayout) container).addView(noDataView, 0);
            }
        }
        // Hidden on every path, including the FrameLayout branch, which always inserts at index 0
        // whatever the flags say.
        noDataView.setVisibility(View.GONE);
        return noDataView;
    }

    public static class NoDataTextConfig {
        /**
         * -1 marks "no resource id". ofText sets only text, leaving subText null.
         */
        int textResId = -1;
        String text;
        String subText;

        private NoDataTextConfig() {}
        public static NoDataTextConfig ofText(String text) {
            NoDataTextConfig config = new NoDataTextConfig();
            config.text = text;
            return config;
        }
    }

    public static class NoDataImageConfig {
        /**
         * -1 marks an unset resource id and unset dimensions. of() fills only the type and
         * resource id.
         */
        int imgResId = -1;
        int width = -1;
        int height = -1;
        ImgType imgType;


        private NoDataImageConfig(){}
        public static NoDataImageConfig of(ImgType type,int imgResId) {
            NoDataImageConfig config = new NoDataImageConfig();
            config.imgType = type;
            config.imgResId = imgResId;
            return config;
        }

    }

    public enum ImgType {
        NOT_NETWORK,
        NOT_ARTICLE,
        DELETE_ARTICLE,
        NOT_FAVORITE,
        NOT_BLACKLIST,
        NOT_LOCATION,
        NOT_FOUND
    }

    public static class NoDataViewConfig {
        NoDataAction action;
        /**
         * -1 marks an unset margin, since of() fills only the action.
         */
        int topMargin = -1;

        private NoDataViewConfig(){}
        public static NoDataViewConfig of(NoDataAction action) {
            NoDataViewConfig config = new NoDataViewConfig();
            config.action = action;
            return config;
        }
    }

    /**
     * Pairs a button label with the click listener to run.
     */
    public static class NoDataAction {
        String text;
        android.view.View.OnClickListener listener;

        public NoDataAction(String text, android.view.View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

    }
}
