package com.bytedance.article.common.ui.richtext.textwatcher;

import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;

/**
 * Owns the links of the text being edited; the exempted link is the one just inserted, which the
 * next text change must not move.
 */
public interface IRichContentHolder {
    RichContent getRichContent();

    Link getExemptedLink();

    void setExemptedLink(Link link);
}
