/*
 * The example's domain object, a serializable bean whose getters the configs read by property
 * name. Its id serves as the object id, groupId as the policy id, and name for the byName subkey.
 */
package com.netease.framework.example;

import java.io.Serializable;

/**
 * The example's domain object: groupId is its policy id.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;

    private long groupId;

    private String name;

    public User() {
    }

    public User(long _id, long _groupId, String _name) {
        id = _id;
        groupId = _groupId;
        name = _name;
    }

    public long getId() {
        return id;
    }

    public void setId(long _id) {
        id = _id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long _groupId) {
        groupId = _groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    /**
     * Tests compare lists by this id:name@groupId text; user 3 in group 1 named u3 prints as
     * 3:u3@1.
     */
    public String toString() {
        return id + ":" + name + "@" + groupId;
    }
}
