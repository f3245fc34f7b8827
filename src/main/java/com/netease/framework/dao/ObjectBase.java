/*
 * Base state for persisted objects: creation and modification times held as longs and the
 * modifying IP, exposed through plain getters and setters.
 */
package com.netease.framework.dao;

public abstract class ObjectBase {
    private long createTime;

    private long modifyTime;

    /**
     * Empty until set, so a fresh object reports "" rather than null.
     */
    private String modifyIP = "";

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long cretateTime) {
        this.createTime = cretateTime;
    }

    public String getModifyIP() {
        return modifyIP;
    }

    public void setModifyIP(String modifyIP) {
        this.modifyIP = modifyIP;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
