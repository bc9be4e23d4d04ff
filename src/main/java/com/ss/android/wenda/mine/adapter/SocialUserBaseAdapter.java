/*
 * Backs an Android list of social users whose row content, action button and click handling depend
 * on the integer listType: 1, 2 and 3 offer follow toggles, 7 offers block toggles, and 4 to 6
 * show only a description. setUserList fills the shared users list and, for type 3, inserts header
 * placeholder rows whose position is kept in sectionInsertIndex. getView binds either a header or
 * a user row and reuses view holders through view tags. A click on a row's action area calls
 * FollowManager and then redraws the button through updateActionView. refreshVisibleItems redraws
 * on-screen rows after a relation change.
 */
package com.ss.android.wenda.mine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.utils.PlatformIconUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.account.request.ContactsHelper;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.follow.UserListAdapter;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.wenda.R;

import java.util.Iterator;
import java.util.List;

public class SocialUserBaseAdapter extends UserListAdapter {
    /**
     * Header text for the section placed before the SNS friends in list type 3.
     */
    private   String             snsFriendsTitle;
    /**
     * Header text for the section placed before the first non-SNS user in list type 3.
     */
    private   String             otherFriendsTitle;
    /**
     * Rows actually shown, including SocialListSection header placeholders, so positions here are
     * adapter positions, not indexes into the list passed to setUserList.
     */
    protected List<SpipeUser>    users;
    protected SpipeData          spipeData;
    protected Context            context;
    /**
     * Read for isNightModeToggled() so that row colours are reapplied only when the mode changes.
     */
    protected AppData            appSettings;
    /**
     * Performs the follow and block requests started from row clicks.
     */
    private FollowManager followHelper;

    /**
     * Selects row layout, button text and click behaviour: 1, 2 and 3 toggle follow, 7 toggles
     * block, and 4 to 6 show a description only.
     */
    private int listType;

    /**
     * Passed through to followUser; the value "myfol" hides every row's action area, and "fol" or
     * "fan" changes the source code written on the user before a follow.
     */
    private String source;
    /**
     * Adapter position of the header before the first non-SNS user, or -1 when list type 3 has no
     * such user.
     */
    private int          sectionInsertIndex;

    /**
     * Used only by setPlatformIcon to load platform icon drawables.
     */
    private Resources resources;

    /**
     * Placeholder row for a section header, built with user id 0; the adapter tells it apart from
     * real users only with instanceof.
     */
    private class SocialListSection extends SpipeUser {
        public String info;
        public SocialListSection(long user_id) {
            super(user_id);
        }
    }

    /**
     * Holds the views of one user row together with the user last bound to it, so the shared click
     * listener and refreshVisibleItems act on the current user.
     */
    private class SocialUserViewHolder extends UserListAdapter.ViewHolder {
        public SpipeUser             user;
        public ImageView             platformIcon;
        public NightModeAsyncImageView avatarView;
        public TextView newHintView;
        public ImageView             verifiedMark;
        public ImageView toutiaohaoMark;
        public AlphaImageView       actionTypeIcon;
        public View                  actionLayout;
        public TextView reasonView;
        public View bottomDivider;
        public View reasonLayout;
        /**
         * This is the row position of the last bind. In list type 3, clicks compare it
         * with sectionInsertIndex to tell recommended users from joined friends.
         */
        public int position = -1;

        /**
         * The position given here is overwritten on every bind in getView.
         */
        public SocialUserViewHolder(int pos) {
            this.position = pos;
        }

