// Stand-in for androidx.emoji:emoji (androidx.emoji.text): the platform font draws emoji here, so processing
// hands the text back as it is; only the members this app calls.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

public class EmojiCompat {
    public static final int LOAD_STATE_SUCCEEDED = 1;
    private static volatile EmojiCompat instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        synchronized (EmojiCompat.class) {
            if (instance == null) {
                instance = new EmojiCompat();
            }
            return instance;
        }
    }

    public static EmojiCompat get() {
        EmojiCompat current = instance;
        if (current == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return current;
    }

    // The platform font is there from the start: loading has nothing to wait for.
    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public void registerInitCallback(InitCallback callback) {
        mainHandler.post(callback::onInitialized);
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }
    }

    public abstract static class Config {
    }
}
