// Plain stand-in for the JPush push client: it reaches no push service. Alias calls succeed at once, and
// deliverMessage is its push side: a custom message reaches the app as the client's broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static Context appContext;

    public static void init(Context context) {
        // Only the context is kept; JPush's init also starts its push service and registers the
        // device.
        appContext = context.getApplicationContext();
    }

    /** Answers through the callback on the main thread with code 0 (success). */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    /** Delivers a custom message, with its extras as a JSON string, to the app that called init. */
    public static void deliverMessage(String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        appContext.sendBroadcast(intent);
    }
}
