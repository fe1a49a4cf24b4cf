/*
 * Sets up the main screen on creation: starts the bootstrap when no config is ready, registers a
 * download callback, and on Android 12 or later sets a splash-screen exit listener.
 */
package com.zallazo.niuniuparse;

import P3.SplashExitListener;

import V3.AppState;
import V3.BaseActivity;

import W3.ActivityParams;

import android.os.Build;

import f4.Downloader;

import w3.Bootstrap;

import B1.CallbackListener;

public class MainActivity extends BaseActivity {

    public static final int N = 0;

    @Override
    public final void onCreate(ActivityParams params) {
        // 是否已经加载过 config 文件
        AppState state = appState;
        // A null app state is treated like an unready config, so the bootstrap also runs on first
        // launch.
        if (state == null || !state.config.ready)
            Bootstrap.start(params);

        // 为 "video/downloader" 注册回调
        new Downloader(params.host.context, "video/downloader").setCallback(new CallbackListener(this, 10));

        // 初始化启动屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The platform splash-screen API exists only from API 31, hence the version guard.
            getSplashScreen().setOnExitAnimationListener(new SplashExitListener());
        }
    }

}
