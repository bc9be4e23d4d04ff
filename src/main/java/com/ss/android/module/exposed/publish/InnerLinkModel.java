/*
 * Serializable link card with a title, a schema, a cover, an image list, a video flag and a layout
 * style. It always reports itself to origin views as the second view type.
 */
package com.ss.android.module.exposed.publish;

import com.ss.android.image.Image;
import com.ss.android.module.exposed.publish.origincontent.OriginViewType;

import java.io.Serializable;
import java.util.List;

public class InnerLinkModel implements OriginViewType, Serializable {

    public String title;
    public String schema;
    public Image cover_image;
    public List<Image> image_list;
    public boolean has_video;
    public int style;
    public long group_id;

    /**
     * Transient, so it is left out of Java serialization and comes back as 0.
     */
    public transient int image_count;

    @Override
    public int originViewType() {
        return OriginViewType.VIEW_TYPE_SECOND;
    }

    /**
     * Allowed values of style; an unset style is 0, the small-image layout.
     */
    public static final int STYLE_BIG_IMAGE_ALIGN_LEFT = 1;
    public static final int STYLE_SMALL_IMAGE_ALIGN_LEFT = 0;
    public static final int STYLE_IMAGE_ALIGN_TOP = 2;
}
