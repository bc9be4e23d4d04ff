/*
 * Fluent builder that collects what a share dialog needs and hands it to the share service. The
 * activity, listener, dialog type and supported share types are fields of their own; every other
 * option goes into one Extra object that the with* setters create on first use. Nothing is checked
 * while building: share() looks up IShareService through ServiceLocator and passes the five values
 * as they stand, or only logs a warning when no service is found. The nested classes are plain
 * data carried inside Extra or ShareTypeSupports.
 */
package com.ss.android.common.businessinterface.share;

import android.app.Activity;

import com.bytedance.common.utility.Logger;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.service.ServiceLocator;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

public class ShareDialogBuilder
{
    /**
     * Icon URL, text and status that withSpreadIcon attaches to Extra.
     */
    public static class SpreadIcon
    {

        public String mIconUrl;
        public boolean mStatus;
        public String mTextStr;

        public SpreadIcon()
        {
        }
    }

    /**
     * Icon URL, text and flag that withPgcUser attaches to Extra.
     */
    public static class PgcUser
    {

        public boolean mExtra;
        public String mIconUrl;
        public String mTextStr;

        public PgcUser()
        {
        }
    }

    /**
     * EventPoint variant whose constructors only forward to the matching EventPoint ones.
     */
    public static class ResultEventPoint extends EventPoint
    {

        /**
         * Returns false whatever the flag and share value are.
         */
        public boolean interceptEventPoint(boolean flag, ShareType.Share share)
        {
            return false;
        }

        public ResultEventPoint(String eventName)
        {
            super(eventName);
        }

        public ResultEventPoint(String eventName, String labelName)
        {
            super(eventName, labelName);
        }

        public ResultEventPoint(String eventName, String labelName, long value)
        {
            super(eventName, labelName, value);
        }

        public ResultEventPoint(String eventName, String labelName, long value, long extValue)
        {
            super(eventName, labelName, value, extValue);
        }

        public ResultEventPoint(String eventName, String labelName, long value, long extValue, JSONObject extJson)
        {
            super(eventName, labelName, value, extValue, extJson);
        }

        public ResultEventPoint(String eventName, long value, long extValue)
        {
            super(eventName, value, extValue);
        }

        public ResultEventPoint(String eventName, long value, long extValue, JSONObject extJson)
        {
            super(eventName, value, extValue, extJson);
        }
    }

    /**
     * Name, label, two numeric values and an optional JSON object describing one event; each
     * longer constructor calls the next shorter one and then sets one more field.
     */
    public static class EventPoint
    {

        public long mExtValue;
        public JSONObject mExtJson;
        public String mEventName;
        public String mLabelName;
        public long mValue;

        /**
         * Every field is first set to its default, so a shorter constructor leaves the label "",
         * both values 0 and the JSON null.
         */
        public EventPoint(String eventName)
        {
            mEventName = "";
            mLabelName = "";
            mValue = 0L;
            mExtValue = 0L;
            mExtJson = null;
            // eventName is stored as given, so a null name stays null.
            mEventName = eventName;
        }

        public EventPoint(String eventName, String labelName)
        {
            this(eventName);
            mLabelName = labelName;
        }

        public EventPoint(String eventName, String labelName, long value)
        {
            this(eventName, labelName);
            mValue = value;
        }

        public EventPoint(String eventName, String labelName, long value, long extValue)
        {
            this(eventName, labelName, value);
            mExtValue = extValue;
        }

        public EventPoint(String eventName, String labelName, long value, long extValue, JSONObject extJson)
        {
            this(eventName, labelName, value, extValue);
            mExtJson = extJson;
        }

        /**
         * The label is "", so (eventName, value, extValue) equals (eventName, "", value, extValue).
         */
        public EventPoint(String eventName, long value, long extValue)
        {
            this(eventName, "", value, extValue);
        }

        public EventPoint(String eventName, long value, long extValue, JSONObject extJson)
        {
            this(eventName, "", value, extValue, extJson);
        }
    }

    /**
     * Options that ShareDialogBuilder accumulates and passes to IShareService.share; the
     * constructor gives empty strings for the event name and cancel text, 0 for the source and
     * null for the flags, mPgcUer, the spread icon and the four event points.
     */
    public static class Extra
    {

        public long mAdId;
        public String mCancelText;
        public EnumSet<CtrlFlag> mCtrlFlags;
        public String mEventName;
        public JSONObject mExtJson;
        public PgcUser mPgcUer;
        public RepostModel mRepostModel;
        public OnShareDialogCloseListener mShareDialogCloseListener;
        public EventPoint mShareDialogCloseEvent;
        public EventPoint mShareDialogOpenEvent;
        public int mSharePageType;
        public EventPoint mShareResultEvent;
        public EventPoint mShareTypeClickEvent;
        public int mSource;
        public SpreadIcon mSpreadIcon;

        public Extra()
        {
            mSource = 0;
            mEventName = "";
            mCancelText = "";
            mExtJson = null;
            mCtrlFlags = null;
            mPgcUer = null;
            mSpreadIcon = null;
            mShareDialogOpenEvent = null;
            mShareDialogCloseEvent = null;
            mShareTypeClickEvent = null;
            mShareResultEvent = null;
        }
    }

    /**
     * Options passed as an EnumSet in Extra.mCtrlFlags or to IShareService.updateShareDialog; the
     * builder only carries them and reads no flag itself.
     */
    public static enum CtrlFlag
    {
        hasFavor,
        hasWeixin,
        hasHtmlShare,
        hasReport,
        hasDisplaySetting,
        disableAlipay,
        hasShowFavor,
        hasAskBanComment,
        hasAskAllowComment,
        hasAskDeleteAnswer,
        hasEdit,
        disableWeiBo,
        disableTencent,
        hasDingDing,
        disablePgc,
        hasAlishq,
        ableSpreadIcon
    }

