/*
 * Checks the shared userConfig bean and the keys built from it. An ObjectConfig reads a bean's id
 * and policy id by property name. Subkey text is parsed into SubkeyConfigs that point back at
 * their config. CacheKeyGenerator joins type names, method names, id names and values with '_'
 * into keys.
 */
package com.netease.framework.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.framework.dao.sql.ListCondition;
import com.netease.framework.example.ExampleTestBase;
import com.netease.framework.example.User;
import com.netease.framework.memcache.util.CacheKeyGenerator;

import java.util.Map;

import org.junit.Test;

/**
 * The object config from the example's XML, subkeys from text, and the keys made of them.
 */
public class ConfigAndKeysTest extends ExampleTestBase {
    private final ObjectConfig config = bean("userConfig", ObjectConfig.class);

    @Test
    public void subkeysParseFromText() {
        SubkeyConfigMapEditor editor = new SubkeyConfigMapEditor();
        // The trailing ';' adds no third subkey, as the size of two shows. A name with no '-' part
        // is its own only property, so "a" maps to [a].
        editor.setAsText("a;b-x,y;");
        Map<String, SubkeyConfig> subkeys = ((SubkeyConfigMap) editor.getValue()).getSubkeys();
        assertEquals(2, subkeys.size());
        assertArrayEquals(new String[] { "a" }, subkeys.get("a").getProperties());
        assertArrayEquals(new String[] { "x", "y" }, subkeys.get("b").getProperties());

        ObjectConfig other = new ObjectConfig();
        assertTrue(other.getSubkeyInfos().isEmpty());
        other.setName("Item");
        // setSubkeys points each subkey back at this config, so the key starts with its name
        // "Item". Values pair with x and y in order, and, as the expected key shows, the space in
        // "a b" comes out as '_'.
        other.setSubkeys((SubkeyConfigMap) editor.getValue());
        assertEquals("Item_x_1_y_a_b", other.getSubkeyConfig("b").genKeyFromValues(1, "a b"));
    }

    @Test
    public void configFromXml() {
        User user = new User(7, 3, "ann");
        assertEquals(7, config.getId(user));
        // getPolicyId gives the property's own boxed value, a Long for User's long groupId, so
        // equals against Long.valueOf(3) holds.
        assertEquals(Long.valueOf(3), config.getPolicyId(user));
        SubkeyConfig byName = config.getSubkeyConfig("byName");
        assertSame(config, byName.getCacheObject());
        assertEquals(1, config.getSubkeyInfos().size());
        assertEquals("User_name_ann", byName.genKeyFromObject(user));
        // The plain object key is the config name, then "id", then the id value.
        assertEquals("User_id_7", CacheKeyGenerator.genKeyFromObject(user, config));
    }

    @Test
    public void keys() {
        String prefix = CacheKeyGenerator.genBatchKeyPrefix("User", "get", new String[] { "GroupId", "Name" },
                new Object[] { 3L, "ann" });
        assertEquals("User_get_GroupId_Name_3_ann", prefix);
        assertArrayEquals(new String[] { "GroupId", "Name" }, CacheKeyGenerator.getIdNames("get_GroupId_Name"));
        ListCondition condition = new ListCondition(10, 5, "name", true);
        // The version 9 follows the prefix, then each argument in turn, with the ListCondition
        // written as its toKey text.
        assertEquals("User_get_GroupId_Name_3_ann_9_10_5_name_true_2", CacheKeyGenerator.genBatchKey(prefix, 9,
                new Object[] { condition, 2 }));
        // Two distinct but equal conditions give one key, since the key comes from toKey and not
        // from identity.
        assertEquals(CacheKeyGenerator.genKeyWithoutVersion("User", "all", condition),
                CacheKeyGenerator.genKeyWithoutVersion("User", "all", new ListCondition(10, 5, "name", true)));
    }

    /**
     * An unknown subkey name is expected to raise AssertionError rather than return null.
     */
    @Test(expected = AssertionError.class)
    public void unknownSubkeyFails() {
        config.getSubkeyConfig("byAge");
    }
}
