/*
 * Sets up emoji support: mode 1 keeps the given context, and any other mode keeps its application
 * context. initializeAsync runs an InitRunnable, which receives the callback and the executor, on
 * a dedicated worker thread. createDefaults builds a ResultCache of size 10 and returns it.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiInitializer implements Initializer, Provider {

    public final Context context;

    public EmojiInitializer(Context context, int mode) {
        switch (mode) {
            case 1:
                this.context = context;
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    @Override
    public void initializeAsync(InitCallback callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        LinkedBlockingDeque workQueue = new LinkedBlockingDeque();
        // Core size 0 and at most 1 thread with an unbounded deque means tasks queue up and run
        // one at a time on a single thread, which is let go after 15 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L,
                TimeUnit.SECONDS, workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        InitRunnable runnable = new InitRunnable(9, this, callback, executor);
        executor.execute(runnable);
    }

    @Override
    public Object createDefaults() {
        int initialSize = ResourceIds.baseValue;
        Registry emojiCache = new Registry();
        LruBuffer lruBuffer = new LruBuffer(10);
        Context app = this.context.getApplicationContext();
        ResultCache cache = new ResultCache(10);
        HashMap firstMap = new HashMap();
        HashMap secondMap = new HashMap();
        firstMap.clear();
        secondMap.clear();
        return cache;
    }
}