    /**
     * Up to three rows of share types for the dialog; a row left unset or given an empty list
     * stays null.
     */
    public static class ShareTypeSupports
    {

        public ShareType[] line1;
        public ShareType[] line2;
        public ShareType[] line3;

        /**
         * Returns null for a null or empty list, otherwise a new array in list order, so a later
         * change to the list does not change the row.
         */
        private ShareType[] list2Array(List<ShareType> list)
        {
            if (list == null || list.size() == 0)
            {
                return null;
            } else
            {
                ShareType ashareType[] = new ShareType[list.size()];
                list.toArray(ashareType);
                return ashareType;
            }
        }

        public void setLine1(List<ShareType> list)
        {
            line1 = list2Array(list);
        }

        public void setLine2(List<ShareType> list)
        {
            line2 = list2Array(list);
        }

        public void setLine3(List<ShareType> list)
        {
            line3 = list2Array(list);
        }

        public ShareTypeSupports()
        {
            line1 = null;
            line2 = null;
            line3 = null;
        }
    }


    private static final String TAG = "ShareModule";
    private Activity mActivity;
    private Extra mExtra;
    private ShareDialogType mShareDialogType;
    private OnShareListener mShareListener;
    private ShareTypeSupports mShareSupports;

    /**
     * The fields are reset and then set, so a new builder has the DEFAULT dialog type, an empty
     * ShareTypeSupports, no listener and no Extra.
     */
    public ShareDialogBuilder(Activity activity)
    {
        mActivity = null;
        mShareSupports = null;
        mShareListener = null;
        mShareDialogType = ShareDialogType.DEFAULT;
        mExtra = null;
        mActivity = activity;
        mShareSupports = new ShareTypeSupports();
    }

    public ShareDialogBuilder(Activity activity, OnShareListener onsharelistener)
    {
        this(activity);
        mShareListener = onsharelistener;
    }

    /**
     * Each with* setter that touches Extra creates it on first use, so the first such call decides
     * which Extra instance later setters write into.
     */
    public ShareDialogBuilder withCancelText(String s)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mCancelText = s;
        return this;
    }

    public ShareDialogBuilder withCtrlFlags(EnumSet<CtrlFlag> enumset)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mCtrlFlags = enumset;
        return this;
    }

    public ShareDialogBuilder withDialogCloseListener(OnShareDialogCloseListener onsharedialogcloselistener)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mShareDialogCloseListener = onsharedialogcloselistener;
        return this;
    }

    public ShareDialogBuilder withEventName(String s)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mEventName = s;
        return this;
    }

    public ShareDialogBuilder withEventShareDialogClose(EventPoint eventpoint)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mShareDialogCloseEvent = eventpoint;
        return this;
    }

    public ShareDialogBuilder withEventShareDialogOpen(EventPoint eventpoint)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mShareDialogOpenEvent = eventpoint;
        return this;
    }

    public ShareDialogBuilder withEventShareItemClick(EventPoint eventpoint)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mShareTypeClickEvent = eventpoint;
        return this;
    }

    public ShareDialogBuilder withEventShareResult(EventPoint eventpoint)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mShareResultEvent = eventpoint;
        return this;
    }

    public ShareDialogBuilder withExtJson(JSONObject jsonobject)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mExtJson = jsonobject;
        return this;
    }

    /**
     * Replaces the whole Extra, dropping values set earlier by other setters; setters called
     * afterwards write into the passed object, and null clears Extra until another setter creates
     * a fresh one.
     */
    public ShareDialogBuilder withExtra(Extra extra)
    {
        mExtra = extra;
        return this;
    }

    /**
     * A null PgcUser is ignored rather than clearing an earlier one, and does not create Extra.
     */
    public ShareDialogBuilder withPgcUser(PgcUser pgcuser)
    {
        if (pgcuser == null)
        {
            return this;
        }
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mPgcUer = pgcuser;
        return this;
    }

    public ShareDialogBuilder withRepostModel(RepostModel repostmodel)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mRepostModel = repostmodel;
        return this;
    }

    public ShareDialogBuilder withShareDialogType(ShareDialogType sharedialogtype)
    {
        mShareDialogType = sharedialogtype;
        return this;
    }

    /**
     * Stored in Extra.mSource, whose default is 0.
     */
    public ShareDialogBuilder withSource(int i)
    {
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mSource = i;
        return this;
    }

    /**
     * Same rule as withPgcUser: null keeps any earlier SpreadIcon and leaves Extra uncreated.
     */
    public ShareDialogBuilder withSpreadIcon(SpreadIcon spreadicon)
    {
        if (spreadicon == null)
        {
            return this;
        }
        if (mExtra == null)
        {
            mExtra = new Extra();
        }
        mExtra.mSpreadIcon = spreadicon;
        return this;
    }

    /**
     * Replaces the default ShareTypeSupports; null is passed on to the service as it is.
     */
    public ShareDialogBuilder withSupportShares(ShareTypeSupports sharetypesupports)
    {
        mShareSupports = sharetypesupports;
        return this;
    }

    /**
     * Looks the service up on each call rather than caching it, so a service started after the
     * builder was made is still found; without one, nothing opens and only a warning is logged.
     */
    public void share()
    {
        IShareService ishareservice = ServiceLocator.getServiceOrProxy(com.ss.android.common.businessinterface.share.IShareService.class);
        if (ishareservice != null)
        {
            ishareservice.share(mActivity, mShareSupports, mShareDialogType, mShareListener, mExtra);
            return;
        } else
        {
            Logger.w("ShareModule", "ShareDialogBuilder#share ShareService has not started!!!");
            return;
        }
    }
}