        /**
         * Installs one listener per holder, which reads holder.user and holder.position at click
         * time, so it stays correct when the row view is recycled.
         */
        public void bindClickListener() {
            actionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Guards the calls below that need a Context, such as event tracking.
                    if (context == null) {
                        return;
                    }

                    switch (listType) {
                        case 7: {
                            // The event name reflects the blocking state before the toggle, for
                            // example a user currently blocked gives "list_click_deblacklist".
                            trackEvent("blacklist", user.isBlocking() ? "list_click_deblacklist" : "list_click_blacklist");
                            followHelper.blockUser(user, !user.isBlocking(), null);
                            break;
                        }
                        case 1: {
                            // The source code stored on the user is "21" when the source matches
                            // "fol" and "0" otherwise.
                            user.mNewSource = source == "fol" ? "21" : "0";
                            // The row is redrawn only when followUser returns true; the event name
                            // below reads isFollowing() after that call returns.
                            if( followHelper.followUser(user, !user.isFollowing(), source)){
                                updateActionView(user, SocialUserViewHolder.this);
                            }
                            trackEvent("followings", user.isFollowing() ? "followings_unfollow" : "followings_follow");
                            break;
                        }
                        case 2: {
                            user.mNewSource = source == "fan" ? "22" : "24";
                            if(followHelper.followUser(user, !user.isFollowing(), source)){
                                updateActionView(user, SocialUserViewHolder.this);
                            }
                            trackEvent("followers", user.isFollowing() ? "followers_unfollow" : "followers_follow");
                            break;
                        }

                        case 3: {
                            // Every list type 3 follow toggle is tagged with source code "20".
                            user.mNewSource = "20";

                            if( followHelper.followUser(user, !user.isFollowing(), source)){
                                updateActionView(user, SocialUserViewHolder.this);
                            }
                            // Rows at or after the second header count as recommended, rows before
                            // it as joined friends; with users [S1, A, B, S2, C] and
                            // sectionInsertIndex 3, a click on C at position 4 is "recommended"
                            // and on A at position 1 is "joined_friends".
                            String action = "";
                            if (user.isFollowing()) {
                                if( sectionInsertIndex >=0 && position >= sectionInsertIndex){
                                    action = sectionInsertIndex>0 || (position >= sectionInsertIndex) ? "unfollow_recommended" : "";
                                }else{
                                    action = "unfollow_joined_friends";
                                }
                            } else {

                                if( sectionInsertIndex >=0 && position >= sectionInsertIndex){
                                    action = sectionInsertIndex>0 || (position >= sectionInsertIndex) ? "follow_recommended" : "";
                                }else{
                                    action = "follow_joined_friends";
                                }
                            }
                            // An empty action string sends no event.
                            if( !StringUtils.isEmpty(action)) {
                                trackEvent("add_friends", action);
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            });

        }
    }

    /**
     * lastNightMode records the mode last applied to the header view, so its colours are set only
     * when the mode flips.
     */
    private static class SocialSectionViewHolder {
        public TextView titleView;
        public boolean  lastNightMode;

        public SocialSectionViewHolder() {
            lastNightMode = false;
        }
    }

    /**
     * The base adapter is built with null arguments; subclasses provide the fields this adapter
     * reads.
     */
    protected SocialUserBaseAdapter() {
        super(null, null);
    }

