// Stand-in for the GDT (Tencent) ad SDK: video playback options of template ads.
package com.qq.e.ads.cfg;

public final class VideoOption {

    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;

    private VideoOption(Builder builder) {
        this.autoPlayPolicy = builder.autoPlayPolicy;
        this.autoPlayMuted = builder.autoPlayMuted;
    }

    public static class Builder {

        /**
         * Policy and muted are kept but nothing here reads them, unlike the SDK, where they govern
         * video autoplay.
         */
        private int autoPlayPolicy;
        private boolean autoPlayMuted;

        public Builder setAutoPlayPolicy(int policy) {
            this.autoPlayPolicy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            this.autoPlayMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
