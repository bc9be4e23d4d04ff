/*
 * Bottom toolbar for an answer page. It inflates its own layout and exposes write-comment,
 * view-comment, digg and repost actions. One shared click listener maps the clicked view's id to a
 * ToolBarCallback method, so a host must call setIAnswerToolBarCallback for clicks to do anything.
 * The host pushes state in through setCommentCount, setDiggState and setWriteCommentEnabled, and
 * the bar keeps no counts of its own.
 */
package com.ss.android.wenda.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.wenda.R;

public class AnswerToolBar extends LinearLayout {

    private View toolBar;
    private View layoutWriteComment;
    private View viewCommentLayout;
    private TextView writeCommentText;

    private DiggLayout diggLayout;
    private TextView commentCountText;
    private ImageView repostIcon;
    private ImageView commentIcon;


    public AnswerToolBar(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in initViews, so every view field is set once construction returns.
     */
    public AnswerToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Stays null until set; while it is null, every click is ignored.
     */
    private ToolBarCallback callback;

    public void setIAnswerToolBarCallback(ToolBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it. The same instance serves four views and decides what to do by view
     * id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            if(callback != null){
                int id = view.getId();
                if (id == R.id.write_comment_tv) {
                    callback.onWriteComment();
                } else if (id == R.id.view_comment_layout) {
                    callback.onViewComment();
                } else if (id == R.id.action_digg) {
                    // Passes the DiggLayout together with a null count view, so the callback must
                    // accept a null TextView.
                    callback.onDigg(diggLayout, null);
                } else if (id == R.id.action_repost) {
                    callback.onRepost();
                }
            }
        }
    };

    private void initViews() {
        inflate(getContext(), R.layout.answer_tool_bar, this);
        toolBar = findViewById(R.id.tool_bar);
        // Horizontal padding is converted from dp: 10 on the left and 16 on the right, which is 20
        // px and 32 px at a density of 2.
        toolBar.setPadding((int) UIUtils.dip2Px(getContext(), 10), 0, (int) UIUtils.dip2Px(getContext(), 16), 0);
        layoutWriteComment = findViewById(R.id.layout_write_comment);
        writeCommentText = (TextView) findViewById(R.id.write_comment_tv);
        commentCountText = (TextView) findViewById(R.id.action_comment_count);
        commentIcon = (ImageView) findViewById(R.id.action_view_comment);
        commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.comments_svg_24dp));
        viewCommentLayout = findViewById(R.id.view_comment_layout);
        diggLayout = (DiggLayout) findViewById(R.id.action_digg);
        diggLayout.setDiggDrawables(R.drawable.like_selected_svg_24dp,R.drawable.like_svg_24dp ,false);

        repostIcon = (ImageView) findViewById(R.id.action_repost);
        repostIcon.setImageDrawable(getResources().getDrawable(R.drawable.share_svg_24dp));
        // Grows the tap area of the three action targets by 10; the write-comment text keeps its
        // own bounds.
        ViewUtils.extendTouchArea(viewCommentLayout, 10, true);
        ViewUtils.extendTouchArea(diggLayout, 10, true);
        ViewUtils.extendTouchArea(repostIcon, 10, true);
        // All four targets share clickListener; layoutWriteComment and commentIcon get no listener
        // of their own.
        diggLayout.setOnClickListener(clickListener);
        writeCommentText.setOnClickListener(clickListener);
        viewCommentLayout.setOnClickListener(clickListener);
        repostIcon.setOnClickListener(clickListener);
    }

    public void setCommentCount(int commentCount) {
        // A zero or negative count hides the number with INVISIBLE, which keeps its space so the
        // neighbouring icons do not shift. The text is still set either way.
        UIUtils.setViewVisibility(commentCountText, commentCount > 0 ? View.VISIBLE : View.INVISIBLE);
        commentCountText.setText(UIUtils.getDisplayCount(commentCount));
    }

    public void setDiggState(int diggCount, boolean isDigg) {
        // Forces the digg control visible, then marks it selected when isDigg is true.
        UIUtils.setViewVisibility(diggLayout, View.VISIBLE);
        diggLayout.setSelected(isDigg);
    }

    public void setWriteCommentEnabled(boolean enabled) {
        // A disabled view does not deliver clicks, so this also blocks onWriteComment.
        writeCommentText.setEnabled(enabled);
    }

    /**
     * Implemented by the host; each method maps to one toolbar target.
     */
    public interface ToolBarCallback {
        void onWriteComment();

        void onViewComment();

        void onDigg(DiggLayout diggLayout, TextView countText);

        void onRepost();
    }
}
