package com.torranor.banktl.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.xutils.x;

/**
 * Base of the screens laid out with xUtils annotations: injects the @ContentView layout, the
 * @ViewInject fields and the @Event handlers before the subclass's onCreate goes on.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass's injected views and handlers are bound once
        // this returns.
        x.view().inject(this);
    }
}
