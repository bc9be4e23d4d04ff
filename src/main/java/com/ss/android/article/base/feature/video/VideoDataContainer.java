package com.ss.android.article.base.feature.video;

import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.LiveVideoRef;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.video.VideoAdRef;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a play-url request resolved for one video: the clarities and their urls, and, when the
 * video has them, its live streams and patch ads.
 */
public class VideoDataContainer {
    public NetworkTrafficInfo videoRef;
    public LiveVideoRef liveVideoRef;
    public List<VideoAdRef> videoAdRefList;

    /**
     * Parses a play-url response; the video may sit under "data" or at the top level, as in the
     * preload cache.
     *
     * @throws JSONException when the response names no clarity to play
     */
    public void extractFields(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        NetworkTrafficInfo info = new NetworkTrafficInfo();
        info.extractFields(data != null ? data : json);
        if (info.getClarity() == null) {
            throw new JSONException("no video_list in play url response");
        }
        videoRef = info;
    }

    /**
     * The first backup url of the selected clarity (or of the default one when none was
     * selected), ready to hand to the player; null when there is none.
     */
    public String getBackupPlayUrl() {
        if (videoRef == null) {
            return null;
        }
        Clarity clarity = videoRef.getClarity();
        if (clarity == null || clarity.backupUrl1 == null || clarity.backupUrl1.length() == 0) {
            return null;
        }
        return MediaHelper.getVideoSource(clarity.backupUrl1);
    }
}
