/*
 * Row holder for a user in the mention list. bind sets a click that posts a SelectContactEvent and
 * logs "choose_at_profile". It then fills the avatar, pgc icon, name, remark, description and
 * follower count from the model's user. bindName colours highlighted characters in the name and in
 * the remark, which is shown as "(remark)". Before colouring, shiftHighlights moves the highlight
 * indexes by offsets derived from the index list that HighlightUtils returns for the text. Any
 * exception during highlighting makes bind fall back to plain name and remark text.
 */
package com.ss.android.contact.app;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.ui.NightModeImageView;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.view.UserAvatarView;
import com.ss.android.contact.HighlightUtils;
import com.ss.android.contact.R;
import com.ss.android.contact.event.SelectContactEvent;
import com.ss.android.contact.model.ContactModel;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.wenda.api.entity.ugc.user.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserContactViewHolder extends BaseViewHolder<ContactModel> {

    public static final int layoutRes = R.layout.mention_contact_layout;
    private UserAvatarView avatarView;
    private NightModeTextView nameView;
    private NightModeTextView remarkView; //备注名
    private NightModeImageView pgcIcon;   //pgc图标, 根据返回的结果判断是否要显示
    private NightModeTextView followView;  //粉丝数量
    private NightModeTextView descView;   //根据有没有desc决定是否显示

    private View dividerView;

    public UserContactViewHolder(ViewGroup parent, Context ctx) {
        super(LayoutInflater.from(ctx).inflate(layoutRes, parent, false), ctx);
        avatarView = (UserAvatarView) itemView.findViewById(R.id.user_avatar_view);
        nameView = (NightModeTextView) itemView.findViewById(R.id.user_name);
        remarkView = (NightModeTextView) itemView.findViewById(R.id.user_remark_name);
        pgcIcon = (NightModeImageView) itemView.findViewById(R.id.img_toutiaohao);
        followView = (NightModeTextView) itemView.findViewById(R.id.follow_num);
        descView = (NightModeTextView) itemView.findViewById(R.id.verified_info_desc);
        dividerView = itemView.findViewById(R.id.divider);
    }

    @Override
    public void bind(final ContactModel model, final int source, final int position) {
        // A null model leaves the previous contents and click listener in place.
        if (model == null) {
            return;
        }

        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String userName = null;
                String schema = null;
                String screenName = null;
                String profileType = "suggest";
                String pageType = null;
                // The event's identity fields are filled only when the user has a non-empty name;
                // otherwise it carries nulls. A user id of 0 or below becomes an empty string, for
                // example 0 gives "" and 123 gives "123".
                if (model.user != null && model.user.getInfo() != null && !StringUtils.isEmpty(model.user.getInfo().getName())) {
                    screenName = model.user.getInfo().getName();
                    schema = model.user.getInfo().getSchema();
                    userName = model.user.getInfo().getUserId() > 0 ? String.valueOf(model.user.getInfo().getUserId()) : "";
                }
                MessageBus.getInstance().post(new SelectContactEvent(userName, screenName, schema, model.type, true, position));
                // Type 2 logs "following", type 1 "recently", and any other type "suggest". Source
                // 1 maps to "default" and 2 to "search". Other sources leave pageType null, so
                // putOpt leaves out page_type. These source numbers differ from the ones the topic
                // row uses.
                if (model.type == 2) {
                    profileType = "following";
                } else if (model.type == 1) {
                    profileType = "recently";
                }
                if (source == 1) {
                    pageType = "default";
                } else if (source == 2) {
                    pageType = "search";
                }
                JSONObject contactParam = new JSONObject();
                try {
                    contactParam.putOpt("page_type", pageType)
                            .putOpt("profile_type", profileType).putOpt("__demandId__", 100347);
                    AppLogNewUtils.onEventV3("choose_at_profile", contactParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // When the user or its info is missing, this bind leaves the avatar, pgc icon, name,
        // remark and description untouched.
        if (model.user != null && model.user.getInfo() != null) {
            UserInfo userInfo = model.user.getInfo();
            avatarView.bindData(userInfo.getAvatarUrl()
                    , avatarView.getAuthType(userInfo.getUserAuthInfo())
                    , userInfo.getUserId(), userInfo.getUserDecoration(), false);
            // isPgc is also passed to bindName, which widens the remark margin for non-pgc users.
            boolean isPgc = model.user.getInfo().getIsPgc();
            if (isPgc) {
                UIUtils.setViewVisibility(pgcIcon, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(pgcIcon, View.GONE);
            }
            try {
                // On any exception, such as setSpan rejecting an index past the end of the text,
                // the raw name and raw remark are written. They appear without parentheses or
                // colour, and their visibility is not changed.
                bindName(model, isPgc);
            } catch (Exception e) {
                if (!StringUtils.isEmpty(model.user.getInfo().getName()) && nameView != null) {
                    nameView.setText(model.user.getInfo().getName());
                }
                if (model.user != null && model.user.getRelation() != null) {
                    remarkView.setText(model.user.getRelation().getRemarkName());
                }
            }

            String description = model.user.getInfo().getDesc();
            if (!StringUtils.isEmpty(description)) {
                descView.setText(description);
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
            }
        }

        // Without a relation count the follower view keeps its earlier state. A count of 0 or
        // below hides it, and a positive count shows ViewUtils.getDisplayCount(fans) followed by
        // the "粉丝" suffix.
        if (model.user != null && model.user.getRelationCount() != null) {
            int fans = model.user.getRelationCount().getFollowerCount();
            if (fans <= 0) {
                UIUtils.setViewVisibility(followView, View.GONE);
            } else {
                UIUtils.setViewVisibility(followView, View.VISIBLE);
                if (followView != null) {
                    followView.setText(ViewUtils.getDisplayCount(fans) + "粉丝");
                }
            }
        }
        dividerView.setBackgroundColor(itemView.getResources().getColor(R.color.ssxinxian1));
    }

    @Override
    public void setDividerVisible(boolean isVisible) {
        UIUtils.setViewVisibility(dividerView, isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only called from bind after the user and its info were checked, which is why
     * model.user.getInfo() is used below without a null check.
     */
    private void bindName(ContactModel model, boolean isPgc) {
        if (model == null) {
            return;
        }
        ContactModel.HightLight highLight = model.highlight;
        //如果用户名不为空那么可能有高亮的部分
        if (!StringUtils.isEmpty(model.user.getInfo().getName()) && nameView != null) {
            String name = model.user.getInfo().getName();
            List<Integer> emojiIndexList = HighlightUtils.getHighlightIndexes(name);
            SpannableString spannableString = new SpannableString(name);
            // Copies the highlight indexes because shiftHighlights rewrites its argument in place.
            // The copy keeps model.highlight unchanged, so a repeated bind starts from the
            // original values.
            int[] nameArray = new int[highLight != null && highLight.name != null ? highLight.name.length : 0];
            for (int m = 0; m < nameArray.length; m++) {
                nameArray[m] = highLight.name[m];
            }
            //对高亮部分做索引 去除掉表情包带来的偏移
            if (highLight != null && highLight.name != null && highLight.name.length > 0) {
                // Shifting runs only when highlights exist and HighlightUtils returned at least
                // one index for the name.
                if (emojiIndexList.size() > 0) {
                    shiftHighlights(nameArray, emojiIndexList);
                }
            }
            // The name is not wrapped, so each index colours exactly its own character; for
            // example, index 3 spans 3..4.
            for (int i = 0; i < nameArray.length; i++) {
                spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.ssxinzi4)),
                        nameArray[i], nameArray[i] + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(spannableString);
            UIUtils.setViewVisibility(nameView, View.VISIBLE);
        }
        //remark中有可能包含表情包
        String remarkName = null;
        if (model.user != null && model.user.getRelation() != null) {
            remarkName = model.user.getRelation().getRemarkName();
        }
        if (!StringUtils.isEmpty(remarkName) && remarkView != null) {
            List<Integer> emojiIndexList = HighlightUtils.getHighlightIndexes(remarkName);
            // Copied for the same reason as the name indexes.
            int[] nameArray = new int[highLight != null && highLight.remark_name != null ? highLight.remark_name.length : 0];
            for (int p = 0; p < nameArray.length; p++) {
                nameArray[p] = highLight.remark_name[p];
            }
            //对高亮部分做索引 去除掉表情包带来的偏移
            if (highLight != null && highLight.remark_name != null && highLight.remark_name.length > 0) {
                if (emojiIndexList.size() > 0) {
                    shiftHighlights(nameArray, emojiIndexList);
                }
            }
            String newRemarkName;
            // The parentheses push every character one place right, so spans start at index + 1.
            // Remark index 0 colours the first character after "(".
            newRemarkName = "(" + remarkName + ")";
            SpannableString spannableString = new SpannableString(newRemarkName);
            if (highLight != null && highLight.remark_name != null && highLight.remark_name.length > 0) {
                // Loops over remark_name.length, which equals nameArray.length since the copy was
                // sized from it.
                for (int j = 0; j < highLight.remark_name.length; j++) {
                    spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.ssxinzi4)),
                            nameArray[j] + 1, nameArray[j] + 2,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            remarkView.setText(spannableString);
            UIUtils.setViewVisibility(remarkView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(remarkView, View.GONE);
        }
        // Non-pgc users get a 15dp right margin, converted to pixels, on the remark. For pgc users
        // the margin the params already hold is kept.
        if (!isPgc) {
            //如果不是pgc不需要显示等级 后缀要减去一段
            ViewGroup.MarginLayoutParams remarkParams = (ViewGroup.MarginLayoutParams) remarkView.getLayoutParams();
            remarkParams.rightMargin = (int) UIUtils.dip2Px(context, 15f);
        }
    }

    //按emoji的位置修正高亮索引
    private void shiftHighlights(int[] highLightIndexes, List<Integer> emojiIndexes) {
        // Reads highLightIndexes[0], so the array must be non-empty, which bindName guarantees.
        // The array is rewritten in place with each index's offset added.
        int startOffset = 0;
        // Here every index moves by half the list size. Example: with list [2,3,8,9] and indexes
        // [10,11], 10 >= 9, so both gain 4/2 = 2 and become [12,13].
        if (highLightIndexes[0] >= (emojiIndexes.get(emojiIndexes.size() - 1))) {
            //如果返回的高亮字符串在最后一个emoji字符的后面，这种情况偏移就比较简单
            for (int k = 0; k < highLightIndexes.length; k++) {
                highLightIndexes[k] = highLightIndexes[k] + emojiIndexes.size() / 2;//这里是为了将每个emoji转换成一个字符偏移
            }
            return;
        } else {
            // Example: list [0,1,5,6] with index 3 becomes 4 here. The scan then starts at entry
            // 5, where 4 <= 5 gives offset 0, so the result stays 4. This test reads the second
            // entry, so it needs at least two entries.
            if (emojiIndexes.get(0) == 0 && emojiIndexes.get(1) == 1) {
                startOffset = 1;
                for (int m = 0; m < highLightIndexes.length; m++) {
                    highLightIndexes[m] = highLightIndexes[m] + 1;
                }
            }
            //开头两个字符是emoji时已经整体右移一位，查找时跳过开头这个emoji的两个索引
            startOffset = startOffset == 0 ? 0 : 2;

            int[] shiftArray = new int[highLightIndexes.length];
            // m counts list entries passed across all scans and is never reset. startOffset is not
            // advanced past a matching entry, so the next scan resumes at that entry.
            int offsetValue = 0;
            int m = 0;
            for (int p = 0; p < highLightIndexes.length; p++) {
                // An index directly after the previous one reuses its offset, so a highlighted run
                // moves as a block. With list [2,3,8,9], [5,6] becomes [7,8].
                if (p == 0 || highLightIndexes[p] - 1 != highLightIndexes[p - 1]) {
                    //查找位置接着上一次停下的地方继续
                    for (; startOffset < emojiIndexes.size(); startOffset++) {
                        // Example with list [2,3,8,9]: index 5 passes 2 and 3, so m becomes 2,
                        // then stops at 8 and takes offset 2.
                        if (highLightIndexes[p] <= emojiIndexes.get(startOffset)) {
                            // When no remaining entry is >= the index, the index is shifted by
                            // one per emoji passed in the scan.
                            offsetValue = m;
                            shiftArray[p] = offsetValue;
                            break;
                        }
                        m++;
                    }
                    // Example: [3,12] with list [2,3,8,9]. 3 stops at entry 3 with offset 1 and
                    // becomes 4. 12 then passes 3, 8 and 9, m reaches 4, and the offset is 4/2 =
                    // 2, giving 14.
                    if (startOffset == emojiIndexes.size()) {
                        offsetValue = m / 2;
                        shiftArray[p] = offsetValue;
                    }
                } else {
                    shiftArray[p] = offsetValue;
                }
            }
            //获取偏移数组后，将原数组中的数字经过偏移处理
            for (int p = 0; p < highLightIndexes.length; p++) {
                // Offsets are applied only after every offset has been computed, because the scan
                // compares each index with its unshifted neighbour.
                highLightIndexes[p] = highLightIndexes[p] + shiftArray[p];
            }

        }
    }
}
