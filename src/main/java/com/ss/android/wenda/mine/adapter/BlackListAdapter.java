/*
 * Backs a list of user rows (blacklist, followings, followers, friend suggestions and similar
 * lists, picked by an integer mode) and draws each row with a follow or block button. setUsers
 * fills the shared users list, and in mode 3 it also inserts header rows. getView and
 * getSectionView bind rows from that list by position. updateActionView and updateActionButton set
 * the button state, and refreshItems reapplies it to visible rows after a relation change. Clicks
 * go through UserHolder listeners to FollowManager, which follows or blocks users, and each click
 * is reported as an analytics event.
 */
package com.ss.android.wenda.mine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.PlatformIconUtils;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.follow.UserListAdapter;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.account.SpipeData;
import com.ss.android.account.request.ContactsHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlackListAdapter extends UserListAdapter {

	
	/**
	 * Holds real users and, in mode 3, SocialListSection header rows side by side, so an index
	 * here is exactly the adapter position used by getView, getItem and isEnabled.
	 */
	protected List<SpipeUser> users = new ArrayList<SpipeUser>();
	protected Context mContext;
	private int mode;
	private String source;
	private FollowManager followManager;
	protected SpipeData spipeData;
	protected AppData appData;
	private String snsSectionText;
	private String nonSnsSectionText;
	/**
	 * Adapter position of the non-SNS header row; it is set only when setUsers in mode 3 finds a
	 * non-SNS user, and mode 3 click events compare a row position against it.
	 */
	private int sectionIndex = -1;
	private Resources resources;

	/**
	 * The mode picks the binding branch in getView and the button rules. source is compared with
	 * equals in getView and updateActionView, so a null source would throw NullPointerException
	 * there.
	 */
	public BlackListAdapter(final Context context, final int mode, View emptyView,  IComponent component, String source) {
		super(context, component);
		this.mode = mode;
		this.mContext = context;
		this.emptyView = emptyView;
		this.spipeData = SpipeData.getInstance();
		this.followManager = FollowManager.getInstance(mContext);
		this.appData = AppData.getInstance();
		snsSectionText = context.getString(R.string.social_add_item_is_sns);
		nonSnsSectionText = context.getString(R.string.social_add_item_not_sns);
		ColorMatrix colorMatrix = new ColorMatrix();
		resources = mContext.getResources();
		colorMatrix.set(new float[]{
		        1, 0, 0, 0, -100,
		        0, 1, 0, 0, -100,
		        0, 0, 1, 0, -100,
		        0, 0, 0, 1, 0});
		this.source = source;
	}

	/**
	 * In mode 3, drops mobile users without a contact name and inserts section headers
	 * for SNS friends and the remaining users.
	 */
	public void setUsers(List<SpipeUser> users) {
		this.users.clear();
		if (users != null) {
			if (this.mode == 3) {
				// Removing through the iterator changes the caller's list itself, and the header
				// pass below reads that filtered list.
				for (Iterator<SpipeUser> iterator = users.iterator(); iterator.hasNext(); ) {
					SpipeUser user = iterator.next();
					if (TextUtils.equals(AccountPlatform.mobile.platformKey, user.mPlatform)
							&& TextUtils.isEmpty(ContactsHelper.lookupName(mContext, user.mMobileHash))) {
						iterator.remove();
					}
				}
			}
			this.users.addAll(users);
		}
		if (users != null && this.mode == 3) {
			int size = users.size();
			boolean hasFirstSection = false;

			// Example: for [A sns, B sns, C non] the result is [snsHeader, A, B, nonHeader, C]; C
			// is found at i=2, shifted to index 3 by the first header, so sectionIndex becomes 3.
			if (size > 0 && users.get(0).mIsSnsFriend) {
				hasFirstSection = true;
				SocialListSection section = new SocialListSection(0);
				section.info = snsSectionText;
				section.mIsSnsFriend = true;
				this.users.add(0, section);
			}

			for (int i = 0; i < size; i++) {
				if (!users.get(i).mIsSnsFriend) {
					SocialListSection section = new SocialListSection(0);
					section.info = nonSnsSectionText;
					section.mIsSnsFriend = false;
					int index = i;
					if (hasFirstSection) {
						index++;
					}
					// Clamps the index so that add() cannot throw IndexOutOfBoundsException.
					if (index > this.users.size()) {
						index = this.users.size();
					}
					sectionIndex = index;
					this.users.add(index, section);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public Object getItem(int position) {
		// Header rows and out-of-range positions both yield null, so callers of getItem see only
		// real users.
		if (position >= 0 && position < this.users.size()) {
			Object object = users.get(position);
			if (object instanceof SocialListSection) {
				return null;
			}
			return object;
		}
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable; this matches the false returned by areAllItemsEnabled.
		return !(users.get(position) instanceof SocialListSection);
	}

	@Override
	public int getItemViewType(int position) {
		Object object = users.get(position);
		if (object instanceof SocialListSection) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		if (mode == 3) {
			return 1;
		}
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = users.get(position);
		if (object instanceof SocialListSection) {
			return getSectionView(position, convertView, parent);
		}

		// A recycled view that held a header row carries a SectionHolder tag and cannot be rebound
		// as a user row, so it is dropped and a new one is inflated.
		if (convertView != null) {
			if (!(convertView.getTag() instanceof UserHolder)) {
				convertView = null;
			}
		}

		UserHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.blacklist_item, parent, false);
			// The holder keeps the row position, set again on each bind. Mode 3 clicks compare that
			// position with sectionIndex.
			holder = new UserHolder(position);
			holder.itemView = convertView.findViewById(R.id.item_layout);
			holder.avatarView = (NightModeAsyncImageView) convertView.findViewById(R.id.img_user_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.social_adapter_name);
			holder.actionLayout = convertView.findViewById(R.id.action_layout);
			holder.actionIcon = (AlphaImageView) convertView.findViewById(R.id.img_action_type);
			holder.descView = (TextView) convertView.findViewById(R.id.txt_action_name);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.social_adapter_progress);
			holder.actionView = (TextView) convertView.findViewById(R.id.social_adapter_last_update);
			holder.verifiedIcon = (AsyncImageView) convertView.findViewById(R.id.user_verified_icon); 
			holder.badgeIcon = (ImageView) convertView.findViewById(R.id.img_toutiaohao);
			holder.newHint = (TextView) convertView.findViewById(R.id.new_hint);
			holder.platformIcon = (ImageView) convertView.findViewById(R.id.social_platform);
			holder.reasonText = (TextView) convertView.findViewById(R.id.recommend_reason);
			holder.reasonLayout = convertView.findViewById(R.id.reason_layout);
			holder.dividerView = convertView.findViewById(R.id.v_bottom_divider);
			holder.bindListeners();
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}

		SpipeUser user = this.users.get(position);
		holder.user = user;
		// Recycled holders move to a new row, so both the user and the position are refreshed on
		// every bind; the click listener reads these fields, not the ones from the time of
		// creation.
		holder.position = position;
		holder.avatarView.setImageURI(Uri.parse(user.mAvatarUrl));
		holder.badgeIcon.setVisibility(user.mMediaId > 0 ? View.VISIBLE : View.GONE);
		holder.verifiedIcon.setVisibility(user.mUserVerified ? View.VISIBLE : View.GONE);
		if (user.mUserVerified && !StringUtils.isEmpty(user.mUserAuthInfo)) {
			ImageUrlUtils.bindAuthIcon(holder.verifiedIcon, user.mUserAuthInfo);
		}
		holder.nameView.setText(user.mScreenName);
		// Each mode fills the subtitle and reason area in its own way; modes outside 1 to 7 set
		// only the common fields above.
		switch (mode) {
		case 1:
		case 2:
			if (user.mLastUpdate != null && !TextUtils.isEmpty(user.mLastUpdate.trim())) {
				holder.actionView.setText(user.mLastUpdate);
				holder.actionView.setVisibility(View.VISIBLE);
			} else {
				holder.actionView.setVisibility(View.GONE);
			}
			if (spipeData.isLoggedIn() && user.mUserId == spipeData.getUserId()) {
				holder.reasonLayout.setVisibility(View.GONE);
			} else {
				holder.reasonLayout.setVisibility(View.VISIBLE);
			}
			// A contact name matched from the address book wins over platform data, and the break
			// skips the fallback chain below.
			if (!TextUtils.isEmpty(user.mMobileHash)) {
				String mobileContract = ContactsHelper.lookupName(mContext, user.mMobileHash);
				if (!TextUtils.isEmpty(mobileContract)) {
					setPlatformIcon(holder.platformIcon, "mobile");
					holder.reasonText.setText(mobileContract);
					break;
				}
			}
			// Fallback order: platform name with its icon, then the plain reason text, and
			// otherwise the reason area is hidden.
			if (!TextUtils.isEmpty(user.mPlatform) && !TextUtils.isEmpty(user.mPlatformScreenName)) {
				setPlatformIcon(holder.platformIcon, user.mPlatform);
				holder.reasonText.setText(user.mPlatformScreenName);
			} else if (!TextUtils.isEmpty(user.mReason)) {
				holder.platformIcon.setVisibility(View.GONE);
				holder.reasonText.setText(user.mReason);
			} else {
				holder.reasonLayout.setVisibility(View.GONE);
			}
			break;
		case 3:
			holder.actionView.setVisibility(View.GONE);
			holder.reasonText.setText(user.mLastUpdate);
			holder.newHint.setVisibility(user.mIsNew == 1 ? View.VISIBLE : View.GONE);
			holder.platformIcon.setVisibility(StringUtils.isEmpty(user.mPlatform) ? View.GONE : View.VISIBLE);
			setPlatformIcon(holder.platformIcon,user.mPlatform);
            // Mobile-platform users show their contact name, or a generic contacts label when no
            // name matches.
            if ( TextUtils.equals(AccountPlatform.mobile.platformKey, user.mPlatform)) {
                String mobileContract = ContactsHelper.lookupName(mContext, user.mMobileHash);
                holder.reasonText.setText(StringUtils.isEmpty(mobileContract) ? mContext.getString(R.string.contacts_friends) : mobileContract);
            }
			break;
		case 4:
		case 5:
		case 6:
			holder.actionView.setText(user.mDescription);
			holder.actionLayout.setVisibility(View.GONE);
			break;
		// Mode 7 shows the description in the reason area without a platform icon, and hides that
		// area when there is no description.
		case 7:
			holder.actionLayout.setVisibility(View.VISIBLE);
			holder.actionView.setVisibility(View.GONE);
			holder.reasonLayout.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(user.mDescription)) {
				holder.reasonText.setText(user.mDescription);
				holder.platformIcon.setVisibility(View.GONE);
				holder.reasonLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		// updateActionView may show the action layout, so the "myfol" check runs after it to keep
		// the button hidden for that source.
		updateActionView(user, holder);
        if (source.equals("myfol")) {
          holder.actionLayout.setVisibility(View.GONE);
        }
		return convertView;
	}

	/**
	 * Hides the icon when the platform name is empty or PlatformIconUtils returns no resource (a
	 * value of zero or less).
	 */
	private void setPlatformIcon(ImageView imageView, String platformName) {
		if (StringUtils.isEmpty(platformName) || imageView == null) {
			if (imageView != null) {
				imageView.setVisibility(View.GONE);
			}
			return;
		}
		int platformRes = PlatformIconUtils.getPlatformIconRes(platformName);
		if (platformRes <=0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageDrawable(resources.getDrawable(platformRes));
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works like the user-row path: a recycled view is reused only when it carries a
	 * SectionHolder, and the title is the header's info text.
	 */
	private View getSectionView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			if (!(convertView.getTag() instanceof SectionHolder)) {
				convertView = null;
			}
		}

		SectionHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profile_friend_item_section, null);
			holder = new SectionHolder();
			holder.title = (TextView) convertView.findViewById(R.id.social_add_section_text);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}

		SocialListSection section = (SocialListSection) users.get(position);
		holder.title.setText(section.info);
		return convertView;
	}

	/**
	 * While a request is pending the spinner replaces the label and icon. Otherwise the layout is
	 * hidden for source "myfol" and modes 4 to 6, and the label comes from updateActionButton.
	 */
	private void updateActionView(SpipeUser user, UserHolder holder) {
		if (user.mIsLoading) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.descView.setVisibility(View.INVISIBLE);
			holder.actionIcon.setVisibility(View.INVISIBLE);
		} else {
		    if (source.equals("myfol") || (mode >= 4 && mode <= 6)) {
                holder.actionLayout.setVisibility(View.GONE);
            } else {
                holder.actionLayout.setVisibility(View.VISIBLE);
            }

			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.descView.setVisibility(View.VISIBLE);
			// Uses INVISIBLE rather than GONE, so the row keeps its layout space but offers no
			// button for the logged-in user.
			if (spipeData.isLoggedIn() && spipeData.getUserId() == user.mUserId) {
				holder.actionLayout.setVisibility(View.INVISIBLE);
				Log.d("UserId", "mSpipeData.getUserId = " + spipeData.getUserId() + ", user.mUserId = " + user.mUserId);
				return;
			} 
			updateActionButton(user, holder);
		}
	}

	/**
	 * Picks the label and color by mode; the selected flag, true only for "follow" and "block",
	 * switches the background between button_all and blacklist_action_bg.
	 */
	public void updateActionButton(SpipeUser user, UserHolder holder) {
		if (user == null || holder == null || holder.descView == null)
			return;
		boolean selected = false;
		int labelRes = 0;
		int labelColor = R.color.c8;
		switch (mode) {
		case 7:
			labelRes = user.isBlocking() ? R.string.social_item_action_unblock :
					R.string.social_item_action_block;
			labelColor = user.isBlocking() ? R.color.c8 : R.color.c3;
			selected = user.isBlocking();
			break;
		case 1:
		case 2:
		case 3:
			// For a blocked user labelRes stays 0, so no label is set and the text view keeps
			// whatever it showed before.
			if (user.isBlocking()) {
				labelRes = 0;
				break;
			}
			if (user.isFollowing()) {
				if (user.isFollowed()) {
					labelRes = R.string.social_profile_action_bothfollow;
				} else {
					labelRes = R.string.social_profile_action_unfollow;
				}
			} else {
				labelRes = R.string.social_profile_action_follow;
				selected = true;
			}
			break;
			default:
				break;
		}

		if (labelRes > 0) {
			setActionLabel(holder, labelRes, labelColor);
		}

		holder.actionLayout.setSelected(selected);
		holder.actionLayout.setBackgroundResource(selected ? R.drawable.button_all : R.drawable.blacklist_action_bg);
	}
	
	
	
	/**
	 * Only rows currently attached to the ListView are touched. A row matches when its user id
	 * equals either the relation's mUserId or its mMessageUserId; off-screen rows pick up the new
	 * state on their next getView.
	 */
	public void refreshItems(ListView listView, BaseUserRelation relation) {
		if (listView == null || relation == null) {
			return;
		}
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = listView.getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof UserHolder) {
				UserHolder holder = (UserHolder)tag;
				if (holder.user != null && (holder.user.mUserId == relation.mUserId || holder.user.mUserId == relation.mMessageUserId)) {
					updateActionView(holder.user, holder);
				}
			}
		}
	}

	/**
	 * The small action icon is shown only beside the follow and unfollow labels and is hidden for
	 * every other label.
	 */
	public void setActionLabel(UserHolder holder, int resId, int colorResId) {
		if (holder == null || holder.descView == null || holder.actionLayout == null || mContext == null) return;
		String text = mContext.getString(resId);
		holder.descView.setText(text);
		holder.descView.setTextColor(mContext.getResources().getColor(colorResId));
		if (resId == R.string.social_profile_action_unfollow || resId == R.string.social_profile_action_follow) {
			holder.actionIcon.setVisibility(View.VISIBLE);
		} else {
			holder.actionIcon.setVisibility(View.GONE);
		}
	}

	private static class SectionHolder {
		public TextView title;
		public boolean flag = false;
	}

	/**
	 * A fake SpipeUser with id 0, used only as a header row in users; info holds the header text.
	 */
	private class SocialListSection extends SpipeUser {

		public SocialListSection(long userId) {
			super(userId);
		}

		public String info;
	}

	private class UserHolder extends ViewHolder{

		public int position = -1;
		public SpipeUser user;
		public NightModeAsyncImageView avatarView;
		public AsyncImageView verifiedIcon; 
		public ImageView badgeIcon;
		public View actionLayout;
		public AlphaImageView actionIcon;
		public TextView newHint;
		public View reasonLayout;
		public ImageView platformIcon;
		public TextView reasonText;
		public View dividerView;

		public UserHolder(int position) {
			this.position = position;
		}

		/**
		 * The listener reads user and position from the holder when the click happens, so it acts
		 * on the row currently bound.
		 */
		public void bindListeners() {
			this.actionLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mContext == null) {
						return;
					}

					switch (mode) {
					case 7:
                        // The event name is chosen from the blocking state before blockUser
                        // toggles it.
                        reportEvent("blacklist", user.isBlocking() ? "list_click_deblacklist" : "list_click_blacklist");
						followManager.blockUser(user, !user.isBlocking(), source, true);
						break;
                    case 1:
                        // Each mode tags the request with its own mNewSource value; in mode 1 it
                        // is "21" when source is "fol" and "0" otherwise.
                        user.mNewSource = "fol".equals(source) ? "21" : "0";
                        if (followManager.followUser(user, !user.isFollowing(), source)) {
                            updateActionView(user, UserHolder.this);
                        }
                        reportEvent("followings", user.isFollowing() ? "followings_unfollow" : "followings_follow");
                        break;
                    case 2:
                        user.mNewSource = "fan".equals(source) ? "22" : "24";
                        // When followUser returns true the button is redrawn at once; the event
                        // label below reads isFollowing after that call.
                        if (followManager.followUser(user, !user.isFollowing(), source)) {
                            updateActionView(user, UserHolder.this);
                        }
                        reportEvent("followers", user.isFollowing() ? "followers_unfollow" : "followers_follow");
                        break;
					case 3:
						user.mNewSource = "20";
						if (followManager.followUser(user, !user.isFollowing(), source)) {
							updateActionView(user, UserHolder.this);
						}
						// Rows above the non-SNS header, or every row when there is no header
						// (sectionIndex -1), count as joined friends. Example: with sectionIndex
						// 3, position 1 reports joined_friends and position 4 reports recommended.
						String recommendEvent = "";
						if (user.isFollowing()) {
							if (sectionIndex < 0 || position < sectionIndex) {
								recommendEvent = "unfollow_joined_friends";
							} else if (sectionIndex > 0 || position >= sectionIndex){
								recommendEvent = "unfollow_recommended";
							}
						} else {
							if (sectionIndex < 0 || position < sectionIndex) {
								recommendEvent = "follow_joined_friends";
							} else if (sectionIndex > 0 || position >= sectionIndex) {
								recommendEvent = "follow_recommended";
							}
						}
                        if (!StringUtils.isEmpty(recommendEvent)) {
                            reportEvent("add_friends", recommendEvent);
                        }
						break;
					default:
						break;
					}
				}
			});
		}
	}

    /**
     * Sends the tag and label to MobClickCombiner using the adapter's context.
     */
    protected void reportEvent(String tag, String label) {
        MobClickCombiner.onEvent(mContext, tag, label);
    }

	
}
