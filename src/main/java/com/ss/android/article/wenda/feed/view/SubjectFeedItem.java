/*
 * Shows the first subject of a channel subject cell as a card with an image, a title and an
 * optional bottom row of content and reason, and opens the subject's schema on tap. The whole view
 * is hidden when there is no subject or its image is invalid, and it is shown again only at the
 * end of a full bind. The bottom row takes one of three arrangements depending on which of content
 * and reason are empty. The reason's layout params are rebuilt each time because a recycled view
 * may switch between arrangements.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.SubjectInfo;

public class SubjectFeedItem extends ImpressionLinearLayout implements FeedItemView {

    private AsyncImageView image;
    private TextView titleView;
    private TextView contentView;
    private ImageView pocketView;
    private TextView reasonView;
    private View bottomView;

    public SubjectFeedItem(Context context) {
        super(context);
    }

    public SubjectFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (AsyncImageView)findViewById(R.id.subject_image);
        titleView = (TextView)findViewById(R.id.subject_title);
        bottomView = findViewById(R.id.bottom_view);
        pocketView = (ImageView)findViewById(R.id.pocket_view);
        contentView = (TextView)findViewById(R.id.subject_content);
        reasonView = (TextView)findViewById(R.id.subject_reason);
    }

    @Override
    public void bind(final FeedVisibilityListener listener, FeedCell cell, int position, int viewType) {
        if (cell == null || cell.channel_subject_cell == null || CollectionUtils.isEmpty(cell.channel_subject_cell.subject_list) ) {
            WendaUtils.setViewShown(this, false);
            return;
        }

        // Only the first subject is shown; the rest of the list is ignored.
        final SubjectInfo subjectInfo = cell.channel_subject_cell.subject_list.get(0);

        if (subjectInfo == null || !WendaUtils.isImageValid(subjectInfo.image)) {
            WendaUtils.setViewShown(this, false);
            return;
        }
        image.setImage(subjectInfo.image);
        UIUtils.setTxtAndAdjustVisible(titleView, subjectInfo.title);

        // Both empty: the whole bottom row is hidden.
        if (TextUtils.isEmpty(subjectInfo.content) && TextUtils.isEmpty(subjectInfo.reason)) {
            UIUtils.setViewVisibility(bottomView, GONE);
        } else if (TextUtils.isEmpty(subjectInfo.content) && !TextUtils.isEmpty(subjectInfo.reason)){
            UIUtils.setViewVisibility(bottomView, VISIBLE);
            UIUtils.setViewVisibility(contentView, GONE);
            UIUtils.setViewVisibility(pocketView, GONE);
            RelativeLayout.LayoutParams reasonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            reasonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            reasonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            reasonParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.padding16);
            reasonView.setLayoutParams(reasonParams);
            UIUtils.setTxtAndAdjustVisible(reasonView, subjectInfo.reason);
        } else {
            UIUtils.setViewVisibility(bottomView, VISIBLE);
            UIUtils.setViewVisibility(pocketView, VISIBLE);
            UIUtils.setTxtAndAdjustVisible(contentView, subjectInfo.content);
            RelativeLayout.LayoutParams reasonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            reasonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            reasonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            reasonParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.padding16);
            reasonView.setLayoutParams(reasonParams);
            UIUtils.setTxtAndAdjustVisible(reasonView, subjectInfo.reason);
        }
        setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A tap with no schema neither navigates nor logs.
                if (!TextUtils.isEmpty(subjectInfo.schema)) {
                    AdsAppActivity.startAdsAppActivity(getContext(), subjectInfo.schema, null);
                    FeedCellUtils.sendActivityClick("feed", subjectInfo.subject_id);
                }
            }
        });
        // The view is shown last, after every field is filled, because the early returns above
        // leave it hidden.
        WendaUtils.setViewShown(this, true);
    }

    @Override
    public void unbind(View v) {
        
    }

}
