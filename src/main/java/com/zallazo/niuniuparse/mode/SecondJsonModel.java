/*
 * Holds the second service's answer; having no setters, its private fields are filled by name, so
 * code and videourl must match the keys exactly.
 */
package com.zallazo.niuniuparse.mode;

/**
 * Answer of the second service: {"code":"101","data":{"videourl":...}}.
 */
public class SecondJsonModel {

    private String code;
    private VideoInfo data;

    public String getCode() {
        return code;
    }

    public VideoInfo getData() {
        return data;
    }

    public static class VideoInfo {
        private String videourl;

        public String getVideourl() {
            return videourl;
        }
    }
}
