/*
 * Row holder for a contact shown only as "@name". A click logs a "choose_at_profile" event and
 * then posts a SelectContactEvent to the MessageBus. Unlike the other contact rows, this event
 * carries an empty id, a null schema, type 7 and false as its flag. The position comes from bind.
 */
package com.ss.android.contact.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.contact.R;
import com.ss.android.contact.event.SelectContactEvent;
import com.ss.android.contact.model.ContactModel;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.wenda.api.entity.ugc.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidContactViewHolder extends BaseViewHolder<ContactModel> {

    public static final int layoutRes = R.layout.mention_contact_invalid_item_view;
    private TextView nameView;
    private View dividerView;

    public InvalidContactViewHolder(ViewGroup parent, Context ctx) {
        super(LayoutInflater.from(ctx).inflate(layoutRes, parent, false), ctx);
        nameView = (TextView) itemView.findViewById(R.id.contact_name);
        dividerView = itemView.findViewById(R.id.divider);
    }

    @Override
    public void bind(final ContactModel model, final int source, final int position) {

        // Without user info the row is cleared, and a click listener from an earlier bind is
        // removed.
        if (model == null || model.user == null || model.user.getInfo() == null) {
            nameView.setText("");
            itemView.setOnClickListener(null);
            return;
        }

        final UserInfo info = model.user.getInfo();
        // The listener captures this info object, so a later click reports the name held by the
        // model of this bind.
        nameView.setText("@" + info.getName());
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                JSONObject contactParam = new JSONObject();
                // The log always sends page_type "search" and profile_type "suggest_none". A
                // JSONException only drops the log event; the post below still runs.
                try {
                    contactParam.putOpt("page_type", "search")
                            .putOpt("profile_type", "suggest_none")
                            .putOpt("__demandId__", 100347);
                    AppLogNewUtils.onEventV3("choose_at_profile", contactParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logging comes before the post here, while the user and topic rows post first.
                MessageBus.getInstance().post(new SelectContactEvent("",
                        info.getName(),
                        null,
                        7,
                        false, position
                ));
            }
        });
    }
}
