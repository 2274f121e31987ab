package com.alvaza.platform.sdk.inner;

/**
 * SDK当前版本号
 */

public class CandyVersion {

    /**
     * 版本号 <br>
     * 格式：yyyyMMdd
     */
    public static final String VERSION = "20211129";
}
