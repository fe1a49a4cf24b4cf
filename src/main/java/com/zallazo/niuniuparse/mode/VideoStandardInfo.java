/*
 * Immutable: the URL is set once in the constructor and only read afterwards.
 */
package com.zallazo.niuniuparse.mode;

/**
 * The playable link that a parse service found, whichever service it was.
 */
public class VideoStandardInfo {

    private final String videoUrl;

    public VideoStandardInfo(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
