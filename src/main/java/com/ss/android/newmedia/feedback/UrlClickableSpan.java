/*
 * A text span that opens its URL with an ACTION_VIEW intent when tapped. Before opening, it
 * rewrites an sslocal scheme to snssdk followed by the app id from AppSettingsService.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.AppSettingsService;

public class UrlClickableSpan extends ClickableSpan {

    private String url;

    public UrlClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // An empty or null url makes the tap do nothing.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Context context = view.getContext();
        if (context == null || uri == null) {
            return;
        }

        if ("sslocal".equals(uri.getScheme())) {
            AppSettingsService service = ServiceManager.getService(AppSettingsService.class);
            if (service != null) {
                String schema = "snssdk" + service.getAppId();
                url = url.replaceFirst("sslocal", schema);
            }
            uri = Uri.parse(url);
        }

        // Any failure to start the activity, such as no app handling the URI, is swallowed and the
        // tap does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
