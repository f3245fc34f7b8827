package com.netease.framework.example;

import com.netease.framework.aop.DaoWebApplicationContext;

import net.spy.memcached.MemcachedClient;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the library as a web container would, then adds, reads, updates and deletes users
 * through the policy cache DAO. memcached must listen on 127.0.0.1:11211.
 */
public class ExampleMain {
    public static final String CONFIG = "classpath:example-context.xml";

    public static WebApplicationContext start(String _configLocation) {
        MockServletContext servletContext = new MockServletContext();
        servletContext.addInitParameter(ContextLoader.CONTEXT_CLASS_PARAM, DaoWebApplicationContext.class.getName());
        servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, _configLocation);
        return new ContextLoader().initWebApplicationContext(servletContext);
    }

    public static void main(String[] _args) throws InterruptedException {
        WebApplicationContext context = start(CONFIG);
        try {
            // The H2 database is new on each run, so the cache starts empty too.
            context.getBean(MemcachedClient.class).flushAll();
            UserPolicyCacheDao dao = context.getBean("userPolicyCacheDao", UserPolicyCacheDao.class);
            String[] names = { "ann", "bob", "cid", "dee", "eve" };
            for (int i = 0; i < names.length; i++) {
                dao.add(new User(i + 1, i % 2 + 1, names[i]));
            }
            System.out.println("group 1: " + dao.getAllByPolicyId(1L) + ", count " + dao.getCountByPolicyId(1L));
            System.out.println("group 2: " + dao.getAllByPolicyId(2L) + ", count " + dao.getCountByPolicyId(2L));
            User user = dao.getById(3, 1L);
            System.out.println("by id 3: " + user);
            user.setName(user.getName().toUpperCase());
            dao.update(user);
            // Versions are millisecond timestamps: let one pass before the next write.
            Thread.sleep(2);
            dao.deleteById(1, 1L);
            System.out.println("after renaming 3 and deleting 1, group 1: " + dao.getAllByPolicyId(1L) + ", count "
                    + dao.getCountByPolicyId(1L));
        } finally {
            ((ConfigurableApplicationContext) context).close();
        }
    }
}
