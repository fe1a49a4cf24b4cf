/*
 * Holds the third service's answer; its nested type adds nothing to SecondJsonModel.VideoInfo, so
 * both read videourl alike.
 */
package com.zallazo.niuniuparse.mode;

/**
 * Answer of the third service, shaped as the second's: {"code":"101","data":{"videourl":...}}.
 */
public class ThirdJsonModel {

    private String code;
    private VideolInfo data;

    public String getCode() {
        return code;
    }

    public VideolInfo getData() {
        return data;
    }

    public static class VideolInfo extends SecondJsonModel.VideoInfo {
    }
}
