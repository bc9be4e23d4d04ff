/*
 * Backs a list view with one flat list that setData rebuilds from the conversation followed by the
 * extra items. getView binds each row by position and picks alignment, text handling and click
 * behaviour from whether the item is the user's own. linkify wraps each web address in a reply in
 * a clickable span. Rows are recycled, so each per-row setting is written on both branches.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.feedback.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * The feedback conversation: the user's messages on the right, replies on the left with their
 * links clickable, then the extra items (notices) at the end. Tapping one of the user's messages
 * takes its text back into the form.
 */
public class FeedbackListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    private final Context mContext;
    private final FeedbackCallback mCallback;
    private final List<FeedbackItem> mItems = new ArrayList<>();
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FeedbackListAdapter(Context context, FeedbackCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Clears before adding, so repeated calls replace the list rather than grow it. A null list
     * adds nothing, and extra items always land after the conversation.
     */
    public void setData(List<FeedbackItem> items, List<FeedbackItem> extraItems) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        if (extraItems != null) {
            mItems.addAll(extraItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FeedbackItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id is not tied to one item once setData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps whatever the last bind set, which is why both branches below reset
        // the other branch's settings.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.feedback_list_item, parent, false);
        }
        final FeedbackItem item = getItem(position);
        TextView content = (TextView) view.findViewById(R.id.feedback_content);
        TextView time = (TextView) view.findViewById(R.id.feedback_time);
        boolean mine = item.type == FeedbackItem.TYPE_USER;
        content.setGravity(mine ? Gravity.END : Gravity.START);
        time.setGravity(mine ? Gravity.END : Gravity.START);
        if (mine) {
            content.setText(item.content);
            // Clearing the movement method drops link handling that a recycled reply row may still
            // carry.
            content.setMovementMethod(null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.forwardFeedback(item.content, item.content, null);
                    }
                }
            });
        } else {
            content.setText(linkify(item.content));
            content.setMovementMethod(LinkMovementMethod.getInstance());
            // Removes any click listener left from a user row this view was recycled from.
            view.setOnClickListener(null);
        }
        // The timestamp is read as seconds and scaled to milliseconds, so 90 becomes 90000 ms
        // after the epoch. Zero or negative shows no time.
        time.setText(item.timestamp > 0 ? mDateFormat.format(new Date(item.timestamp * 1000)) : "");
        return view;
    }

    private CharSequence linkify(String text) {
        // Null or empty text yields an empty string with no spans.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // Each match gets its own span over exactly its characters. EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at either edge outside the span.
            spannable.setSpan(new UrlClickableSpan(matcher.group()), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Drops the row's listener, which holds its item, once the row is scrapped.
        view.setOnClickListener(null);
    }
}
