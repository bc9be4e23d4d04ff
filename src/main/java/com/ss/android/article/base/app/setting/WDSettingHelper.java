/*
 * Holds the question-and-answer settings block as raw JSON text plus its parsed JSONObject, and
 * turns it into typed values for screens that post and list questions and answers. Settings arrive
 * either from preferences through loadData or from a server response through tryUpdateAppSetting,
 * and saveData writes the raw text back under the same key. Each getter reads from the parsed
 * object and falls back to a built-in default when nothing has been parsed yet, the key is absent
 * or the value has the wrong type; some getters also clamp, convert or reject values. One flag,
 * whether app logs may be sent in several batches, is copied into a separate preferences file when
 * settings are updated so that getAppLogMultiSendEnable can read it without the parsed object.
 */
package com.ss.android.article.base.app.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.article.common.setting.ISettings;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.newmedia.activity.social.ReportItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDSettingHelper implements ISettings {
    public static final String REPORT_QUESTION_SETTINGS = "report_question_settings";
    public static final String REPORT_ANSWER_SETTINGS = "report_answer_settings";
    
    /**
     * Used twice: as the preference key under which the raw JSON text is stored and read, and as
     * the name of the nested object looked up in the server JSON passed to tryUpdateAppSetting.
     */
    private static final String KEY_WENDA_SETTINGS = "wd_app_settings";
    private static final String KEY_WENDA_QQ_LOGIN_DISABLE = "wenda_qq_login_disable";
    private static final String KEY_ANSWER_HOST_LIST = "wenda_host_list";
    private static final String KEY_MINE_TIP_INTERVAL = "mine_tip_interval";
    private static final String KEY_HOTTALK_REFRESH_INTERVAL = "hottalk_refresh_interval";
    private static final String KEY_TAB_MINE_REFRESH_INTERVAL = "tab_mine_refresh_interval";
    private static final String KEY_CATEGORY_REFRESH_INTERVAL = "category_refresh_interval";
    private static final String KEY_ANSWER_FORWARD_PGC = "forward_pgc";
    private static final String KEY_MESSAGE_TIP_INTERVAL = "message_tip_interval";
    private static final String KEY_CATEGORY_TIP_INTERVAL = "category_tip_interval";
    private static final String KEY_MIN_ANSWER_LENGTH = "min_answer_length";
    private static final String KEY_MIN_ANSWER_LENGTH_HINT = "min_answer_length_text";
    private static final String KEY_HOT_ANSWER_RULE = "hot_answer_rule";
    
    private static final String KEY_ANSWER_LIST_SECTION_TITLE = "list_section_title_text";
    private static final String KEY_ANSWER_LIST_QUESTION_HEADER_ANSWER_COUNT = "list_question_header_answer_count_text";
    private static final String KEY_WRITE_ANSWER_BTN_TEXT = "list_send_answer_button_title_text";
    private static final String KEY_POST_ANSWER_PLACEHOLDER = "post_answer_placeholder";
    private static final String KEY_FOLD_ANSWER_COUNT_TEXT = "list_more_answer_count_text";
    private static final String KEY_ANSWER_LIST_HEAD_QUESTION_MAX_LINE = "list_question_header_content_fold_max_count";
    private static final String KEY_NICE_ANSWER_NO_IMAGE_MAX_LINE = "list_answer_text_max_count";
    private static final String KEY_FOLD_ANSWER_MAX_LINE = "more_list_answer_text_max_count";
    private static final String KEY_NICE_ANSWER_WITH_IMAGE_MAX_LINE = "list_answer_has_img_text_max_count";
    private static final String KEY_ANSWER_DETAIL_SMALL_GUIDE_TIMES = "answer_detail_small_guide_times";
    private static final String KEY_SHARE_DOWNLOAD_IMAGE_SWITCH = "share_download_image_switch";
    private static final String KEY_TRANSITION_ANIMATION_SWITCH = "transition_animation_switch";
    private static final String KEY_TAB_ACTIVITY_ENABLE = "tab_activity_enable";
    private static final String KEY_TAB_ACTIVITY_CLOSE_TIP = "tab_activity_close_tip";
    private static final String KEY_INCOME_SHARE_SHOW_LARGE_COUNT = "income_share_show_large_count";
    private static final String KEY_FEED_LOAD_MORE_NEW = "feed_load_more_new";
    private static final String KEY_HOME_NAVIGATION_BAR_STYLE = "wendaapp_navigation_bar_style";
    private static final String KEY_HOME_TAB_BACK_REFRESH = "home_tab_back_refresh";
    private static final String KEY_FEED_LINE_COUNT_WITHOUT_PIC = "feed_cell_abstract_line_count_without_pic";
    private static final String KEY_FEED_LINE_COUNT_WITH_PIC = "feed_cell_abstract_line_count_with_pic";
    private static final String KEY_ANSWER_EDITOR_USE = "answer_editor_use";

    /**
     * Name of a separate private preferences file, distinct from the one given to loadData and
     * saveData, that holds only the app log multi-send flag.
     */
    private static final String SP_APP_LOG_SETTING = "app_log_setting";
    private static final String KEY_APPLOG_MULTI_SEND_ENABLE = "applog_multi_send_enable";

    private static final String SEARCH_PLACEHOLDER = "search_placeholder";
    private static final String ANSWER_TAB_SEARCH_PLACEHOLDER = "answer_tab_search_placeholder";

    private static final String POST_QUESTION_FIRST = "post_question_first";
    // 发布问题
    private static final String POST_QUESTION_TITLE_PLACEHOLDER = "post_question_title_placeholder"; // 输入问题标题提示语
    private static final String POST_QUESTION_GOOD_QUESTION_TIPS = "post_question_good_question_tips";
    private static final String POST_QUESTION_GOOD_QUESTION_URL = "post_question_good_question_url";
    private static final String POST_QUESTION_TITLE_MAX = "post_question_title_max"; // 标题
    private static final String POST_QUESTION_TITLE_MIN = "post_question_title_min"; // 标题

    private static final String POST_QUESTION_CONTENT_PLACEHOLDER = "post_question_content_placeholder"; // 问题描述提示语
    private static final String POST_QUESTION_CONTENT_MAX = "post_question_content_max"; // 问题描述
    private static final String POST_QUESTION_CONTENT_MIN = "post_question_content_min"; // 问题描述

    private static final String POST_QUESTION_TAG_PLACEHOLDER = "post_question_tag_placeholder"; // 标签提示语

    private static final String POST_QUESTION_MUST_HAVE_CONTENT = "post_question_must_have_content"; //问题描述是否为必选

    /**
     * Tip intervals are in seconds: 15 * 60 is 900 seconds, returned as is by the tip-interval
     * getters.
     */
    static final int DEFAULT_MESSAGE_TIP_INTERVAL = 15 * 60;
    static final int DEFAULT_CATEGORY_TIP_INTERVAL = 15 * 60;
    /**
     * Refresh intervals are also kept in seconds here but the refresh getters return milliseconds,
     * so 3600 becomes 3,600,000.
     */
    private static final int DEFAULT_TAB_MINE_REFRESH_INTERVAL = 3600;
    private static final int DEFAULT_HOTTALK_MINE_REFRESH_INTERVAL = 3600;
    /**
     * 6 * 3600 is 21,600 seconds, which getDefaultCategoryRefreshInterval returns as 21,600,000
     * milliseconds.
     */
    private static final int DEFAULT_CATEGORY_REFRESH_INTERVAL = 6 * 3600;
    private static final int DEFAULT_MINE_TIP_INTERVAL = 60;
    private static final String DEFAULT_SEARCH_PLACEHOLDER = "搜索感兴趣的内容或人";
    private static final String DEFAULT_ANSWER_TAB_SEARCH_PLACEHOLDER = "搜索你想回答的问题";
    private static final String DEFAULT_ANSWER_LIST_SECTION_TITLE = "精选回答";
    private static final String DEFAULT_ANSWER_LIST_QUESTION_HEADER_ANSWER_COUNT_TEXT = "个回答";
    private static final String DEFAULT_WRITE_ANSWER_BTN_TEXT = "我有靠谱回答";
    private static final String DEFAULT_POST_ANSWER_PLACEHOLDER_TEXT = "不认真的回答会被折叠哦~";
    private static final String DEFAULT_FOLD_ANSWER_COUNT_TEXT = "个回答被折叠";
    /**
     * Line-count defaults for answer-list text; the getters clamp server values into ranges whose
     * lower bound is 2 or 3 and whose upper bound is 15, and every default here already lies
     * inside its range.
     */
    private static final int DEFAULT_ANSWER_LIST_HEAD_QUESTION_MAX_LINE = 3;
    private static final int DEFAULT_NICE_ANSWER_NO_IMAGE_MAX_LINE = 9;
    private static final int DEFAULT_NICE_ANSWER_WITH_IMAGE_MAX_LINE = 3;
    private static final int DEFAULT_FOLD_ANSWER_MAX_LINE = 3;
    private static final String DEFAULT_POST_QUESTION_FIRST = "为了让问题广泛传播，我们可能会修改你的问题及描述\\n鼓励提出可供大家讨论的问题\\n每天最多可提问3次";
    private static final String DEFAULT_POST_QUESTION_TITLE_PLACEHOLDER = "请输入问题";
    private static final String DEFAULT_POST_QUESTION_GOOD_QUESTION_TIPS = "什么是一个好问题?";
    private static final String DEFAULT_POST_QUESTION_GOOD_QUESTION_URL = "sslocal://webview?url=http://m.news.example/a6316300617845915906&title=%E4%BB%80%E4%B9%88%E6%98%AF%E4%B8%80%E4%B8%AA%E5%A5%BD%E9%97%AE%E9%A2%98";
    private static final String DEFAULT_POST_QUESTION_CONTENT_PLACEHOLDER = "没有问题，就没有答案。对你的问题进行补充说明，获得更优质回答！";
    private static final String DEFAULT_POST_QUESTION_TAG_PLACEHOLDER = "添加问题标签(必填)";
    private static final String DEFAULT_TAB_ACTIVITY_CLOSE_TIP = "活动已结束";
    private static final int DEFAULT_POST_QUESTION_TITLE_MAX = 40;
    private static final int DEFAULT_POST_QUESTION_TITLE_MIN = 4;
    private static final int DEFAULT_POST_QUESTION_CONTENT_MAX = 500;
    private static final int DEFAULT_POST_QUESTION_CONTENT_MIN = 0;
    private static final int DEFAULT_MIN_ANSWER_LENGTH = 1;
    private static final String[] DEFAULT_HOT_ANSWER_RULE = {
            "悟空回答榜是按照所有用户创作的回答中，近一天的热度值进行排名的哦~",
            "热度值和回答收到的点赞、评论、转发以及答主收到的关注有关系哦~",
            "如何上榜：想上榜的话，就多多创作有趣、真实、好看的神回答吧~",
            "榜单更新：排名每天11:00，17:00，22:00更新，请耐心等待哦~"
    };
    private static final int DEFAULT_HOME_NAVIGATION_BAR_STYLE = 0;
    private static final int DEFAULT_ANSWER_DETAIL_SMALL_GUIDE_TIMES = 1;
    private static final int DEFAULT_FEED_LOAD_MORE_NEW = 1;
    private static final int DEFAULT_FEED_LINE_COUNT_WITHOUT_PIC = 4;
    private static final int DEFAULT_FEED_LINE_COUNT_WITH_PIC = 4;
    private static final int DEFAULT_ANSWER_EDITOR_WEBVIEW = 1;
    private static final boolean DEFAULT_POST_QUESTION_MUST_HAVE_CONTENT = true;
    private static final int DEFAULT_DOWNLOAD_IMAGE_SWITCH = 1;
    private static final boolean DEFAULT_APPLOG_MULTI_SEND_ENABLE = true;
    private static final int DEFAULT_TRANSITION_ANIMATION_SWITCH = 0;
    private static final boolean DEFAULT_TAB_ACTIVITY_ENABLE = false;
    // 配置的原始 JSON 字符串
    private String mWenDaSettings;
    // 解析后的配置数据
    private JSONObject mWenDaSettingObj;

    /**
     * Pattern shared by the getters below: a null parsed object means no settings were loaded or
     * the stored text failed to parse, so the default is returned directly; otherwise opt* is
     * called with the same default, which covers absent keys and values of the wrong type.
     */
    public int getAnswerDetailSmallGuideTimes(){
        if (mWenDaSettingObj == null){
            return DEFAULT_ANSWER_DETAIL_SMALL_GUIDE_TIMES;
        }

        return mWenDaSettingObj.optInt(KEY_ANSWER_DETAIL_SMALL_GUIDE_TIMES, DEFAULT_ANSWER_DETAIL_SMALL_GUIDE_TIMES);
    }

    public int getShowLargeIncomeShareCount(){
        if (mWenDaSettingObj == null){
            // Plain literal default of 10, used both when nothing is parsed and when the key is
            // absent.
            return 10;
        }

        return mWenDaSettingObj.optInt(KEY_INCOME_SHARE_SHOW_LARGE_COUNT, 10);
    }

    public String getSearchPlaceholder(){
        if (mWenDaSettingObj == null){
            return DEFAULT_SEARCH_PLACEHOLDER;
        }

        return mWenDaSettingObj.optString(SEARCH_PLACEHOLDER, DEFAULT_SEARCH_PLACEHOLDER);
    }

    public String getAnswerTabSearchPlaceholder(){
        if(mWenDaSettingObj == null){
            return DEFAULT_ANSWER_TAB_SEARCH_PLACEHOLDER;
        }
        return mWenDaSettingObj.optString(ANSWER_TAB_SEARCH_PLACEHOLDER, DEFAULT_ANSWER_TAB_SEARCH_PLACEHOLDER);
    }

    public String getPostQuestionFirst() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_FIRST;
        }
        return mWenDaSettingObj.optString(POST_QUESTION_FIRST, DEFAULT_POST_QUESTION_FIRST);
    }

    public String getPostQuestionTitlePlaceholder() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_TITLE_PLACEHOLDER;
        }
        return mWenDaSettingObj.optString(POST_QUESTION_TITLE_PLACEHOLDER, DEFAULT_POST_QUESTION_TITLE_PLACEHOLDER);
    }

    public String getPostQuestionGoodQuestionTips() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_GOOD_QUESTION_TIPS;
        }
        return mWenDaSettingObj.optString(POST_QUESTION_GOOD_QUESTION_TIPS, DEFAULT_POST_QUESTION_GOOD_QUESTION_TIPS);
    }

    public String getPostQuestionGoodQuestionUrl() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_GOOD_QUESTION_URL;
        }
        return mWenDaSettingObj.optString(POST_QUESTION_GOOD_QUESTION_URL, DEFAULT_POST_QUESTION_GOOD_QUESTION_URL);
    }

    public int getPostQuestionTitleMax() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_TITLE_MAX;
        }
        return mWenDaSettingObj.optInt(POST_QUESTION_TITLE_MAX, DEFAULT_POST_QUESTION_TITLE_MAX);
    }

    public int getPostQuestionTitleMin() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_TITLE_MIN;
        }
        return mWenDaSettingObj.optInt(POST_QUESTION_TITLE_MIN, DEFAULT_POST_QUESTION_TITLE_MIN);
    }

    public String getPostQuestionContentPlaceholder() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_CONTENT_PLACEHOLDER;
        }
        return mWenDaSettingObj.optString(POST_QUESTION_CONTENT_PLACEHOLDER, DEFAULT_POST_QUESTION_CONTENT_PLACEHOLDER);
    }

    public int getPostQuestionContentMax() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_CONTENT_MAX;
        }
        return mWenDaSettingObj.optInt(POST_QUESTION_CONTENT_MAX, DEFAULT_POST_QUESTION_CONTENT_MAX);
    }

    public int getPostQuestionContentMin() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_CONTENT_MIN;
        }
        return mWenDaSettingObj.optInt(POST_QUESTION_CONTENT_MIN, DEFAULT_POST_QUESTION_CONTENT_MIN);
    }

    public boolean getPostQuestionMustHaveContent() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_MUST_HAVE_CONTENT;
        }
        return mWenDaSettingObj.optBoolean(POST_QUESTION_MUST_HAVE_CONTENT, DEFAULT_POST_QUESTION_MUST_HAVE_CONTENT);
    }

    public String getPostQuestionTagPlaceholder() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_POST_QUESTION_TAG_PLACEHOLDER;
        }
        return mWenDaSettingObj.optString(POST_QUESTION_TAG_PLACEHOLDER, DEFAULT_POST_QUESTION_TAG_PLACEHOLDER);
    }

    public String getAnswerListSectionTitle(){
        if (mWenDaSettingObj == null){
            return DEFAULT_ANSWER_LIST_SECTION_TITLE;
        }

        return mWenDaSettingObj.optString(KEY_ANSWER_LIST_SECTION_TITLE, DEFAULT_ANSWER_LIST_SECTION_TITLE);
    }

    public String getQuestionHeaderAnswerCountText(){
        if (mWenDaSettingObj == null){
            return DEFAULT_ANSWER_LIST_QUESTION_HEADER_ANSWER_COUNT_TEXT;
        }

        return mWenDaSettingObj.optString(KEY_ANSWER_LIST_QUESTION_HEADER_ANSWER_COUNT, DEFAULT_ANSWER_LIST_QUESTION_HEADER_ANSWER_COUNT_TEXT);
    }

    public String getWriteAnswerBtnText(){
        if (mWenDaSettingObj == null){
            return DEFAULT_WRITE_ANSWER_BTN_TEXT;
        }

        return mWenDaSettingObj.optString(KEY_WRITE_ANSWER_BTN_TEXT, DEFAULT_WRITE_ANSWER_BTN_TEXT);
    }

    public String getWriteAnswerHintText(){
        if (mWenDaSettingObj == null){
            return DEFAULT_POST_ANSWER_PLACEHOLDER_TEXT;
        }

        return mWenDaSettingObj.optString(KEY_POST_ANSWER_PLACEHOLDER, DEFAULT_POST_ANSWER_PLACEHOLDER_TEXT);
    }

    public String getFoldAnswerCountText(){
        if (mWenDaSettingObj == null){
            return DEFAULT_FOLD_ANSWER_COUNT_TEXT;
        }

        return mWenDaSettingObj.optString(KEY_FOLD_ANSWER_COUNT_TEXT, DEFAULT_FOLD_ANSWER_COUNT_TEXT);
    }

    /**
     * Unlike the plain getters, this one clamps the configured value into the range 3 to 15, for
     * example 20 becomes 15, 0 becomes 3 and a missing key gives 9.
     */
    public int getNiceAnswerNoImageMaxLine(){
        if (mWenDaSettingObj == null){
            return DEFAULT_NICE_ANSWER_NO_IMAGE_MAX_LINE;
        }

        int value = mWenDaSettingObj.optInt(KEY_NICE_ANSWER_NO_IMAGE_MAX_LINE, DEFAULT_NICE_ANSWER_NO_IMAGE_MAX_LINE);
        if (value > 15){
            value = 15;
        }else if (value < 3){
            value = 3;
        }

        return value;
    }

    /**
     * Clamped into 2 to 15, so a configured 1 becomes 2, 40 becomes 15 and a missing key keeps the
     * default 3.
     */
    public int getNiceAnswerWithImageMaxLine(){
        if (mWenDaSettingObj == null){
            return DEFAULT_NICE_ANSWER_WITH_IMAGE_MAX_LINE;
        }

        int value = mWenDaSettingObj.optInt(KEY_NICE_ANSWER_WITH_IMAGE_MAX_LINE, DEFAULT_NICE_ANSWER_WITH_IMAGE_MAX_LINE);
        if (value > 15){
            value = 15;
        }else if (value < 2){
            value = 2;
        }

        return value;
    }

    /**
     * Same 2 to 15 clamp as the other answer line limits; a missing key gives 3.
     */
    public int getFoldAnswerMaxLine(){
        if (mWenDaSettingObj == null){
            return DEFAULT_FOLD_ANSWER_MAX_LINE;
        }

        int value = mWenDaSettingObj.optInt(KEY_FOLD_ANSWER_MAX_LINE, DEFAULT_FOLD_ANSWER_MAX_LINE);
        if (value > 15){
            value = 15;
        }else if (value < 2){
            value = 2;
        }

        return value;
    }

    /**
     * Clamps the question header fold limit to 2 to 15, for example a configured 0 is raised to 2.
     */
    public int getHeaderQuestionMaxLine(){
        if (mWenDaSettingObj == null){
            return DEFAULT_ANSWER_LIST_HEAD_QUESTION_MAX_LINE;
        }

        int value = mWenDaSettingObj.optInt(KEY_ANSWER_LIST_HEAD_QUESTION_MAX_LINE, DEFAULT_ANSWER_LIST_HEAD_QUESTION_MAX_LINE);
        if (value > 15){
            value = 15;
        }else if (value < 2){
            value = 2;
        }

        return value;
    }

    /**
     * Raw editor selector; isUseEditText only tests whether it equals 1.
     */
    public int getAnswerEditorUse(){
        if (mWenDaSettingObj == null){
            return DEFAULT_ANSWER_EDITOR_WEBVIEW;
        }

        return mWenDaSettingObj.optInt(KEY_ANSWER_EDITOR_USE, DEFAULT_ANSWER_EDITOR_WEBVIEW);
    }

    /**
     * Below API 19 (KitKat) the answer is always true whatever the settings say; from API 19 on it
     * is true for any value other than 1, so with the default of 1 it returns false.
     */
    public boolean isUseEditText(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return true;
        }

        return getAnswerEditorUse() != 1;
    }

    public boolean isForwardPgc() {
        if (mWenDaSettingObj == null) {
            return false;
        }
        // optInt without an explicit default yields 0 for a missing or non-numeric key, so only a
        // configured value of exactly 1 turns this on.
        return mWenDaSettingObj.optInt(KEY_ANSWER_FORWARD_PGC) == 1;
    }

    public int getMinAnswerLength() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_MIN_ANSWER_LENGTH;
        }
        // No range check is applied, so zero or negative configured values are returned unchanged.
        return mWenDaSettingObj.optInt(KEY_MIN_ANSWER_LENGTH, DEFAULT_MIN_ANSWER_LENGTH);
    }

    public String getMinAnswerLengthHint() {
        if (mWenDaSettingObj == null) {
            return "";
        }
        // Empty string means no hint is configured, both when nothing is parsed and when the key
        // is absent.
        return  mWenDaSettingObj.optString(KEY_MIN_ANSWER_LENGTH_HINT, "");
    }

    /**
     * Returns a new empty list when nothing is parsed or the key is null or empty, but returns
     * null when the key is missing or does not hold a JSON array, because getJSONArray throws in
     * those cases; callers need to handle both results.
     */
    public List<ReportItem> getWendaReportOptions(String key) {
        if (mWenDaSettingObj == null || TextUtils.isEmpty(key)) {
            return new ArrayList<ReportItem>();
        }
        try {
            JSONArray array = mWenDaSettingObj.getJSONArray(key);
            return ReportItem.parse(array);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Seconds from settings are multiplied by 1000 in int arithmetic, so the result is
     * milliseconds; configured values above 2,147,483 seconds no longer fit and wrap.
     */
    public int getDefaultCategoryRefreshInterval() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_CATEGORY_REFRESH_INTERVAL * 1000;
        }
        return 1000 * mWenDaSettingObj.optInt(KEY_CATEGORY_REFRESH_INTERVAL, DEFAULT_CATEGORY_REFRESH_INTERVAL);
    }

    /**
     * Same seconds-to-milliseconds conversion as the category refresh interval, default 3600
     * seconds giving 3,600,000.
     */
    public int getTabMineRefreshInterval() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_TAB_MINE_REFRESH_INTERVAL * 1000;
        }
        return 1000 * mWenDaSettingObj.optInt(KEY_TAB_MINE_REFRESH_INTERVAL, DEFAULT_TAB_MINE_REFRESH_INTERVAL);
    }

    /**
     * Seconds-to-milliseconds conversion again, defaulting to one hour.
     */
    public int getHotTalkRefreshInterval() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_HOTTALK_MINE_REFRESH_INTERVAL * 1000;
        }
        return 1000 * mWenDaSettingObj.optInt(KEY_HOTTALK_REFRESH_INTERVAL, DEFAULT_HOTTALK_MINE_REFRESH_INTERVAL);
    }

    /**
     * Returned in seconds, not converted to milliseconds like the refresh intervals.
     */
    public long getCategoryTipInterval() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_CATEGORY_TIP_INTERVAL;
        }
        long interval = mWenDaSettingObj.optLong(KEY_CATEGORY_TIP_INTERVAL, DEFAULT_CATEGORY_TIP_INTERVAL);
        // Positive values are capped at one day, 24 * 3600 = 86,400 seconds; zero or negative
        // falls back to 900. For example 100,000 gives 86,400, 600 stays 600 and -5 gives 900.
        return (interval > 0) ? (interval > 24 * 3600 ? 24 * 3600 : interval) : DEFAULT_CATEGORY_TIP_INTERVAL;
    }

    public long getMessageTipInterval() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_MESSAGE_TIP_INTERVAL;
        }
        long interval = mWenDaSettingObj.optLong(KEY_MESSAGE_TIP_INTERVAL, DEFAULT_MESSAGE_TIP_INTERVAL);
        // Only non-positive values are replaced by 900 seconds; there is no one-day cap here,
        // unlike the category tip interval.
        return (interval > 0) ? interval : DEFAULT_MESSAGE_TIP_INTERVAL;

    }

    public long getMineTipInterval() {
        if (mWenDaSettingObj == null) {
            return DEFAULT_MINE_TIP_INTERVAL;
        }
        long interval = mWenDaSettingObj.optLong(KEY_MINE_TIP_INTERVAL, DEFAULT_MINE_TIP_INTERVAL);
        // Non-positive values fall back to 60 seconds; any positive value is kept.
        return (interval > 0) ? interval : DEFAULT_MINE_TIP_INTERVAL;
    }

    /**
     * Defaults to true in both fallback paths, so the login option counts as disabled unless
     * settings explicitly set the flag to false.
     */
    public boolean isQQLoginDisable() {
        if (mWenDaSettingObj == null) {
            return true;
        }
        return mWenDaSettingObj.optBoolean(KEY_WENDA_QQ_LOGIN_DISABLE, true);
    }

    /**
     * Re-serializes the parsed object rather than returning the stored raw text, and returns an
     * empty string when nothing is parsed.
     */
    public String getWendaSetting() {
        if (mWenDaSettingObj == null) {
            return "";
        }
        return mWenDaSettingObj.toString();
    }

    public String getAnswerHostList() {
        if (mWenDaSettingObj == null) {
            return "";
        }
        // Returns the host list as a single string exactly as configured, or an empty string when
        // absent.
        return mWenDaSettingObj.optString(KEY_ANSWER_HOST_LIST, "");
    }

    public boolean isShareDownloadImageEnable(){
        if (mWenDaSettingObj == null){
            return true;
        }

        // Only a configured value of exactly 1 enables it, for example 2 yields false; a missing
        // key falls back to 1 and so to true.
        return mWenDaSettingObj.optInt(KEY_SHARE_DOWNLOAD_IMAGE_SWITCH, DEFAULT_DOWNLOAD_IMAGE_SWITCH) == 1;
    }

    public boolean isTransitionAnimationEnable(){
        if (mWenDaSettingObj == null){
            return true;
        }

        // With settings parsed, only an explicit value of 1 enables the animation, since the key
        // default is 0.
        return mWenDaSettingObj.optInt(KEY_TRANSITION_ANIMATION_SWITCH, DEFAULT_TRANSITION_ANIMATION_SWITCH) == 1;
    }

    public boolean isTabActivityEnable(){
        if (mWenDaSettingObj == null){
            return DEFAULT_TAB_ACTIVITY_ENABLE;
        }

        // optBoolean reads a JSON boolean or the strings "true" and "false"; anything else gives
        // the default false.
        return mWenDaSettingObj.optBoolean(KEY_TAB_ACTIVITY_ENABLE, DEFAULT_TAB_ACTIVITY_ENABLE);
    }

    public String getTabActivityCloseTip(){
        if (mWenDaSettingObj == null){
            return DEFAULT_TAB_ACTIVITY_CLOSE_TIP;
        }

        return mWenDaSettingObj.optString(KEY_TAB_ACTIVITY_CLOSE_TIP, DEFAULT_TAB_ACTIVITY_CLOSE_TIP);
    }

    public boolean isNewFeedLoadMoreOpen() {
        if (mWenDaSettingObj == null) {
            return true;
        }
        // A missing key falls back to 1, so the new load-more behaviour is on unless settings give
        // a different number.
        return mWenDaSettingObj.optInt(KEY_FEED_LOAD_MORE_NEW, DEFAULT_FEED_LOAD_MORE_NEW) == 1;
    }


    public boolean isNewNavigationBarStyleOpen() {
        if (mWenDaSettingObj == null) {
            return false;
        }
        // Only a configured value of exactly 1 turns on the new style; a missing key and an
        // unparsed object both give false.
        return mWenDaSettingObj.optInt(KEY_HOME_NAVIGATION_BAR_STYLE, DEFAULT_HOME_NAVIGATION_BAR_STYLE) == 1;
    }

    public boolean isHomeTabBackRefresh() {
        if (mWenDaSettingObj == null) {
            return false;
        }
        // Any positive number enables it, not only 1; zero, negative or missing gives false.
        return mWenDaSettingObj.optInt(KEY_HOME_TAB_BACK_REFRESH, 0) > 0;
    }

    public int getFeedLineCountWithPic(){
        if (mWenDaSettingObj == null){
            return DEFAULT_FEED_LINE_COUNT_WITH_PIC;
        }

        // Returned without clamping, unlike the answer-list line limits.
        return mWenDaSettingObj.optInt(KEY_FEED_LINE_COUNT_WITH_PIC, DEFAULT_FEED_LINE_COUNT_WITH_PIC);
    }

    public int getFeedLineCountWithoutPic(){
        if (mWenDaSettingObj == null){
            return DEFAULT_FEED_LINE_COUNT_WITHOUT_PIC;
        }

        return mWenDaSettingObj.optInt(KEY_FEED_LINE_COUNT_WITHOUT_PIC, DEFAULT_FEED_LINE_COUNT_WITHOUT_PIC);
    }

    /**
     * The built-in rules are copied into a new ArrayList, so a caller may change the returned list
     * without touching the constant array.
     */
    public ArrayList<String> getHotAnswerRule(){
        if (mWenDaSettingObj == null){
            return new ArrayList<String>(Arrays.asList(DEFAULT_HOT_ANSWER_RULE));
        }

        // When settings are parsed but the key is absent or not an array, the result stays empty
        // rather than holding the built-in rules.
        ArrayList<String> result = new ArrayList<String>();

        JSONArray rules = mWenDaSettingObj.optJSONArray(KEY_HOT_ANSWER_RULE);
        if (rules != null){
            int length = rules.length();
            for (int i = 0; i < length; i++){
                // optString converts each element to its string form, so numbers in the array come
                // back as text.
                result.add(rules.optString(i));
            }
        }

        return result;
    }

    /**
     * Reads the flag from its own preferences file, not from the parsed JSON, so the stored value
     * from the last update is used even before loadData has run.
     */
    public boolean getAppLogMultiSendEnable(){
        boolean result = DEFAULT_APPLOG_MULTI_SEND_ENABLE;
        try {
            SharedPreferences sharedPreferences = AppData.getInstance().getAppContext().getContext().getSharedPreferences(SP_APP_LOG_SETTING, Context.MODE_PRIVATE);
            result = sharedPreferences.getBoolean(KEY_APPLOG_MULTI_SEND_ENABLE, DEFAULT_APPLOG_MULTI_SEND_ENABLE);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public void loadData(SharedPreferences pref) {
        // The raw text is kept even if parsing fails below, so saveData writes back what was read.
        mWenDaSettings = pref.getString(KEY_WENDA_SETTINGS, "");
        if (!StringUtils.isEmpty(mWenDaSettings)) {
            try {
                // On a parse failure mWenDaSettingObj keeps its previous value, null on a first
                // load, and the getters then return their defaults.
                mWenDaSettingObj = new JSONObject(mWenDaSettings);
            } catch (JSONException e) {
                if (Logger.debug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void saveData(SharedPreferences.Editor editor) {
        // Persists only the raw text; the parsed object is rebuilt from it by the next loadData.
        editor.putString(KEY_WENDA_SETTINGS, mWenDaSettings);
    }

    @Override
    public boolean tryUpdateAppSetting(JSONObject json) {
        // A response without the nested settings object, or where that key is not an object,
        // leaves all state unchanged and reports no update.
        JSONObject wdSettingObj = json.optJSONObject(KEY_WENDA_SETTINGS);
        if (wdSettingObj == null) {
            return false;
        }
        String wdSettings = wdSettingObj.toString();
        // Compares serialized text, so a response whose settings serialize to the same string as
        // the stored text counts as unchanged and returns false without touching state or the app
        // log preference.
        if (!StringUtils.equal(wdSettings, mWenDaSettings)) {
            // Raw text and parsed object are replaced together so that saveData and the getters
            // stay consistent with each other.
            mWenDaSettings = wdSettings;
            mWenDaSettingObj = wdSettingObj;
            // The multi-send flag is copied out only on a real change, which is when
            // getAppLogMultiSendEnable's stored value can become stale.
            saveAppLogSetting(mWenDaSettingObj);
            return true;
        }
        return false;
    }

    private void saveAppLogSetting(JSONObject jsonObject) {
        // A missing or non-boolean flag is stored as true, matching the read-side default.
        boolean multiSend = jsonObject.optBoolean(KEY_APPLOG_MULTI_SEND_ENABLE, DEFAULT_APPLOG_MULTI_SEND_ENABLE);

        try {
            SharedPreferences sharedPreferences = AppData.getInstance().getAppContext().getContext().getSharedPreferences(SP_APP_LOG_SETTING, Context.MODE_PRIVATE);
            // apply commits to memory at once and writes to disk asynchronously; exceptions while
            // reaching the context are printed and the flag is then not saved.
            sharedPreferences.edit().putBoolean(KEY_APPLOG_MULTI_SEND_ENABLE, multiSend).apply();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
