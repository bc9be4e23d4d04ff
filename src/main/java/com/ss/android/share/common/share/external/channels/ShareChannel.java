/*
 * Base share channel. share runs prepareContent, which fills a default title and image and
 * rebuilds the target URL with the pairs from getExtraParams. It then sends title, text, image and
 * URL through a ShareBuilder tagged with shareAction. Each subclass assigns shareAction in its
 * constructor after super, and may override getExtraParams, prepareContent or share.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;

import java.util.Iterator;
import java.util.Map;

public abstract class ShareChannel implements ShareHandler {
    
    /**
     * Not assigned here; every subclass constructor sets it after calling super.
     */
    protected ShareAction shareAction;
    protected Context context;
    
    public ShareChannel(Context context){
        this.context = context;
    }
    
    protected String buildUrl(ShareContent content, Map<String, String> extraParams) {
        String url = content.mTargetUrl;
        // A null or empty target URL gives an empty string, so no parameters are attached and the
        // shared URL stays empty.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        UrlBuilder urlBuilder = new UrlBuilder(url);
        urlBuilder = addParams(urlBuilder, extraParams);
        return urlBuilder.build();
    }

    protected final UrlBuilder addParams(UrlBuilder urlBuilder, Map<String, String> extraParams) {
        // A null or empty map returns the builder unchanged.
        if (extraParams == null || extraParams.size() == 0) {
            return urlBuilder;
        }
        // Adds every entry through UrlBuilder.addParam in the map's iteration order.
        Iterator<Map.Entry<String,String>> iterator = extraParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,String> entry = iterator.next();
            urlBuilder.addParam(entry.getKey(),entry.getValue());
        }
        return urlBuilder;
    }
    
    /**
     * Changes and returns the same object, so the caller's ShareContent keeps the defaults and the
     * rebuilt URL.
     */
    protected ShareContent prepareContent(ShareContent content){
        if(TextUtils.isEmpty(content.mTitle)){
            content.mTitle = "悟空问答";
        }
        if(TextUtils.isEmpty(content.mImageUrl)){
            content.mImageUrl = "http://cdn.example/origin/1a6d000aa0c54735f8ce";
        }
        // Runs after the defaults and calls getExtraParams each time, so a subclass only has to
        // override that method to tag the URL.
        content.mTargetUrl = buildUrl(content, getExtraParams());
        return content;
    }
    
    protected Map<String, String> getExtraParams(){
        // Null means no extra parameters; addParams treats it like an empty map.
        return null;
    }

    @Override
    public boolean share(ShareContent content) {
        content = prepareContent(content);
        // Passes false as the second ShareBuilder argument, where WxShare passes its
        // extended-object setting instead.
        return new ShareBuilder(context, false)
                .withAction(shareAction)
                .withTitle(content.mTitle)
                .withText(content.mText)
                .withImage(new ShareImageBean(content.mImageUrl, false))
                .withTargetUrl(content.mTargetUrl)
                .send();
    }

}
