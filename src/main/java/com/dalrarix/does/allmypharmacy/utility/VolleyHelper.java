package com.dalrarix.does.allmypharmacy.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue. When the system property "backend.url" is set (for example
 * http://127.0.0.1:8089), the scheme and host of each request URL are replaced by it.
 */
public class VolleyHelper {

    private static VolleyHelper instance;
    private final RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String base = System.getProperty("backend.url");
                if (base == null || base.isEmpty()) {
                    return originalUrl;
                }
                int hostStart = originalUrl.indexOf("://") + 3;
                int pathStart = originalUrl.indexOf('/', hostStart);
                return base + (pathStart < 0 ? "" : originalUrl.substring(pathStart));
            }
        }));
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** Drops the requests tagged with tag that have not answered yet: their listeners are not called. */
    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
