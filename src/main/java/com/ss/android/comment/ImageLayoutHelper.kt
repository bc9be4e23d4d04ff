/*
 * Fills a PriorityLinearLayout with small badge images scaled to a fixed height, and later strips
 * them back off. AsyncImageView instances are shared through a CardViewPool under the TYPE_ITEM
 * key. bindImages appends views after the children already present, giving each one a shrink and
 * hide priority equal to its child index. recycleImages removes every child from a start index,
 * resets each image view and returns it to the pool. A reused layout needs recycleImages before
 * bindImages, otherwise old badges stay and the new ones are appended after them.
 */
package com.ss.android.comment

import android.content.Context
import android.view.View
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.UIUtils
import com.facebook.drawee.drawable.ScalingUtils
import com.ss.android.article.base.ui.PriorityLinearLayout
import com.ss.android.image.AsyncImageView
import com.ss.android.image.model.ImageInfo
import com.ss.android.newmedia.transfer.AppDownloadUtils

object ImageLayoutHelper {
    private const val TYPE_IMAGE = 0
    private const val TYPE_ITEM = 1
    private const val TYPE_OTHER = 2
    fun getTypeImage(): Int {
        return TYPE_IMAGE
    }

    fun getTypeOther(): Int {
        return TYPE_OTHER
    }

    /**
     * 绑定图片
     * @param context
     * @param images
     * @param viewGroup PriorityLinearLayout
     * @param pool 图片缓存池
     * @param leftMargin 图片与图片的leftMargin
     */
    fun bindImages(
        context: Context?,
        images: List<ImageInfo>?,
        viewGroup: PriorityLinearLayout?,
        pool: CardViewPool<View>?,
        leftMargin: Int
    ) {
        if (context == null || images == null || images.isEmpty() || viewGroup == null) {
            return
        }
        // Numbering starts at the existing child count, so badge priorities continue after
        // whatever children the layout already holds.
        var imageIndex: Int = viewGroup.getChildCount()
        // The target height is 13dp converted to pixels; no image is drawn taller than that, but
        // smaller images keep their own height.
        val height =
            UIUtils.dip2Px(context, 13f).toInt()
        var width: Int
        var imageView: AsyncImageView?
        var img: ImageInfo
        var params: PriorityLinearLayout.LayoutParams
        for (i in images.indices) {
            img = images[i]
            // Images without positive dimensions are skipped and do not use up a priority index.
            if (img.mWidth > 0 && img.mHeight > 0) {
                img.mNeedAlpha = true
                val imageHeight: Int = Math.min(height, img.mHeight)
                // Width keeps the aspect ratio: with a 39px cap and a 120x60 image, the height is
                // 39 and the width is 39*120/60 = 78, with integer division truncating.
                width =
                    imageHeight * img.mWidth / img.mHeight
                params = PriorityLinearLayout.LayoutParams(width, imageHeight)
                params.shrinkPriority = imageIndex
                params.hidePriority = imageIndex
                params.leftMargin = leftMargin
                // A pooled object is used only if it is an AsyncImageView; otherwise a new view is
                // created.
                imageView = if (pool != null) {
                    val obj: Any? = pool.acquire(TYPE_ITEM)
                    if (obj is AsyncImageView) {
                        obj
                    } else null
                } else null
                if (imageView == null) {
                    imageView = AsyncImageView(context)
                }
                imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                // An empty open URL clears any listener, so that image does not respond to taps.
                if (!StringUtils.isEmpty(img.mOpenUrl)) {
                    imageView.setOnClickListener(ImageClickListener(context, img))
                } else {
                    imageView.setOnClickListener(null)
                }
                viewGroup.addView(imageView, params)
                imageView.setImage(ImageInfo.createImage(img))
                imageIndex++
            }
        }
        // Priorities are refreshed once, after all the views have been added.
        viewGroup.refreshPriority()
    }

    /**
     * 回收
     * @param viewGroup PriorityLinearLayout
     * @param begin viewGroup的index
     * @param pool 图片缓存池
     */
    fun recycleImages(viewGroup: PriorityLinearLayout?, begin: Int, pool: CardViewPool<View>?) {
        // Nothing happens when the layout is null or has no children at or past begin.
        if (viewGroup == null || viewGroup.childCount <= begin) {
            return
        }
        val size: Int = viewGroup.childCount
        // Children are collected before removeViews because their indices are no longer valid
        // after removal.
        val removeList: ArrayList<View?> = java.util.ArrayList<View?>()
        for (i in begin until size) {
            val child: View = viewGroup.getChildAt(i)
            removeList.add(child)
        }
        viewGroup.removeViews(begin, size - begin)
        var view: View?
        var asyncImageView: AsyncImageView
        // Only AsyncImageView children are reset and pooled; other removed views are just dropped.
        for (i in removeList.indices) {
            view = removeList[i]
            if (view is AsyncImageView) {
                asyncImageView = view
                // Resetting the hierarchy means a view taken from the pool starts without the
                // previous image.
                asyncImageView.getHierarchy().reset()
                asyncImageView.setOnClickListener(null)
                if (pool != null) {
                    pool.release(TYPE_ITEM, view)
                }
            }
        }
        viewGroup.refreshPriority()
    }

    /**
     * Opens the image's mOpenUrl through AppDownloadUtils.openAdsApp when the view is tapped.
     */
    private class ImageClickListener(
        private val context: Context,
        private val info: ImageInfo
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            AppDownloadUtils.openAdsApp(context, info.mOpenUrl)
        }

    }
}
