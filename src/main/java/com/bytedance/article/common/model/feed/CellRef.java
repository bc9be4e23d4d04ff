package com.bytedance.article.common.model.feed;

import com.bytedance.article.common.impression.ImpressionCell;
import com.bytedance.article.common.model.detail.Article;

/**
 * A feed cell holding an article, as handed to the video player. key is
 * "<group id>-<category>", category the feed it shows in, cellType the kind of cell.
 * Subclasses give the impression type, id and extras.
 */
public abstract class CellRef implements ImpressionCell {
    public final int cellType;
    public Article article;
    public String category;
    public String key;
    public String logExtra;
    public boolean cellFlag;

    public CellRef(int cellType) {
        this.cellType = cellType;
    }

    /**
     * The ad id of an ad cell; cells without an ad give 0.
     */
    public long getAdId() {
        return 0;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0;
    }
}
