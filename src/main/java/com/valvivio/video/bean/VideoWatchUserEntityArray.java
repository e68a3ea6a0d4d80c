/*
 * Adds a list of UserEntity viewers to BaseEntityArray's fields; it is null until filled.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 视频观看用户列表
 */
public class VideoWatchUserEntityArray extends BaseEntityArray {

    private List<UserEntity> users;

    public List<UserEntity> getUsers() {
        return users;
    }
}
