/*
 * Holds a user's display values as ObservableField holders that binding code can observe, one
 * holder per profile value or relation flag. Most fields have no wrapper method and are read or
 * written through the public holders directly. The Boolean getters unbox the held value, so if a
 * holder contains null they throw NullPointerException; set a flag before reading it through these
 * methods.
 */
package com.ss.android.account.model;

import com.bytedance.common.databinding.ObservableField;

public class UserViewModel {
    public ObservableField<String> name = new ObservableField<>();
    public ObservableField<String> avatarUrl = new ObservableField<>();
    public ObservableField<String> bgImgUrl = new ObservableField<>();
    public ObservableField<Integer> visitorCount = new ObservableField<>();
    public ObservableField<String> description = new ObservableField<>();
    public ObservableField<String> reason = new ObservableField<>();
    public ObservableField<String> platform = new ObservableField<>();
    public ObservableField<Long> lastVisitTime = new ObservableField<>();
    public ObservableField<String> verifiedAgency = new ObservableField<>();
    public ObservableField<String> springFestivalScheme = new ObservableField<>();
    public ObservableField<String> userAuthInfo = new ObservableField<>();

    /**
     * followed and verified have getters but no setters here; write them through the public
     * holders.
     */
    public ObservableField<Boolean> following = new ObservableField<>();
    public ObservableField<Boolean> blocked = new ObservableField<>();
    public ObservableField<Boolean> followed = new ObservableField<>();
    public ObservableField<Boolean> userVerified = new ObservableField<>();
    public ObservableField<Boolean> blocking = new ObservableField<>();
    public ObservableField<Boolean> showSpringFestivalIcon = new ObservableField<>();
    public ObservableField<Boolean> snsFriend = new ObservableField<>();
    public ObservableField<Boolean> displayOcrEntrance = new ObservableField<>();
    public ObservableField<Boolean> parsed = new ObservableField<>();
    public ObservableField<Boolean> showBadge = new ObservableField<>();
    public ObservableField<Boolean> loading = new ObservableField<>();
    /**
     * Separate from userVerified; isVerified reads only this holder.
     */
    public ObservableField<Boolean> verified = new ObservableField<>();
    public ObservableField<Boolean> hasAvatar = new ObservableField<>();

    public ObservableField<String> verifiedContent = new ObservableField<>();
    public ObservableField<Long> mediaId = new ObservableField<>();

    public boolean isFollowing() {
        // Unboxes the held Boolean, so a null value throws here.
        return following.get();
    }

    public void setFollowing(boolean isFollowing) {
        this.following.set(isFollowing);
    }

    public boolean isFollowed() {
        return followed.get();
    }

    public boolean isBlocking() {
        return this.blocking.get();
    }

    /**
     * Writes the blocking holder, not the holder named blocked, despite the parameter name.
     */
    public void setBlocking(boolean blocked) {
        this.blocking.set(blocked);
    }

    public boolean isVerified() {
        return verified.get();
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public String getName() {
        return name.get();
    }

    public String getAvatarUrl() {
        return avatarUrl.get();
    }

    public void setAvatarUrl(String url) {
        this.avatarUrl.set(url);
    }

}
