/*
 * Event object wrapping a list of User, stored by reference through its setter.
 */
package com.minenix.eventbus;

import com.minenix.model.User;

import java.util.List;

/**
 *  说明：推荐用户列表已加载
 */
public class SendUserListEvent {
    private List<User> users;

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
