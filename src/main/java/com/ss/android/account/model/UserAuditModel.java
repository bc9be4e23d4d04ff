package com.ss.android.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile as shown now and the edits still under review, read with Gson from
 * "/2/user/audit_info/" and the profile update reply. On a failed update description holds the
 * server's message.
 */
public class UserAuditModel {
    @SerializedName("current_info")
    private UserModel currentModel;

    @SerializedName("pgc_audit_info")
    private AuditModel pgcAuditModel;

    @SerializedName("verified_audit_info")
    private AuditModel verifiedAuditModel;

    @SerializedName("description")
    private String description;

    public UserModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(UserModel currentModel) {
        this.currentModel = currentModel;
    }

    public AuditModel getPgcAuditModel() {
        return pgcAuditModel;
    }

    public void setPgcAuditModel(AuditModel pgcAuditModel) {
        this.pgcAuditModel = pgcAuditModel;
    }

    public AuditModel getVerifiedAuditModel() {
        return verifiedAuditModel;
    }

    public void setVerifiedAuditModel(AuditModel verifiedAuditModel) {
        this.verifiedAuditModel = verifiedAuditModel;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Profile values waiting for review, whether the review is running and when it expires.
     */
    public static class AuditModel {
        @SerializedName("audit_info")
        private UserModel auditModel;

        @SerializedName("is_auditing")
        private boolean auditing;

        @SerializedName("audit_expire_time")
        private long auditExpireTime;

        public UserModel getAuditModel() {
            return auditModel;
        }

        public void setAuditModel(UserModel auditModel) {
            this.auditModel = auditModel;
        }

        public boolean isAuditing() {
            return auditing;
        }

        public void setAuditing(boolean auditing) {
            this.auditing = auditing;
        }

        public long getAuditExpireTime() {
            return auditExpireTime;
        }

        public void setAuditExpireTime(long auditExpireTime) {
            this.auditExpireTime = auditExpireTime;
        }
    }
}
