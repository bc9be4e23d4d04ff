/*
 * Holds a snapshot of the user's mobile data quota, which Gson fills from JSON in init and writes
 * back out in toJson. The remaining quota is split into whole megabytes in flow plus a
 * sub-megabyte remainder in kilobytes; updateFlow resets both parts and decreaseFlow subtracts
 * usage from their combined total. Cache and server times arrive in seconds and are handed out in
 * milliseconds. update copies only the support, order and source fields from another bean, so
 * quota, times and messages stay as they were.
 */
package com.ss.android.flow;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.article.dex.impl.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 流量数据包装类，用以存储、构造流量的数据
 */
public class MobileFlowBean implements Serializable{
    @SerializedName("is_support") private boolean isSupport; // 是否在运行环境支持流量监控;
    @SerializedName("is_order_flow") private boolean isOrderFlow; // 是否订单流量
    @SerializedName("source") private String source; // 当前来源（carrier：运营商查询）
    @SerializedName("flow") private long flow; // 剩余流量，单位M
    @SerializedName("flow_remainder_kb") private long flowRemainderInKB; // 剩余流量中不足1M的部分，单位K
    @SerializedName("order_flow_button") private String mOrderFlowButtonTips;
    @SerializedName("flow_reminder_msg") private String mFlowReminderMsg;

    @SerializedName("cache_time") private long cacheTime; // 数据缓存过期时间，单位s
    @SerializedName("current_time") private long currentTime; // 服务器当前时间戳，单位s

    private volatile boolean initFlag; // 是否已经初始化

    protected void setOrderFlow(boolean orderFlow) {
        isOrderFlow = orderFlow;
    }

    /**
     * Replacing the whole-megabyte value also zeroes the kilobyte remainder, so the two parts
     * never mix old and new quota.
     */
    protected void updateFlow(long flow) {
        this.flow = flow;
        flowRemainderInKB = 0;
    }

    /**
     * Merges both parts into kilobytes, subtracts the cost and splits the result again; e.g. flow
     * 2, remainder 100, cost 1500 gives 2148 - 1500 = 648 KB, so flow 0 and remainder 648. A cost
     * above the total clamps both parts to 0 instead of going negative.
     */
    protected void decreaseFlow(long costFlowInKB) {
        if (costFlowInKB <= flow * 1024 + flowRemainderInKB) {// flow是M为单位
            long leftFlowInKB = flow * 1024 + flowRemainderInKB - costFlowInKB;
            flow = leftFlowInKB / 1024;
            flowRemainderInKB = leftFlowInKB % 1024;
        } else {
            flow = 0;
            flowRemainderInKB = 0;
        }
    }

    public boolean isInit() {
        return initFlag;
    }

    public boolean isOrderFlow() {
        return isOrderFlow;
    }

    protected String getSource() {
        return source;
    }

    public long getFlow() {
        return flow;
    }

    protected boolean isCarrierData() {
        // The constant is compared on the left so a null source gives false rather than throwing.
        return "carrier".equals(source);
    }

    /**
     * 过期时间，单位ms
     */
    protected long getUpdateTime() {
        // Converts seconds to milliseconds, e.g. a cacheTime of 300 returns 300000.
        return cacheTime * 1000;
    }

    protected void setUpdateTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    protected void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * 获取当前时间，单位ms
     */
    protected long getCurrentTime() {
        return currentTime * 1000;
    }

    public boolean isSupport() {
        return this.isSupport;
    }

    protected void setSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    @Nullable
    protected static MobileFlowBean init(String json) {
        // A null or empty string, or a parse that yields null, returns null; only a successfully
        // parsed bean is marked initialized.
        if (!TextUtils.isEmpty(json)) {
            MobileFlowBean bean = JsonParser.getInstance().fromJson(json,MobileFlowBean.class);
            if (bean != null) {
                bean.setInitFlag(true);
                return bean;
            }
        }
        return null;
    }

    protected String toJson() {
        return JsonParser.getInstance().toJson(this);
    }

    /**
     * A null argument is ignored; the quota figures, cache time, server time and message strings
     * of this bean are not replaced.
     */
    protected void update(MobileFlowBean bean) {
        if (bean != null) {
            this.isSupport = bean.isSupport; // 是否支持
            this.isOrderFlow = bean.isOrderFlow; // 是否订单流量
            this.source = bean.source;
        }
    }

    protected void setInitFlag(boolean initFlag) {
        this.initFlag = initFlag;
    }

    protected String getOrderFlowButtonTips() {
        return mOrderFlowButtonTips;
    }

    protected String getFlowReminderMsg() {
        return mFlowReminderMsg;
    }
}
