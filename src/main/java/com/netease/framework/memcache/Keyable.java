package com.netease.framework.memcache;

/**
 *   该接口主要用于生成key值。<br>
 *   <br>
 *   使用方法：
 * <br>
 * public class SampleDomainObject implements Keyable {
 * <br>
     private long ID;
 * <br>
     private String ObjectType;
 * <br>
 * 	 …….<br>
 * 	 …….<br>
 * 	 …….<br>
 *   public String toKey() {<br>
 *     return "Sample_" + ObjectType + "_" + ID;<br>
 *   }<br>
 * }<br>
 */
public interface Keyable {

	/**
	 * Returns the cache key. The example above joins type and ID so that different objects get
	 * different keys.
	 */
	public String toKey();

}
