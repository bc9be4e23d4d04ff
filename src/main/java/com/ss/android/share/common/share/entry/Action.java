/*
 * Enumerates the actions a share panel can show, each carrying a string resource, a drawable
 * resource and a numeric item id, and exposes them through the ShareItem interface. Constants are
 * built once when the enum class initializes, so every caller shares the same instances and their
 * public mutable fields. getItemId falls back to the ordinal when a constant's id is zero or less.
 * indexOf looks a constant up by ordinal position, not by item id.
 */
package com.ss.android.share.common.share.entry;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.share.action.ShareItem;
import com.ss.android.share.common.share.R;

public enum Action implements ShareItem {

    /**
     * Item id 0 makes getItemId fall back to the ordinal, which for this first constant is also 0.
     */
    update(R.string.action_my_update, R.drawable.topic_allshare_icon_new, 0),
    pgc(R.string.action_view_pgc, 0, 12),
    favor(R.string.action_favor, R.drawable.favor_allshare, 13),
    theme(R.string.action_night_mode, R.drawable.theme_allshare, 14),
    display(R.string.action_font_setting, R.drawable.type_allshare, 15),
    report(R.string.action_report, R.drawable.report_allshare, 16),
    /**
     * Neither a text nor an icon resource is set here (both 0), so callers must not expect to
     * render it from resources alone.
     */
    spread(0, 0, 40),
    add_pgc_to_desktop(R.string.action_add_to_desktop, R.drawable.addtodesktop_allshare, 20),
    ask_ban_comment(R.string.wenda_ban_comment, R.drawable.ban_edit, 21),
    ask_allow_comment(R.string.wenda_allow_comment, R.drawable.allow_comments_allshare, 22),
    ask_delete_answer(R.string.wenda_delete_answer, R.drawable.delete_allshare, 23),
    follow_user(R.string.follow_user, R.drawable.follow_allshare, 25),
    unfollow_user(R.string.unfollow_user, R.drawable.follow_allshare_selected, 26),
    block_user(R.string.block_user, R.drawable.shield_allshare, 27),
    unblock_user(R.string.cancel_block_user, R.drawable.shield_allshare_selected, 28),
    delete_self_post(R.string.thread_set_delete, R.drawable.delete_allshare, 29),
    thread_set_rate(R.string.thread_set_rate,R.drawable.hot_allshare,28),
    thread_cancel_rate(R.string.thread_cancel_rate,R.drawable.hot_allshare_selected,29),
    thread_set_star(R.string.thread_set_star,R.drawable.boutique_allshare,30),
    thread_cancel_star(R.string.thread_cancel_star,R.drawable.boutique_allshare_selected,31),
    thread_set_top(R.string.thread_set_top,R.drawable.stick_allshare,32),
    thread_cancel_top(R.string.thread_cancel_top,R.drawable.stick_allshare_seleced,33),
    thread_delete(R.string.thread_set_delete,R.drawable.delete_allshare,34),
    /**
     * digdown and digup have no text resource (0), only an icon.
     */
    digdown(0,R.drawable.digdown_allshare,35),
    digup(0,R.drawable.digup_allshare,36),
    dislike(R.string.action_dislike, R.drawable.unlike_allshare, 38),
    follow_pgc(R.string.action_follow_pgc, 0, 39),
    edit(R.string.action_edit, R.drawable.editor_allshare, 37),
    
    setting(R.string.action_setting, R.drawable.setting_allshare, 41),
    history(R.string.action_history, R.drawable.history_allshare, 42),
    /**
     * The label text is read from the app settings once, at enum class initialization, and stored
     * in textStr; a later change to that setting is not picked up by this constant.
     */
    toutiaoquan(0, R.drawable.toutiaoquan_share, 43, AppData.getInstance().getAppSettings().getShareIconName()),
    profit_detail(R.string.action_profit_detail, R.drawable.bounty_allshare, 44),
    edit_profile(R.string.action_edit_profile, R.drawable.edit_allshare, 45),
    feedback(R.string.action_feedback, R.drawable.feedback_allshare, 46),
    ;

    /** 文本主题ID */
    public int textId;

    /** 文本 */
    public String textStr;

    /** 图标主题ID */
    public int iconId;

    /** 图标 URL */
    public String iconUrl;

    /** ID */
    public int itemId;

    /**
     * Starts false for every constant; because enum constants are singletons, any change is seen
     * by all code holding the same constant.
     */
    public boolean status;


    /**
     * Passes an empty string so textStr is never null right after construction.
     */
    private Action(int textId, int iconId, int itemId) {
        this(textId, iconId, itemId, "");
    }

    /**
     * iconUrl always starts empty and status false; only textStr differs between the two
     * constructors.
     */
    private Action(int textId, int iconId, int itemId, String text) {
        this.textId = textId;
        this.iconId = iconId;
        this.itemId = itemId;
        this.status = false;
        this.iconUrl = "";
        this.textStr = text;
    }

    /**
     * The index is an ordinal, so indexOf(2) returns favor even though favor's item id is 13; an
     * index below 0 or past the last constant gives null.
     */
    public static Action indexOf(int index) {
        Action[] actions = Action.values();
        if (actions == null || index < 0 || index >= actions.length) {
            return null;
        }

        return actions[index];
    }

    @Override
    public int getTextId() {
        return textId;
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public int getItemId() {
        // For example, update (id 0, ordinal 0) yields 0 and pgc yields its own 12.
        return itemId <= 0 ? ordinal() : itemId;
    }

    @Override
    public boolean getStatus() {
        return status;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Always null; these actions carry no extra payload.
     */
    @Override
    public String getExtra() {
        return null;
    }
}
