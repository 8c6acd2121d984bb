/*
 * Holds the server's latest version as filled by ServerApi.fetchVersionInfo.
 */
package com.quamelia.zjy.bean;

/**
 * 服务器上的最新版本信息
 */
public class VersionInfo {
    public int versionCode;
    public String description;
    public String downloadUrl;
    public boolean needDownload;
}