    /**
     * Replaces all rows and notifies the list; for list type 3 it also drops unmatched contacts
     * and inserts section headers.
     */
    public void setUserList(List<SpipeUser> userList) {
        users.clear();

        if (userList != null) {
            if (listType == 3) {
                // Drop contact friends that have no matching local contact name.
                for (Iterator<SpipeUser> iterator = userList.iterator(); iterator.hasNext(); ) {
                    SpipeUser user = iterator.next();
                    if (TextUtils.equals(AccountPlatform.mobile.platformKey, user.mPlatform)) {
                        if (TextUtils.isEmpty(ContactsHelper.lookupName(context, user.mMobileHash))) {
                            // Removal goes through the iterator, so it also shortens the list the
                            // caller passed in.
                            iterator.remove();
                        }
                    }
                }
            }
            // Only the remaining users are copied, so the header positions below are computed on
            // the filtered list.
            users.addAll(userList);
        }

        // Insert section headers before the SNS friends and before the first non-SNS user.
        if (null != userList && listType == 3 ){
        	int listSize = userList.size(); 
        	boolean snsInsertFlag = false;
        	// Reset first so a list with no non-SNS user leaves -1, which click handling reads as
        	// "no recommended section".
        	sectionInsertIndex = -1;
        	// The SNS header is added only when the first user is an SNS friend; this shifts every
        	// user one place down in users.
        	if (listSize > 0 && userList.get(0).mIsSnsFriend) {
        		snsInsertFlag = true;
        		SocialListSection sectionNew = new SocialListSection(0);
        		sectionNew.info = snsFriendsTitle;
        		sectionNew.mIsSnsFriend = true;
        		users.add(0, sectionNew);
        	}
        	// Loops over the caller's list, so i is a user index; insertIndexHint adds one for the
        	// SNS header when present to get the adapter position.
        	for (int i = 0; i < listSize; ++i) {
				if (!userList.get(i).mIsSnsFriend) {
					SocialListSection sectionNew = new SocialListSection(0);
					sectionNew.info = otherFriendsTitle;
					sectionNew.mIsSnsFriend = false;
					// Example: with [A sns, B sns, C] users becomes [S1, A, B, C], C is found at i
					// = 2, the hint is 3 and users becomes [S1, A, B, S2, C]; with [C, D] the hint
					// is 0 and users becomes [S2, C, D].
					int insertIndexHint = snsInsertFlag ? i + 1 : i; 
					int userListSize = users.size();
					// Clamped to the current size so List.add never receives an index past the
					// end.
					sectionInsertIndex = insertIndexHint > userListSize ? userListSize : insertIndexHint;
					users.add( sectionInsertIndex , sectionNew);
					// Only the first non-SNS user gets a header. If every user is an SNS friend,
					// sectionInsertIndex stays -1.
					break;
				}
			}
        }

        // Called even when userList is null, so the list then shows empty.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Header rows and out-of-range positions both give null.
        if (position >= 0 && position < users.size()) {
            SpipeUser user = users.get(position);
            if (user instanceof SocialListSection) {
                return null;
            } else {
                return user;
            }
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching getItemViewType: 0 for header rows and 1 for user rows, so
        // ListView recycles each kind only into its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SpipeUser user = users.get(position);

        if (user instanceof SocialListSection) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must return false because header rows are disabled through isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        SpipeUser user = users.get(position);
        return !(user instanceof SocialListSection);
    }

    /**
     * Hides the icon when the platform is empty or has no icon resource; a null imageView does
     * nothing.
     */
    private void setPlatformIcon(ImageView imageView, String platform) {
        if (!StringUtils.isEmpty(platform) && null != imageView) {
            int resId = PlatformIconUtils.getPlatformIconRes(platform);
            if (resId <= 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(resources.getDrawable(resId));
                imageView.setVisibility(View.VISIBLE);
            }
        } else if(null != imageView) {
            imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are bound separately and use a different holder type.
        if (users.get(position) instanceof SocialListSection) {
            return getSectionView(position, convertView, parent);
        }

        // A recycled view whose tag is not a user holder is discarded and a new row is inflated.
        if ((convertView != null) && !(convertView.getTag() instanceof SocialUserViewHolder)) {
            convertView = null;
        }

        SocialUserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_friend_user_adapter, parent, false);

            // The holder is attached to the view as its tag so later binds and refreshVisibleItems
            // can find it.
            holder = new SocialUserViewHolder(position);
            holder.itemView = convertView.findViewById(R.id.item_layout);
            holder.avatarView = (NightModeAsyncImageView) convertView.findViewById(R.id.img_user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.social_adapter_name);
            holder.actionLayout = convertView.findViewById(R.id.action_layout);
            holder.actionTypeIcon = (AlphaImageView)convertView.findViewById(R.id.img_action_type);
            holder.descView = (TextView) convertView.findViewById(R.id.txt_action_name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.social_adapter_progress);
            holder.actionView = (TextView) convertView.findViewById(R.id.social_adapter_last_update);
            holder.verifiedMark = (ImageView) convertView.findViewById(R.id.mark_v);
            holder.toutiaohaoMark = (ImageView) convertView.findViewById(R.id.img_toutiaohao);
            holder.newHintView = (TextView) convertView.findViewById(R.id.new_hint);
            holder.platformIcon = (ImageView) convertView.findViewById(R.id.social_platform);
            holder.reasonView = (TextView) convertView.findViewById(R.id.recommend_reason);
            holder.reasonLayout = convertView.findViewById(R.id.reason_layout);
            holder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
            holder.bindClickListener();
            convertView.setTag(holder);
        } else {
            holder = (SocialUserViewHolder) convertView.getTag();
        }

        SpipeUser user = users.get(position);
        holder.user = user;
        // Refreshed on every bind because click tracking compares it with sectionInsertIndex.
        holder.position = position;
        holder.avatarView.setImageURI(Uri.parse(user.mAvatarUrl));
        holder.toutiaohaoMark.setVisibility(user.mMediaId > 0 ? View.VISIBLE : View.GONE);
        holder.verifiedMark.setVisibility(user.mUserVerified ? View.VISIBLE : View.GONE);
        holder.nameView.setText(user.mScreenName);

        // Each case fills the description and reason areas; a break inside a case ends the whole
        // switch, which skips the rest of that case.
        switch (listType) {
            case 1:
            case 2: {
                String desc = user.mLastUpdate;
                // A null, empty or blank last-update text hides the line.
                if (desc == null || TextUtils.isEmpty(desc.trim())) {
                    holder.actionView.setVisibility(View.GONE);
                } else {
                    holder.actionView.setText(desc);
                    holder.actionView.setVisibility(View.VISIBLE);
                }

                // The reason area is hidden for the logged-in user's own row but may still get
                // text below.
                if(spipeData.isLoggedIn() && user.mUserId == spipeData.getUserId()){
                    holder.reasonLayout.setVisibility(View.GONE);
                }else{
                    holder.reasonLayout.setVisibility(View.VISIBLE);
                }
                    String phoneHash = user.mMobileHash;
                // The reason has a fixed priority: a matching contact name with the mobile icon,
                // then the platform screen name with its icon, then mReason, and if none exists
                // the reason area is hidden.
                if (!TextUtils.isEmpty(phoneHash)) {
                    String name = ContactsHelper.lookupName(context, phoneHash);
                    if (!TextUtils.isEmpty(name)) {
                        setPlatformIcon(holder.platformIcon, "mobile");
                        holder.reasonView.setText(name);
                        break;
                    }
                }

                String platform = user.mPlatform;
                String platformName = user.mPlatformScreenName;
                if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(platformName)) {
                    setPlatformIcon(holder.platformIcon, platform);
                    holder.reasonView.setText(user.mPlatformScreenName);
                    break;
                } else if (!TextUtils.isEmpty(user.mReason)) {
                    holder.platformIcon.setVisibility(View.GONE);
                    holder.reasonView.setText(user.mReason);
                    break;
                }


                // Reached only when no reason source gave text.
                holder.reasonLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                holder.actionView.setVisibility(View.GONE);

                holder.reasonView.setText(user.mLastUpdate);
                holder.newHintView.setVisibility(user.mIsNew == 1 ? View.VISIBLE : View.GONE);
                String platform = user.mPlatform;
                // setPlatformIcon may hide the icon again when the platform has no icon resource.
                holder.platformIcon.setVisibility(!StringUtils.isEmpty(platform) ? View.VISIBLE : View.GONE);
                setPlatformIcon(holder.platformIcon, platform);

                // Contact users show the local contact name, or a generic contacts label when the
                // lookup finds nothing.
                if (TextUtils.equals(AccountPlatform.mobile.platformKey, platform)) {
                    String friendName = ContactsHelper.lookupName(context, user.mMobileHash);
                    if (StringUtils.isEmpty(friendName)) {
                        friendName = context.getString(R.string.contacts_friends);
                    }
                    holder.reasonView.setText(friendName);
                }

                break;
            }
            case 4:
            case 5:
            case 6: {
                // These list types show the description text and hide the action area.
                holder.actionView.setText(user.mDescription);
                holder.actionLayout.setVisibility(View.GONE);
                break;
            }
            case 7: {
                // Block list rows always show the action area and show the reason area only when a
                // description exists.
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
                holder.reasonLayout.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(user.mDescription)) {
                    holder.reasonView.setText(user.mDescription);
                    holder.reasonLayout.setVisibility(View.VISIBLE);
                }

                break;
            }
        }

