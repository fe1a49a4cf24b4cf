/*
 * Holds the first service's answer; having no setters, its private fields are filled by name, so
 * they must match the answer's keys exactly.
 */
package com.zallazo.niuniuparse.mode;

/**
 * Answer of the first service: {"code":"1","data":{"video":...}}.
 */
public class FirstJsonModel {

    private String code;
    private VideoInfo data;

    public String getCode() {
        return code;
    }

    public VideoInfo getData() {
        return data;
    }

    public static class VideoInfo {
        private String video;

        public String getVideo() {
            return video;
        }
    }
}
