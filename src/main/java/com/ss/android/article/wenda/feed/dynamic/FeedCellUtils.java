/*
 * Static helpers for the feed list. They decide from a stored last-refresh time whether a
 * category's feed should refresh, send analytics events through AppLogNewUtils or
 * AnswerEventReporter, and turn a server list of FeedCell objects into the list that is displayed.
 * buildDisplayListWithDividers does most of the work: it gives each cell a display type based on
 * its cell_type and nested fields. It also places a divider cell between neighbours, and picks the
 * divider kind from isCardCellType and isLightAnswer. The getAnswer, getQuestion, getComment and
 * getSchema accessors follow the same cell_type branches to reach the payload nested in each kind
 * of cell.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.text.TextUtils;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.analytics.AnswerEventReporter;
import com.ss.android.article.wenda.feed.view.FeedItemViewManager.FeedViewType;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.WendaImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCellUtils {

    /**
     * Returns true only when no time is stored under this category's key. An empty or null
     * category gives false, so a missing category never counts as unrefreshed.
     */
    public static boolean isNeverRefreshed(final String categoryName)
    {
        if (TextUtils.isEmpty(categoryName)) {
            return false;
        }

        final String compositeKey = getRefreshTimeKey(categoryName);
        return !AppPreferences.getInstance().contains(compositeKey);
    }

    public static boolean isRefreshDue(final String categoryName)
    {
        if (TextUtils.isEmpty(categoryName)) {
            return false;
        }

        final String compositeKey = getRefreshTimeKey(categoryName);
        // With no stored time, the default 0 makes the elapsed time equal the current epoch
        // milliseconds, so a never-refreshed category is due whenever the configured interval is
        // below that.
        final long lastTime = AppPreferences.getInstance().getLong(compositeKey, 0);

        final long currentTime = System.currentTimeMillis();
        // The interval is compared as milliseconds. For example, an interval of 600000 and a last
        // refresh 700000 ms ago gives 700000 > 600000, so the category is due; an exactly equal
        // gap is not due because the comparison is strict.
        final long refreshInterval = AppData.getInstance().getAppSettings().getWdSettingHelper().getDefaultCategoryRefreshInterval();

        final long timeInterval = currentTime - lastTime;
        return timeInterval > refreshInterval;
    }

    /**
     * Shared by isNeverRefreshed and isRefreshDue. For example, category "news" maps to
     * "pref_feed_last_refresh_time_news", so whatever stores refresh times has to build the key
     * the same way.
     */
    public static String getRefreshTimeKey(String categoryName) {
        return "pref_feed_last_refresh_time_" + categoryName;
    }

    /**
     * Returns a boxed Long that is 0 for null, empty, non-numeric or out-of-range input. "42"
     * gives 42, while "4x" and "99999999999999999999" both throw NumberFormatException internally
     * and give 0.
     */
    public static Long parseLongOrZero(String messageStr)
    {
        Long messageId = 0l;
        if (!TextUtils.isEmpty(messageStr)) {
            try {
                messageId = Long.valueOf(messageStr);
            } catch (NumberFormatException e) {
            }
        }
        return messageId;
    }

    public static void sendListEvent(String eventName, String source)
    {
        sendListEventWithExtras(eventName, source, null);
    }

    /**
     * Writes position and source into the given object, so the caller's extras are changed in
     * place and any position or source already there is overwritten; a null map is replaced by a
     * new one.
     */
    public static void sendListEventWithExtras(String eventName, String source, JSONObject extras)
    {
        if (extras == null) {
            extras = new JSONObject();
        }

        // A JSONException here is swallowed, and the event is still sent with whatever keys were
        // set before it.
        try {
            extras.put("position", "list");
            extras.put("source", source);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3(eventName, extras);
    }

    public static void sendAddFriendsEvent(String enterType)
    {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "feed_follow_card");
            extras.put("enter_type", enterType);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3("add_friends", extras);
    }

    /**
     * follow_type is always from_recommend. profile_id is added only when non-empty, so events
     * without a profile omit the key instead of sending an empty string.
     */
    public static void sendFollowEvent(
            String eventName, String toUserId, int order,
            String categoryName, String source, String profileId)
    {
        JSONObject extras = new JSONObject();
        try {
            extras.put("to_user_id", toUserId);
            extras.put("category_name", categoryName);
            extras.put("follow_type", "from_recommend");
            extras.put("source", source);
            extras.put("order", order);
            if (!TextUtils.isEmpty(profileId)) {
                extras.put("profile_id", profileId);
            }
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3(eventName, extras);
    }

    /**
     * Copies the context fields onto a DiggEvent and passes isDig to
     * AnswerEventReporter.reportDigg. sendWendaActionAlt has the same shape for a BuryEvent and
     * reportBury.
     */
    public static void sendWendaAction(
            boolean isDig, String categoryName, String questionId, String answerId,
            String groupId, String position, String source, String profileId)
    {
        final AnswerEventReporter.DiggEvent event = new AnswerEventReporter.DiggEvent();
        event.setCategoryName(categoryName);
        event.setQuestionId(questionId);
        event.setAnswerId(answerId);
        event.setGroupId(groupId);
        event.setPosition(position);
        event.setSource(source);
        event.setProfileId(profileId);
        AnswerEventReporter.reportDigg(event, isDig);
    }

    public static void sendWendaActionAlt( boolean isBury, String categoryName, String questionId, String answerId,
                                           String groupId, String position, String source, String profileId)
    {
        final AnswerEventReporter.BuryEvent event = new AnswerEventReporter.BuryEvent();
        event.setCategoryName(categoryName);
        event.setAnswerId(answerId);
        event.setQuestionId(questionId);
        event.setGroupId(groupId);
        event.setPosition(position);
        event.setSource(source);
        event.setProfileId(profileId);
        AnswerEventReporter.reportBury(event, isBury);
    }

    /**
     * The position argument is stored under the source key, not under position.
     */
    public static void sendActivityClick(String position, String activityId)
    {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", position);
            extras.put("activity_id", activityId);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3("activity_click", extras);
    }

    /**
     * Counts target ids that are absent from the source set: it starts from the target size and
     * subtracts one for each source id found in it. For example, target {a,b,c} and source {b,d}
     * give 3 - 1 = 2. Because both are sets, each shared id is subtracted once, so the result
     * never goes negative; a null set gives 0.
     */
    public static int countNotIn(HashSet<String> sourceIds, HashSet<String> targetIds)
    {
        if (sourceIds == null || targetIds == null) {
            return 0;
        }

        int result = targetIds.size();
        Iterator<String> iterator = sourceIds.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            if (targetIds.contains(id)) {
                result--;
            }
        }
        return result;
    }

    public static boolean isLoadMoreEnabled()
    {
        return AppData.getInstance().getAppSettings().getWdSettingHelper().isNewFeedLoadMoreOpen();
    }

    /**
     * True for cells whose cell_type is in isCardCellType's list or that are light answers.
     * buildDisplayListWithDividers checks both neighbours with it to choose the card divider.
     */
    public static boolean needsCardDivider(FeedCell feedCell)
    {
        return feedCell != null && (isCardCellType(feedCell.cell_type) || isLightAnswer(feedCell));
    }

    public static boolean isLightAnswer(FeedCell feedCell)
    {
        final boolean returnResult;
        // Any positive is_light_answer counts; a missing cell or cell_common_style counts as
        // false.
        if (feedCell != null && feedCell.cell_common_style != null && feedCell.cell_common_style.is_light_answer > 0) {
            returnResult = true;
        }
        else {
            returnResult = false;
        }
        return returnResult;
    }

    /**
     * Matches the two divider kinds that buildDisplayListWithDividers inserts.
     */
    public static boolean isDividerViewType(int viewType)
    {
        return viewType == FeedViewType.VIEW_TYPE_DIVIDER.getValue()
                || viewType == FeedViewType.VIEW_TYPE_DIVIDER_CARD.getValue();
    }

    /**
     * Checks view types rather than cell types, so it applies to displayType values. Its list
     * differs from isCardCellType: for example, it includes the light-answer type and the dynamic
     * ask and answer types, but not the forward-comment type.
     */
    public static boolean isCardViewType(int viewType)
    {
        return viewType == FeedViewType.VIEW_TYPE_SYNC_FRIEND.getValue()
                || viewType == FeedViewType.VIEW_TYPE_FOLLOW_SYNC_CONTRACT.getValue()
                || viewType == FeedViewType.VIEW_TYPE_RECOMMEND_USER_LIST.getValue()
                || viewType == FeedViewType.VIEW_TYPE_DYNAMIC.getValue()
                || viewType == FeedViewType.VIEW_TYPE_RANK.getValue()
                || viewType == FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue()
                || viewType == FeedViewType.VIEW_TYPE_INVITE_QUESTION.getValue()
                || viewType == FeedViewType.VIEW_TYPE_DYNAMIC_ASK.getValue()
                || viewType == FeedViewType.VIEW_TYPE_DYNAMIC_ANSWER.getValue();
    }

    /**
     * Picks by precedence: a non-empty three-image list wins over large, large wins over medium,
     * and with none of them the no-image type is used. A null image gives the unknown type.
     */
    private static int getImageViewType(WendaImage wendaImage)
    {
        int viewType = FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
        if (wendaImage == null) {
            return viewType;
        }

        if (!CollectionUtils.isEmpty(wendaImage.three_image_list)) {
            viewType = FeedViewType.VIEW_TYPE_MULTI_IMAGE.getValue();
        } else if (!CollectionUtils.isEmpty(wendaImage.large_image_list)) {
            viewType = FeedViewType.VIEW_TYPE_LARGE_IMAGE.getValue();
        } else if (!CollectionUtils.isEmpty(wendaImage.medium_image_list)) {
            viewType = FeedViewType.VIEW_TYPE_RIGHT_IMAGE.getValue();
        } else {
            viewType = FeedViewType.VIEW_TYPE_NO_IMAGE.getValue();
        }
        return viewType;
    }

    public static ArrayList<FeedCell> buildDisplayList(ArrayList<FeedCell> objList)
    {
        return buildDisplayListWithDividers(objList, true);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Cells are added in input order,
     * and with addDividers a divider cell follows every cell except the last, so three cells give
     * five entries. The chosen displayType is written back into the input FeedCell objects.
     */
    public static ArrayList<FeedCell> buildDisplayListWithDividers(ArrayList<FeedCell> objList, boolean addDividers)
    {
        if (CollectionUtils.isEmpty(objList)) {
            return null;
        }

        ArrayList<FeedCell> dataList = new ArrayList<>();

        int length = objList.size();
        for (int i = 0; i < length; i++) {
            FeedCell feedCell = objList.get(i);
            int viewType = FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
            // Assign a display type only when none is set yet; every cell is added to the display list
            if (feedCell == null) {
                // Should not happen actually
                feedCell = new FeedCell();
                // A null entry becomes a placeholder of the unknown type, and continue skips the
                // divider after it.
                feedCell.displayType = viewType;
                dataList.add(feedCell);
                continue;
            }

            // A non-zero displayType is kept, so a cell typed in an earlier pass keeps its type.
            if (feedCell.displayType == 0) {
                if (feedCell.cell_type == 36) {
                    // The light-answer check runs first in both answer branches, so a light answer
                    // never gets an image or video type.
                    if (isLightAnswer(feedCell)) {
                        viewType = FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue();
                    } else if (feedCell.answer_cell != null && feedCell.answer_cell.extra != null) {
                        WendaImage wendaImage = feedCell.answer_cell.extra.wenda_image;
                        viewType = getImageViewType(wendaImage);
                    }
                }
                else if (feedCell.cell_type == 266) {
                    if (isLightAnswer(feedCell)) {
                        viewType = FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue();
                    } else if (feedCell.video_cell != null && feedCell.video_cell.video_cell_extra != null) {
                        // display_video_type 0 selects the video layout; any other value selects
                        // the right-image layout.
                        if (feedCell.video_cell.video_cell_extra.display_video_type == 0) {
                            viewType = FeedViewType.VIEW_TYPE_VIDEO.getValue();
                        }
                        else {
                            viewType = FeedViewType.VIEW_TYPE_RIGHT_IMAGE.getValue();
                        }
                    }
                }
                else if (feedCell.cell_type == 256 && feedCell.question_cell != null) {
                    WendaImage extraImage = feedCell.question_cell.extra_image;
                    viewType = getImageViewType(extraImage);
                }
                else if (feedCell.cell_type == 267) {
                    viewType = FeedViewType.VIEW_TYPE_RECOMMEND_CARD.getValue();
                }
                else if (feedCell.cell_type == 268) {
                    viewType = FeedViewType.VIEW_TYPE_SYNC_FRIEND.getValue();
                }
                else if (feedCell.cell_type == 269) {
                    viewType = FeedViewType.VIEW_TYPE_RECOMMEND_USER_LIST.getValue();
                }
                else if (feedCell.cell_type == 270) {
                    viewType = FeedViewType.VIEW_TYPE_FOLLOW_SYNC_CONTRACT.getValue();
                }
                else if (feedCell.cell_type == 271) {
                    if (feedCell.dongtai_cell != null && feedCell.dongtai_cell.dongtai != null) {
                        // Dynamic cells pick a layout from dongtai_type. Any other dongtai_type,
                        // or missing dongtai data, leaves the unknown type.
                        if (feedCell.dongtai_cell.dongtai.dongtai_type == 1029) {
                            viewType = FeedViewType.VIEW_TYPE_DYNAMIC_ASK.getValue();
                        }
                        else if (feedCell.dongtai_cell.dongtai.dongtai_type == 1028) {
                            viewType = FeedViewType.VIEW_TYPE_DYNAMIC_ANSWER.getValue();
                        }
                        else if (feedCell.dongtai_cell.dongtai.dongtai_type == 1027
                                || feedCell.dongtai_cell.dongtai.dongtai_type == 214) {
                            viewType = FeedViewType.VIEW_TYPE_DYNAMIC_FORWARD_COMMENT.getValue();
                        }
                    }
                }
                else if (feedCell.cell_type == 275) {
                    viewType = FeedViewType.VIEW_TYPE_RANK.getValue();
                }
                else if (feedCell.cell_type == 274) {
                    viewType = FeedViewType.VIEW_TYPE_SUBJECT.getValue();
                }
                else if (feedCell.cell_type == 283) {
                    viewType = FeedViewType.VIEW_TYPE_INVITE_QUESTION.getValue();
                }
                // A cell_type outside these branches, a question cell without question_cell, or a
                // branch whose nested fields are null stores the unknown type here.
                feedCell.displayType = viewType;
            }

            dataList.add(feedCell);

            // Add divider
            if (addDividers && i != length - 1) {

                // The card divider is used when either neighbour needs one, so a plain cell next
                // to a card still gets the card divider. Only two plain neighbours get the plain
                // divider, and a null next entry counts as plain.
                boolean curCardDivider = needsCardDivider(feedCell);
                boolean nextCardDivider = needsCardDivider(objList.get(i + 1));

                FeedCell dividerCell = new FeedCell();
                if (!curCardDivider && !nextCardDivider) {
                    viewType = FeedViewType.VIEW_TYPE_DIVIDER.getValue();
                }
                else {
                    viewType = FeedViewType.VIEW_TYPE_DIVIDER_CARD.getValue();
                }
                dividerCell.displayType = viewType;
                dataList.add(dividerCell);
            }
        }
        return dataList;
    }

    /**
     * The answer sits in a different nested object for each cell type: answer_cell for 36,
     * video_cell for 266, and dongtai base for 271. Any other type, or a missing nested object,
     * gives null.
     */
    public static Answer getAnswer(FeedCell feedCell)
    {
        Answer answer = null;
        if (feedCell == null) {
            return null;
        }
        if (feedCell.cell_type == 36 && feedCell.answer_cell != null) {
            answer = feedCell.answer_cell.answer;
        }
        else if (feedCell.cell_type == 266 && feedCell.video_cell != null) {
            answer = feedCell.video_cell.answer;
        }
        else if (feedCell.cell_type == 271
                && feedCell.dongtai_cell != null
                && feedCell.dongtai_cell.dongtai != null
                && feedCell.dongtai_cell.dongtai.base != null) {
            answer = feedCell.dongtai_cell.dongtai.base.answer;
        }
        return answer;
    }

    /**
     * Uses the same branches as getAnswer, plus question cells (256), which carry a question but
     * no answer.
     */
    public static Question getQuestion(FeedCell feedCell)
    {
        Question question = null;
        if (feedCell == null) {
            return null;
        }
        if (feedCell.cell_type == 36 && feedCell.answer_cell != null) {
            question = feedCell.answer_cell.question;
        }
        else if (feedCell.cell_type == 256 && feedCell.question_cell != null) {
            question = feedCell.question_cell.question;
        }
        else if (feedCell.cell_type == 266 && feedCell.video_cell != null) {
            question = feedCell.video_cell.question;
        }
        else if (feedCell.cell_type == 271
                && feedCell.dongtai_cell != null
                && feedCell.dongtai_cell.dongtai != null
                && feedCell.dongtai_cell.dongtai.base != null) {
            question = feedCell.dongtai_cell.dongtai.base.question;
        }
        return question;
    }

    /**
     * Only cell types 36 and 266 carry a comment; every other type gives null.
     */
    public static Comment getComment(FeedCell feedCell)
    {
        Comment comment = null;
        if (feedCell == null) {
            return null;
        }

        if (feedCell.cell_type == 36 && feedCell.answer_cell != null) {
            comment = feedCell.answer_cell.comment;
        }
        else if (feedCell.cell_type == 266 && feedCell.video_cell != null) {
            comment = feedCell.video_cell.comment;
        }

        return comment;
    }

    /**
     * Type 36 reads extra.schema, 266 reads video_cell_extra.video_schema, and 271 reads
     * dongtai.schema; other types or missing nested objects give null.
     */
    public static String getSchema(FeedCell feedCell)
    {
        String schema = null;
        if (feedCell.cell_type == 36
                && feedCell.answer_cell != null
                && feedCell.answer_cell.extra != null) {
            schema = feedCell.answer_cell.extra.schema;
        }
        else if (feedCell.cell_type == 266
                && feedCell.video_cell != null
                && feedCell.video_cell.video_cell_extra != null) {
            schema = feedCell.video_cell.video_cell_extra.video_schema;
        }
        else if (feedCell.cell_type == 271
                && feedCell.dongtai_cell != null
                && feedCell.dongtai_cell.dongtai != null) {
            schema = feedCell.dongtai_cell.dongtai.schema;
        }
        return schema;
    }

    /**
     * Cell types that get card dividers; needsCardDivider adds light answers separately.
     */
    private static boolean isCardCellType(int cellType)
    {
        return cellType == 268
                || cellType == 270
                || cellType == 269
                || cellType == 271
                || cellType == 275
                || cellType == 283;
    }

}
