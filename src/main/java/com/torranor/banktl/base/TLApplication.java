package com.torranor.banktl.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import in.srain.cube.util.LocalDisplay;

import org.xutils.x;

/**
 * The app's Application: sets up xUtils, cube's LocalDisplay, the WeChat API and the push client before the first
 * screen.
 */
public class TLApplication extends Application {

    /** Used by the share dialogs for sendReq. */
    public static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any x.image() or other xUtils use in the app.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        LocalDisplay.init(this);
        // No WeChat app id is known, so the API is created without one and not registered.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        // Started last; custom messages then reach JPushReceiver.
        JPushInterface.init(this);
    }
}