        // The action area is set after the list-type binding, and colours are applied after that.
        this.updateActionView(user, holder);
        this.applyNightMode(holder);
        
        // Repeated here because updateActionView returns early for a loading user without touching
        // the action area.
        if( "myfol".equals(source) ){
            holder.actionLayout.setVisibility(View.GONE);
        }
        // Runs after applyNightMode, which sets the divider colour on a mode change, so the last
        // row's transparent divider is not overwritten.
        if(null != context){
        	int color = position == getCount()-1? 
        			context.getResources().getColor(R.color.transparent): context.getResources().getColor(R.color.divider);
        	holder.bottomDivider.setBackgroundColor(color);
        }
        return convertView;
    }

    /**
     * Binds a header placeholder; the same tag check as getView keeps user row views out of header
     * reuse.
     */
    private View getSectionView(int position, View convertView, ViewGroup parent) {
        if ((convertView != null) && !(convertView.getTag() instanceof SocialSectionViewHolder)) {
            convertView = null;
        }

        SocialSectionViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_friend_item_section, null);
            holder = new SocialSectionViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.social_add_section_text);
            convertView.setTag(holder);
        } else {
            holder = (SocialSectionViewHolder) convertView.getTag();
        }
        // Colours are applied before the title is set and only when the night mode changed since
        // this view was last themed.
        this.applySectionNightMode(holder);
        
        SocialListSection item = (SocialListSection) users.get(position);
        holder.titleView.setText(item.info);
        
        return convertView;
    }

    /**
     * Reapplies every colour and drawable of a user row, but only when the mode stored in
     * holder.loading differs from the current night mode, so repeated binds in one mode skip this
     * work.
     */
    private void applyNightMode(SocialUserViewHolder holder) {
        if (holder.loading == appSettings.isNightModeToggled()) {
            return;
        }
        holder.loading = appSettings.isNightModeToggled();

        Resources res = context.getResources();

        holder.itemView.setBackgroundColor(res.getColor(R.color.ssxinmian4));

        holder.actionView.setTextColor(res.getColor(R.color.profile_friend_adapter_update));
        holder.avatarView.onNightModeChanged(holder.loading);
        RoundingParams roundingParams = holder.avatarView.getHierarchy().getRoundingParams();
        // The 0.5 dp border and padding are converted to pixels with the display density; at
        // density 2.0 each becomes 1.0 px.
        roundingParams.setBorder(context.getResources().getColor(R.color.ssxinxian1), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics()));
        roundingParams.setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics()));
        holder.avatarView.getHierarchy().setRoundingParams(roundingParams);
        holder.nameView.setTextColor(res.getColor(R.color.profile_friend_adapter_name));
        holder.descView.setTextColor(res.getColorStateList(R.color.social_friend_action_text));
        holder.actionTypeIcon.setImageResource(R.drawable.social_friend_action_type);
        UIUtils.setViewBackgroundWithPadding(holder.actionLayout, context.getResources().getDrawable(R.drawable.social_friend_action_bg));
        holder.verifiedMark.setImageResource(R.drawable.all_newv);
        holder.toutiaohaoMark.setImageResource(R.drawable.newtoutiaohao_details2);
        holder.newHintView.setTextColor(res.getColor(R.color.social_new_hint_text));
        // The platform icon's enabled state follows night mode, which lets a state-based drawable
        // change with the mode.
        holder.platformIcon.setEnabled(holder.loading);
        holder.reasonView.setTextColor(res.getColor(R.color.ssxinzi1));
        holder.bottomDivider.setBackgroundColor(res.getColor(R.color.divider));
    }

    /**
     * Same change-only theming as applyNightMode, for header rows.
     */
    private void applySectionNightMode(SocialSectionViewHolder holder) {
        if (holder.lastNightMode == appSettings.isNightModeToggled()) {
            return;
        }
        holder.lastNightMode = appSettings.isNightModeToggled();

        Resources res = context.getResources();

        holder.titleView.setTextColor(res.getColor(R.color.profile_friend_adapter_section_text));
        UIUtils.setViewBackgroundWithPadding(holder.titleView, res.getDrawable(R.drawable.profile_friend_section_bg));
    }

    /**
     * Draws the action area: a spinner while a request is pending, nothing for the logged-in
     * user's own row, and otherwise the follow or block button.
     */
    private void updateActionView(SpipeUser user, SocialUserViewHolder holder) {
        // While loading, the spinner replaces the text and icon and the follow state is left
        // untouched.
        if (user.mIsLoading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.INVISIBLE);
            holder.actionTypeIcon.setVisibility(View.INVISIBLE);
            return;
        }

        if( "myfol".equals(source) ){
            holder.actionLayout.setVisibility(View.GONE);
        }else{
            holder.actionLayout.setVisibility(View.VISIBLE);
        }
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.descView.setVisibility(View.VISIBLE);

        // The own row's action area is made INVISIBLE rather than GONE, so it keeps its space.
        if (spipeData.isLoggedIn() && spipeData.getUserId() == user.mUserId) {
            holder.actionLayout.setVisibility(View.INVISIBLE);
            Log.d("UserId", "mSpipeData.getUserId = " + spipeData.getUserId() +", user.mUserId = " + user.mUserId);
            return;
        }

        updateFollowState(user, holder);
    }
    
    /**
     * Picks the button text and selected state from listType and the user's relation flags; other
     * list types leave the text unchanged and set selected to false.
     */
    public void updateFollowState(SpipeUser user, SocialUserViewHolder holder){
    	
    	if( user==null || holder==null || holder.descView==null){
    		return;
    	}
    	// Zero means "no new text", so the view keeps its previous label.
    	int text = 0;
        boolean isSelecter = false;
        switch( listType ){
            case 7: {
                text = user.isBlocking() ? R.string.social_item_action_unblock : R.string.social_item_action_block;
                isSelecter = user.isBlocking();
                break;
            }
            case 1:
            case 2:
            case 3:{
                // A blocked user in the follow lists gets no new text and is not selected.
                if (user.isBlocking()) {
                } else if (user.isFollowing()) {
                    // Example: following and followed gives the mutual-follow text, following only
                    // gives the unfollow text, and neither gives the follow text with the selected
                    // state.
                    if (user.isFollowed()) {
                        text = R.string.social_profile_action_bothfollow;
                    } else {
                        text = R.string.social_profile_action_unfollow;
                    }
                } else {
                    text = R.string.social_profile_action_follow;
                    isSelecter = true;
                }
                break;
            }
        }
        if (text > 0) {
            this.setActionText(holder, text);
        }
        // Selected marks a block button for a blocked user in type 7 and a follow button in types
        // 1 to 3.
        holder.actionLayout.setSelected(isSelecter);
    }

    /**
     * Only rows attached to the ListView are updated; rows off screen pick up the new state on
     * their next getView.
     */
    public void refreshVisibleItems(ListView tagListView, BaseUserRelation relation) {
        if (tagListView == null || relation == null) {
            return;
        }

        int n = tagListView.getChildCount();
        for (int i = 0; i < n; i++) {
            Object tag = tagListView.getChildAt(i).getTag();
            if (tag instanceof SocialUserViewHolder) {
                SocialUserViewHolder holder = (SocialUserViewHolder) tag;
                if (holder.user == null) {
                    continue;
                }
                // A row matches when its user id equals either the relation's user id or its
                // message user id.
                if (holder.user.mUserId == relation.mUserId || holder.user.mUserId == relation.mMessageUserId) {
                    updateActionView(holder.user, holder);
                }
            }
        }
    }

    /**
     * Does nothing when the holder, its views or the context are missing.
     */
    public void setActionText(SocialUserViewHolder holder, int stringResId) {
        if (holder == null || holder.descView == null || holder.actionLayout == null || context == null) {
            return;
        }
        String actionText = context.getString(stringResId);
        holder.descView.setText(actionText);
        // The action type icon is shown only for the follow and unfollow labels; mutual-follow,
        // block and unblock labels hide it.
        if(stringResId == R.string.social_profile_action_unfollow || 
        		stringResId == R.string.social_profile_action_follow ){
            holder.actionTypeIcon.setVisibility(View.VISIBLE);
        }else{
            holder.actionTypeIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Sends an analytics event with the given category and tag through MobClickCombiner, using the
     * adapter's context.
     */
    protected void trackEvent(String category, String tag) {
        MobClickCombiner.onEvent(context, category, tag);
    }
}
