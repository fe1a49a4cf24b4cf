/*
 * Holds the fourth service's answer, which carries status and data.url where the others carry code
 * and a video link.
 */
package com.zallazo.niuniuparse.mode;

/**
 * Answer of the fourth service: {"status":"101","data":{"url":...}}.
 */
public class FourthJsonModel {

    private String status;
    private VideolInfo data;

    public String getStatus() {
        return status;
    }

    public VideolInfo getData() {
        return data;
    }

    public static class VideolInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
