package pl.droidsonroids.gif;

public final class R {

    public static final class attr {
        public static final int gifSource = 2130837713;

        public static final int isOpaque = 2130837727;

        public static final int freezesAnimation = 2130837711;
    }


    public static final class styleable {
        public static final int[] GifTextureView = {
                attr.gifSource,
                attr.isOpaque
        };

        public static final int[] GifView = {
                attr.freezesAnimation
        };

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
    }
}
