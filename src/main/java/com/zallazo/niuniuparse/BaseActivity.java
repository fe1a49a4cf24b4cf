/*
 * Gives every activity that extends it one static OkHttpClient, built when the class loads and
 * returned to all callers.
 */
package com.zallazo.niuniuparse;

import androidx.fragment.app.FragmentActivity;

import okhttp3.OkHttpClient;

public class BaseActivity extends FragmentActivity {

    // One client for every parse call, so they share its connection pool.
    private static final OkHttpClient httpsClient = new OkHttpClient();

    public static OkHttpClient getHttpsClient() {
        return httpsClient;
    }
}
