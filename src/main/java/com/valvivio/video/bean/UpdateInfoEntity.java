/*
 * Holds a single field, the update URL, with a getter only.
 */
package com.valvivio.video.bean;

public class UpdateInfoEntity {

    private String update_url;

    public String getUpdate_url() {
        return update_url;
    }
}
