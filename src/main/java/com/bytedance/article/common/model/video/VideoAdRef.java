package com.bytedance.article.common.model.video;

import java.util.List;

/**
 * A patch ad played before (patchType 1) or after (patchType 2) a video.
 */
public class VideoAdRef {
    public long adId;
    public String logExtra;
    public String name;
    public String openUrl;
    public int patchType;
    public int skipSeconds;
    public int durationSeconds;
    public Clarity clarity;
    public List<String> trackInfo;
}
