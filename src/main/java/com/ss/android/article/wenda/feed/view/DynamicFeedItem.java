/*
 * Feed row view that renders one dynamic cell. bindData checks the cell, then fills the header,
 * the body text with clickable tag spans, one of several image containers inflated on first use
 * (chosen from the base's status and image mode), the footer, and an optional collapsed "together"
 * bar. The row and several child views share schemaClickListener, which opens whatever schema
 * string is stored in the clicked view's R.id.schema tag. setFeedCellView has to be called before
 * bindData lays out text, because feedCellView.layoutHelper is dereferenced there and in every
 * image container. onRecycle releases images and child bindings when the row is reused.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.text.layout.TextLayoutInfo;
import com.bytedance.article.common.ui.ColorClickableSpan;
import com.bytedance.article.common.ui.SpanMovementMethod;
import com.bytedance.common.utility.UiUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.presenter.FeedPresenter;
import com.ss.android.article.wenda.feed.util.FeedCellConverter;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.newmedia.app.SchemaHelper;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicContent;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyle;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyleBase;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicTag;
import com.ss.android.wenda.api.entity.feed.DynamicTogether;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import java.util.List;

public class DynamicFeedItem extends ImpressionLinearLayout implements IFeedItemView {

    private DynamicTopLayout topLayout;
    private EllipsizeTextView contentText;
    private DynamicBottomLayout bottomLayout;
    /**
     * The three image containers and the deleted placeholder start null. Each is inflated from its
     * ViewStub on first use and kept in its field, because once a stub has been inflated it can no
     * longer be found by its id.
     */
    private DynamicNoImageLayout noImageLayout;
    private DynamicRightImageLayout rightImageLayout;
    private DynamicMultiImageLayout multiImageLayout;
    private View deleteLayout;
    private LinearLayout togetherLayout;
    /**
     * Set by bindImageLayout and passed to the containers: 0 and 2 use the right-image container,
     * 1 the multi-image one, 3 the text-only one, and 4 marks a missing or deleted base.
     */
    private int imageMode;
    /**
     * Supplies layoutHelper, which measures text for this row and for its image containers.
     */
    private FeedCellView feedCellView;

    //点击跳转
    public OnViewClickListener schemaClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Works for any view whose R.id.schema tag holds a String. A missing tag, a tag that
            // is not a String, or an empty string leaves the click doing nothing.
            if (v != null && getContext() != null && (v.getTag(R.id.schema) instanceof String)) {
                String schema = (String) (v.getTag(R.id.schema));
                if (!TextUtils.isEmpty(schema)) {
                    AdsAppActivity.openSchema(getContext(), schema, null);
                }
            }

        }
    };

    public DynamicFeedItem(Context context) {
        super(context);
    }

    public DynamicFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the always-present children are looked up here; everything else lives in stubs and
        // is resolved on demand.
        topLayout = findViewById(R.id.dynamic_top_layout);
        contentText = findViewById(R.id.dynamic_content_tv);
        bottomLayout = findViewById(R.id.dynamic_bottom_layout);
    }

    @Override
    public void bindData(final FeedPresenter presenter, FeedCell data, final int position, int actionType) {
        // An incomplete cell hides the whole row instead of leaving a recycled row showing the
        // previous cell's content.
        if (presenter != null && data != null && data.dongtai_cell != null && data.dongtai_cell.dongtai != null) {
            final Dynamic dynamic = data.dongtai_cell.dongtai;
            DynamicShowStyle showStyle = data.dongtai_cell.show_style;
            UiUtils.setViewVisibility(this, View.VISIBLE);

            // Tapping any part of the row not handled by a child opens the dynamic's own schema.
            setTag(R.id.schema, dynamic.schema);
            setOnClickListener(schemaClickListener);

            bindUser(dynamic, presenter);
            bindContent(dynamic, showStyle);
            bindImageLayout(dynamic);
            bindFooter(dynamic, presenter);
            bindTogether(presenter, position, data.dongtai_cell.together_cell);
            // Impressions are tracked only when the presenter supplies both a manager and a group.
            if (presenter.getImpressionManager() != null && presenter.getImpressionGroup() != null) {
                presenter.getImpressionManager().bindImpression(presenter.getImpressionGroup(), data, this);
            }

        } else {
            UiUtils.setViewVisibility(this, View.GONE);
        }
    }

    private void bindUser(Dynamic dynamic, FeedPresenter presenter) {
        if (dynamic.user != null) {
            topLayout.bindDynamic(dynamic, schemaClickListener, presenter);
        }
    }

    /**
     * 设置长文展示区域
     */
    private void bindContent(Dynamic dynamic, DynamicShowStyle showStyle) {
        // The text view is hidden first, so it stays gone when content or its text is absent
        // rather than showing the last bound text.
        UiUtils.setViewVisibility(contentText, View.GONE);
        if (dynamic.content != null) {
            final DynamicContent content = dynamic.content;
            String contentStr = content.text;
            List<DynamicTag> dongtaiTaglist = content.dongtai_taglist;
            if (!TextUtils.isEmpty(contentStr)) {
                UiUtils.setViewVisibility(contentText, View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
                if (!CollectionUtils.isEmpty(dongtaiTaglist)) {
                    for (final DynamicTag dynamicTag : dongtaiTaglist) {
                        if (dynamicTag != null && !TextUtils.isEmpty(dynamicTag.schema)) {
                            String keyWord;
                            // The searched text is the tag with its prefix and suffix, e.g. prefix
                            // "#", text "cat" and suffix "#" give "#cat#".
                            keyWord = dynamicTag.text_prefix + dynamicTag.text + dynamicTag.text_suffix;
                            //给正文中每一处标签文本都加上可点击的样式
                            int start = contentStr.indexOf(keyWord);
                            // Every occurrence is spanned, and the next search starts at the end
                            // of the current match. For example, "#a# and #a#" gets spans at 0–3
                            // and 8–11.
                            while (start >= 0) {
                                int end = start + keyWord.length();
                                builder.setSpan(new ColorClickableSpan(getContext().getResources().getColor(R.color.c9)) {
                                    @Override
                                    public void onClick(View widget) {
                                        // A tag span opens the tag's own schema, not the row's.
                                        String schema = SchemaHelper.processSchema(dynamicTag.schema);
                                        com.ss.android.newmedia.util.AppUtils.openSchema(getContext(), schema);
                                    }
                                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                start = contentStr.indexOf(keyWord, end);
                            }
                        }
                    }
                }
                // The text width is the screen width minus 40dp. On a 1080px screen at density 3
                // this gives 1080 − 120 = 960px.
                int contentWidth = (int) (UiUtils.getScreenWidth(getContext()) - UiUtils.dip2Px(getContext(), 40.0F));
                TextLayoutInfo layout = feedCellView.layoutHelper.getLayoutInfo(builder, contentText, contentWidth);
                //展示判断行数
                int line;
                // A positive content_line from the show style wins; otherwise the text is capped
                // at 5 lines.
                if (showStyle != null && showStyle.content_line > 0) {
                    line = showStyle.content_line;
                } else {
                    line = 5;
                }
                contentText.setMaxLines(line);
                contentText.setSuffix(R.string.dynamic_content_suffix);
                contentText.setLayoutInfo(builder, layout.layout, layout.lineCount);
                // Without a movement method the clickable tag spans would not receive taps.
                contentText.setMovementMethod(SpanMovementMethod.getInstance());
                // Taps on the text outside a span open the dynamic's schema, the same as the row.
                contentText.setTag(R.id.schema, dynamic.schema);
                contentText.setOnClickListener(schemaClickListener);
            }
        }
    }

    /**
     * 设置图片容器
     */
    private void bindImageLayout(Dynamic dynamic) {
        //图片模式，先隐藏所有的图片容器，在根据实际情况具体显示
        UiUtils.setViewVisibility(noImageLayout, View.GONE);
        UiUtils.setViewVisibility(rightImageLayout, View.GONE);
        UiUtils.setViewVisibility(multiImageLayout, View.GONE);
        UiUtils.setViewVisibility(deleteLayout, View.GONE);

        DynamicBase base = dynamic.base;
        // A null base or a status of 0 or below shows the deleted placeholder. These paths never
        // reach bindViewTag, which reads base.schema.
        if (base == null || base.status <= 0) {
            imageMode = 4;
            showDeleteLayout();
        } else {
            DynamicShowStyleBase showStyleBase = base.show_style;
            if (showStyleBase == null) {
                imageMode = 3;
                showNoImageLayout(dynamic);
            } else {
                // Image modes 0 and 2 both go to the right-image container, which tells a photo
                // from a video by the mode. Mode 1 uses the three-image container. Any other
                // value, e.g. 5, falls back to text-only mode 3.
                switch (showStyleBase.image_mode) {
                    case 0: {
                        imageMode = 0;
                        showRightImageLayout(dynamic);
                        break;
                    }
                    case 2: {
                        imageMode = 2;
                        showRightImageLayout(dynamic);
                        break;
                    }
                    case 1: {
                        imageMode = 1;
                        showMultiImageLayout(dynamic);
                        break;
                    }
                    default: {
                        imageMode = 3;
                        showNoImageLayout(dynamic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 显示图片为空类型的
     */
    private void showNoImageLayout(Dynamic dynamic) {
        // If the stub cannot be found and nothing has been inflated yet, the container is simply
        // not shown; all containers were already hidden by bindImageLayout.
        if (noImageLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.content_no_image_stub);
            if (viewStub == null) {
                return;
            }
            noImageLayout = (DynamicNoImageLayout) viewStub.inflate();
        }
        bindViewTag(dynamic, noImageLayout);
        noImageLayout.bindBase(dynamic.base, imageMode, feedCellView);

    }

    /**
     * 显示单图的dynamic
     */
    private void showRightImageLayout(Dynamic dynamic) {
        if (rightImageLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.content_right_image_stub);
            if (viewStub == null) {
                return;
            }
            rightImageLayout = (DynamicRightImageLayout) viewStub.inflate();
        }
        bindViewTag(dynamic, rightImageLayout);
        rightImageLayout.bindBase(dynamic.base, imageMode, feedCellView);
    }

    /**
     * 显示三图的dynamic
     */
    private void showMultiImageLayout(Dynamic dynamic) {
        if (multiImageLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.content_multi_image_stub);
            if (viewStub == null) {
                return;
            }
            multiImageLayout = (DynamicMultiImageLayout) viewStub.inflate();
        }
        bindViewTag(dynamic, multiImageLayout);
        multiImageLayout.bindBase(dynamic.base, imageMode, feedCellView);
    }

    private void bindTogether(final FeedPresenter presenter, final int position, final DynamicTogether together) {
        // The bar is hidden when there is no together data, its cell list is empty, or it has
        // already been expanded.
        if (together == null || CollectionUtils.isEmpty(together.cell_list) || together.mIsExpand) {//没有合并展示
            UiUtils.setViewVisibility(togetherLayout, GONE);
        } else {//合并
            UiUtils.setViewVisibility(getDynamicTogetherLayout(), VISIBLE);
            TextView tv = (TextView)getDynamicTogetherLayout().findViewById(R.id.expand_text);
            tv.setText(together.text);

            // On tap, mIsExpand is set on the data first, so later rebinds keep the bar hidden.
            // The presenter then inserts the converted cells for this position, and the bar is
            // hidden at once.
            getDynamicTogetherLayout().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogNewUtils.onEventV3("channel_unfold_digg", null);
                    together.mIsExpand = true;
                    presenter.expandCells(position, FeedCellConverter.convert(together.cell_list));
                    UiUtils.setViewVisibility(togetherLayout, GONE);
                }
            });
        }
    }

    /**
     * Inflates the bar on first use and caches it. It returns null when the stub is absent and
     * nothing has been inflated yet.
     */
    private LinearLayout getDynamicTogetherLayout() {
        if (togetherLayout == null) {
            ViewStub stub = this.findViewById(R.id.dynamic_together_layout);
            if (stub == null) {
                return null;
            }
            togetherLayout = (LinearLayout)stub.inflate();
        }
        return togetherLayout;
    }

    /**
     * 显示删除的dynamic
     */
    private void showDeleteLayout() {
        if (deleteLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.content_delete_stub);
            if (viewStub == null) {
                return;
            }
            deleteLayout = viewStub.inflate();
        }
        // The placeholder keeps no click handler of its own.
        deleteLayout.setOnClickListener(null);
        UiUtils.setViewVisibility(deleteLayout, View.VISIBLE);
    }

    /**
     * 设置底部布局
     */
    private void bindFooter(Dynamic dynamic, FeedPresenter presenter) {
        bottomLayout.bindDynamic(dynamic, presenter);
    }

    /**
     * The image containers carry base.schema rather than the dynamic's schema, so taps on them
     * open the inner target. Callers reach this only after bindImageLayout has checked that base
     * is non-null.
     */
    private void bindViewTag(Dynamic question, View view) {
        view.setTag(R.id.schema, question.base.schema);
        view.setOnClickListener(schemaClickListener);
    }

    @Override
    public void onRecycle(View v) {
        // Each check is needed because a child may never have been inflated or found.
        if (topLayout != null) {
            topLayout.release();
        }
        if (rightImageLayout != null) {
            rightImageLayout.releaseImage();
        }
        if (multiImageLayout != null) {
            multiImageLayout.releaseImages();
        }
        if (bottomLayout != null) {
            bottomLayout.release();
        }
    }

    /**
     * Must be called before bindData.
     */
    public void setFeedCellView(FeedCellView feedCellView) {
        this.feedCellView = feedCellView;
    }
}
