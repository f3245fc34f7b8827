/*
 * Checks three things about how the example starts. With caching switched off, NoCacheAdvice sends
 * cache DAO calls straight to the SQL DAO and leaves memcached empty. Only the cache DAO beans
 * come out as CGLIB proxies. ContextLoader builds a DaoWebApplicationContext and stores it as the
 * root web context.
 */
package com.netease.framework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.framework.aop.DaoWebApplicationContext;
import com.netease.framework.aop.NoCacheAdvice;

import net.spy.memcached.MemcachedClient;

import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * The cache bypass, the auto proxy and the web start.
 */
public class AopAndStartTest extends ExampleTestBase {
    @Test
    public void bypassReachesTheSqlDao() {
        NoCacheAdvice advice = bean("noCacheAdvice", NoCacheAdvice.class);
        UserCacheDao dao = bean("userCacheDao", UserCacheDao.class);
        insertBehind(1, 1, "ann");
        // The switch is shared by every bean this advice wraps, and the context is shared by all
        // test classes. The finally block must switch caching back on, or later tests would bypass
        // the cache.
        advice.setCache(false);
        try {
            assertEquals("ann", dao.getById(1).getName());
            assertEquals(1, dao.getByName("ann").getId());
            jdbc.update("update users set name = 'bob'");
            // A rename made behind the DAO shows at once, so the read went to H2 and not to a
            // cached copy.
            assertEquals("bob", dao.getById(1).getName());
            assertEquals(1, dao.countByName("bob"));
            try {
                // Id 1 already exists in H2, so the insert must fail.
                dao.add(new User(1, 1, "ann"));
                fail();
            } catch (DuplicateKeyException e) {
                // the SQL DAO's own exception, not a reflection wrapper
            }
        } finally {
            advice.setCache(true);
        }
        // None of the reads made during the bypass stored anything under the id key or the name
        // key.
        assertNull(bean("memcachedClient", MemcachedClient.class).get("User_id_1"));
        assertNull(bean("memcachedClient", MemcachedClient.class).get("User_name_ann"));
    }

    @Test
    public void onlyDaoCacheClassesAreProxied() {
        // Cache DAO beans, including the test subclass behind eventsDao, are proxied by class.
        assertTrue(AopUtils.isCglibProxy(context.getBean("userCacheDao")));
        assertTrue(AopUtils.isCglibProxy(context.getBean("userPolicyCacheDao")));
        assertTrue(AopUtils.isCglibProxy(context.getBean("eventsDao")));
        // The SQL DAO, the memory DAO and the advice itself are left as plain beans.
        assertFalse(AopUtils.isAopProxy(context.getBean("userSqlDao")));
        assertFalse(AopUtils.isAopProxy(context.getBean("userMemDao")));
        assertFalse(AopUtils.isAopProxy(context.getBean("noCacheAdvice")));
    }

    @Test
    public void webStart() {
        assertTrue(context instanceof DaoWebApplicationContext);
        assertSame(context, context.getServletContext()
                .getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE));
        // The factory's allowRawInjectionDespiteWrapping flag is read as a private field through
        // ReflectionTestUtils.
        assertEquals(true, ReflectionTestUtils.getField(((DaoWebApplicationContext) context).getBeanFactory(),
                "allowRawInjectionDespiteWrapping"));
    }
}
