/*
 * Handles the Alipay share SDK callback for this app. onCreate builds the API client and passes
 * the launching intent to it with this activity as the handler. When a response arrives, onResp
 * first lets the base class report the result, then shows a toast chosen from the response code
 * and closes the activity.
 */
package com.ss.android.article.news.apshare;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPApi;
import com.ss.android.share.common.share.R;

/** 分享 需要初始化一个activity 用来处理APAPi的回调 */
public class ShareEntryActivity extends ShareResultBaseActivity {

    private IAPApi apiClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = APAPIFactory.createZFBApi(getApplicationContext(), "YOUR_ALIPAY_APP_ID", false);
        Intent intent = getIntent();

        // This activity is passed as the event handler, so the SDK delivers the request or
        // response to onReq or onResp below.
        apiClient.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);

        int result = 0;

        // Unlisted codes fall to the default; for example, -2 shows the cancel text and -1 shows
        // the unknown text.
        switch (resp.errCode) {
            case 0:
                result = R.string.errcode_success;
                break;
            case -2:
                result = R.string.errcode_cancel;
                break;
            case -4:
                result = R.string.errcode_deny;
                break;
            case -3:
                result = R.string.errcode_send_fail;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // The activity finishes after every response, so each instance serves a single callback.
        finish();
    }

}
