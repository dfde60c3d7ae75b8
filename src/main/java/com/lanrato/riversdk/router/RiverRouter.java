/*
 * Resolves a route path to a handler instance by scanning a fixed list of handler classes for a
 * matching @RiverRoute annotation. The first request for a path creates the handler through its
 * no-argument constructor and caches it, so later calls return the same object. getHandler is
 * synchronized, so two concurrent first calls cannot create two handlers for one path.
 */
package com.lanrato.riversdk.router;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler;
import com.lanrato.riversdk.functions.twitter.handler.TwitterAuthHandlder;
import com.lanrato.riversdk.functions.twitter.handler.TwitterSocialHandler;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the handler for a @RiverRoute path, one instance per path.
 */
public class RiverRouter {
    public static final String TAG = "RiverRouter";

    private static final Class<?>[] HANDLERS = {FacebookAuthHandler.class, FacebookSocialHandler.class,
            GooglePlayAuthHandler.class, TwitterAuthHandlder.class, TwitterSocialHandler.class};

    private static volatile RiverRouter instance;

    private final Map<String, Object> handlers = new HashMap<>();

    public static RiverRouter getInstance() {
        if (instance == null) {
            synchronized (RiverRouter.class) {
                if (instance == null) {
                    instance = new RiverRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no handler class has this path.
     */
    public synchronized Object getHandler(String path) {
        // A path with no matching class is never cached, so each later request for it scans the
        // whole list again.
        Object handler = handlers.get(path);
        if (handler == null) {
            for (Class<?> clazz : HANDLERS) {
                if (clazz.getAnnotation(RiverRoute.class).path().equals(path)) {
                    try {
                        handler = clazz.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        // A failing constructor surfaces as an unchecked exception, and nothing is
                        // cached for that path.
                        throw new IllegalStateException("cannot create " + clazz.getName(), e);
                    }
                    handlers.put(path, handler);
                    break;
                }
            }
        }
        LogHelper.d(TAG, "getHandler " + path + " = " + handler);
        return handler;
    }
}
