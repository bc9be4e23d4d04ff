// Stand-in for the maker's addition to Fresco: the disk-cache step that keeps a partly downloaded
// image so the network fetch can resume after it.
package com.facebook.imagepipeline.producers;

import com.facebook.imagepipeline.image.EncodedImage;

public class TTDiskCacheProducer {

    /**
     * Passes results on to the next consumer and carries the partial image found in the cache.
     */
    public static class DiskCacheConsumer extends DelegatingConsumer<EncodedImage, EncodedImage> {
        private final EncodedImage mTempEncodedImage;

        public DiskCacheConsumer(Consumer<EncodedImage> consumer, EncodedImage tempEncodedImage) {
            super(consumer);
            mTempEncodedImage = tempEncodedImage;
        }

        public EncodedImage getTempEncodedImage() {
            return mTempEncodedImage;
        }

        @Override
        protected void onNewResultImpl(EncodedImage newResult, boolean isLast) {
            getConsumer().onNewResult(newResult, isLast);
        }
    }
}
