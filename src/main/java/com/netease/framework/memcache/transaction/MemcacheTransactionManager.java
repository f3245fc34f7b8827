/*
 * Contract for a transaction: queue operations, send them on commit, drop them on rollback, and
 * read or change a local object view by key.
 */
package com.netease.framework.memcache.transaction;

public interface MemcacheTransactionManager {
    boolean isStarted();

    void setStarted(boolean _isStarted);

    void commit();

    void rollback();

    void addOperation(MemcacheOperation _operation);

    void clear();

    Object getCachedObject(String _key);

    void putCachedObject(String _key, Object _object);

    void removeCachedObject(String _key);
}
