/*
 * One page of users, which adds the user list to BaseEntityArray's paging fields.
 */
package com.valvivio.video.bean;

import java.util.List;

public class UserArray extends BaseEntityArray {

    private List<UserEntity> users;

    public List<UserEntity> getUsers() {
        return users;
    }
}
