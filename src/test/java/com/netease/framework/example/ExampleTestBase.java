package com.netease.framework.example;

import net.spy.memcached.MemcachedClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the example's context once, with the tests' extra beans, as the example starts it; each
 * test begins with an empty memcached and an empty table.
 */
public abstract class ExampleTestBase {
    protected static WebApplicationContext context;

    protected static JdbcTemplate jdbc;

    @BeforeClass
    public static void startOnce() {
        if (context == null) {
            context = ExampleMain.start(ExampleMain.CONFIG + " classpath:test-context.xml");
            jdbc = new JdbcTemplate(context.getBean(javax.sql.DataSource.class));
        }
    }

    @Before
    public void empty() {
        bean("memcachedClient", MemcachedClient.class).flushAll();
        jdbc.update("delete from users");
    }

    protected static <T> T bean(String _name, Class<T> _type) {
        return context.getBean(_name, _type);
    }

    /** Writes a row in H2 behind the DAOs' back. */
    protected static void insertBehind(long _id, long _groupId, String _name) {
        jdbc.update("insert into users (id, group_id, name) values (?, ?, ?)", _id, _groupId, _name);
    }

    /** Versions are millisecond timestamps: a write must fall in a later millisecond than the read. */
    protected static void nextMillisecond() throws InterruptedException {
        Thread.sleep(2);
    }
}
