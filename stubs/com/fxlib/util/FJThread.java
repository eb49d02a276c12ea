// Replacement for the maker's utility library (not served): one shared cached thread pool.
package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FJThread {
    private static final ExecutorService sCachedPool = Executors.newCachedThreadPool();

    public static ExecutorService getCachedPool() {
        return sCachedPool;
    }
}
