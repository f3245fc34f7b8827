/*
 * Keeps transaction state per thread in three ThreadLocals, each created on first access: a
 * key-to-object map, a started flag and a queue of pending operations. addOperation queues an
 * operation and applies it to the thread's map at once, so getCachedObject sees uncommitted
 * changes. commit runs the queue against memcached in insertion order and empties it. rollback
 * empties both the queue and the map without contacting memcached. putCachedObject and
 * getCachedObject pass values through getClone.
 */
package com.netease.framework.memcache.transaction.impl;

import com.netease.framework.memcache.transaction.MemcacheOperation;
import com.netease.framework.memcache.transaction.MemcacheTransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

public class MemcacheTransactionManagerImpl implements MemcacheTransactionManager {
    /**
     * Because the map is held in a ThreadLocal, other threads never see it, and its entries stay
     * with the thread until clear or rollback empties them.
     */
    private ThreadLocal<Map<String,Object>> m_cache = new ThreadLocal<Map<String,Object>>();
    
    private ThreadLocal<Boolean> m_isStarted = new ThreadLocal<Boolean>();
    
    private ThreadLocal<List<MemcacheOperation>> m_operations = new ThreadLocal<List<MemcacheOperation>>();

    public MemcacheTransactionManagerImpl() {
        super();
     }

    /**
     * 将操作加入当前线程的操作空间，并同步更新内存缓存
     */
    public void addOperation(MemcacheOperation _operation) {
        List<MemcacheOperation> operations = getOperations();
        operations.add(_operation);

        // The map changes immediately, while the memcached call waits for commit; the value goes
        // in as given, not through getClone.
        _operation.updateCache(getCache());
    }

    /**
     * 清空当前线程的内存缓存和操作空间
     * 
     * {@inheritDoc}
     */
    public void clear() {
        List<MemcacheOperation> operations = getOperations();
        operations.clear();
        
        Map<String,Object> cache = getCache();
        cache.clear();
    }

    /**
     * 提交在当前线程中执行的操作到缓存
     * 
     * {@inheritDoc}
     */
    public void commit() {
        List<MemcacheOperation> operations = getOperations();
        for (MemcacheOperation operation : operations) {
            // Operations run in the order they were added. If one throws, the loop stops and the
            // clear below is skipped, so the whole queue, including operations that already ran,
            // stays in place.
            operation.execute();
        }
        
        // Only the queue is emptied; the local map keeps its entries, and the started flag is left
        // as it was.
        operations.clear();
    }

    /**
     * 获取当前线程的内存缓存
     * 
     * @return 内存缓存
     */
    public Map<String,Object> getCache() {
        Map<String,Object> cache = m_cache.get();
        if(cache == null){
            cache = new HashMap<String,Object>();
            m_cache.set(cache);
        }
        
        return cache;
    }

    public Object getCachedObject(String _key) {
        Map<String,Object> cache = getCache();
        Object obj = cache.get(_key);
        
        // A bean comes back as a copy, so edits to the result reach the map only when it is put
        // back; a missing key and a stored null both return null.
        return getClone(obj);
    }

    /*
     * 基本类型包装类、字符串和集合直接返回，其余对象通过BeanUtils复制属性得到副本
     * 
     * @param obj
     * @return
     */
    private Object getClone(Object obj) {
        // Wrappers, numbers, strings, arrays and collections are returned as is, so changing a
        // returned list, set, map or array changes the cached entry. Other types fall through to
        // the bean copy below.
        if(obj == null) {
            return obj;
        }
        
        if(obj instanceof Long) {
            return obj;
        }
        
        if(obj instanceof Long[]) {
            return obj;
        }
        
        if(obj instanceof Boolean) {
            return obj;
        }
        
        if(obj instanceof Integer) {
            return obj;
        }
        
        if(obj instanceof Short) {
            return obj;
        }
        
        if(obj instanceof Byte) {
            return obj;
        }
        
        if(obj instanceof String) {
            return obj;
        }
        
        if(obj instanceof Float) {
            return obj;
        }
        
        if(obj instanceof Double) {
            return obj;
        }
        
        if(obj instanceof List) {
            return obj;
        }
        
        if(obj instanceof Set) {
            return obj;
        }
        
        if(obj instanceof Map) {
            return obj;
        }
        
        if(obj instanceof Long[][]) {
            return obj;
        }
        
        // These have no no-argument constructor to copy into.
        if(obj instanceof Number || obj instanceof Character || obj.getClass().isArray()) {
            return obj;
        }
        
        try {
            // A shallow copy: the class needs an accessible no-argument constructor, and nested
            // objects are shared with the original.
            Object clone = obj.getClass().newInstance();
            BeanUtils.copyProperties(clone, obj);

            obj = clone;
        }catch(Exception e) {
            // Wraps any failure, such as a missing no-argument constructor or a failed property
            // copy, in an unchecked exception that carries the object.
            throw new RuntimeException("无法clone对象" + obj, e);
        }
        
        return obj;
    }

    /**
     * 获取当前线程的操作空间
     * 
     * @return 操作空间
     */
    public List<MemcacheOperation> getOperations() {
        List<MemcacheOperation> operations = m_operations.get();
        if (operations == null) {
            operations = new ArrayList<MemcacheOperation>();
            m_operations.set(operations);
        }

        return operations;
    }

    /**
     * @return 返回 isStarted。
     */
    public boolean isStarted() {
        Boolean isStarted = m_isStarted.get();
        // A thread that never called setStarted reads false, and that false is stored so later
        // reads skip this branch.
        if(isStarted == null) {
            isStarted = false;
            m_isStarted.set(isStarted);
        }
        return isStarted;
    }

    public void putCachedObject(String _key, Object _value) {
        Map<String,Object> cache = getCache();
        // Stores a copy of a bean value, so later changes to the caller's object do not leak into
        // the map.
        cache.put(_key, getClone(_value));
    }

    public void removeCachedObject(String _key) {
        Map<String,Object> cache = getCache();
        cache.remove(_key);
    }

    /**
     * 当前线程回滚操作，并清空当前线程的内存缓存和操作空间
     * 
     * {@inheritDoc}
     */
    public void rollback() {
        // Nothing reaches memcached before commit, so discarding the queue and the map undoes the
        // pending work; the started flag is not reset.
        clear();
    }

    /**
     * @param _isStarted 启动线程缓存。
     */
    public void setStarted(boolean _isStarted) {
        m_isStarted.set(_isStarted);
    }


}
