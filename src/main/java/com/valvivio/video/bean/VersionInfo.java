/*
 * Holds version check data as text: name, download URL, change notes and type. version_type is a
 * String, so a check for the optional case has to compare it against the text "0".
 */
package com.valvivio.video.bean;

/**
 * 版本信息: version_type 0 means the update is optional.
 */
public class VersionInfo {

    private String version_name;
    private String version_url;
    private String version_content;
    private String version_type;

    public String getVersion_name() {
        return version_name;
    }

    public String getVersion_url() {
        return version_url;
    }

    public String getVersion_content() {
        return version_content;
    }

    public String getVersion_type() {
        return version_type;
    }
}
