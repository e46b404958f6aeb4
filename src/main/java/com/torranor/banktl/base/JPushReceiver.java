package com.torranor.banktl.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Forwards the push client's custom messages as the "com.torranor.banktl.red" broadcast that TLMainActivity and
 * CircleActivity listen for; its JPushInterface.EXTRA_EXTRA JSON names the red dots to refresh.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages are forwarded; every other push action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent red = new Intent("com.torranor.banktl.red");
            // Copies all extras, so EXTRA_EXTRA reaches the listeners unchanged.
            red.putExtras(intent.getExtras());
            context.sendBroadcast(red);
        }
    }
}
