/*
 * Property editor that turns one configured string into a SubkeyConfigMap, splitting it into
 * subkeys on semicolons; a trailing semicolon adds no entry.
 */
package com.netease.framework.config;

import java.beans.PropertyEditorSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <b>功能说明：</b>把配置的string转为map<br/>
 */
public class SubkeyConfigMapEditor extends PropertyEditorSupport {
	public SubkeyConfigMapEditor() {

	}

	public void setAsText(String _text) throws IllegalArgumentException {
		SubkeyConfigMap subkeyInfoMap = new SubkeyConfigMap();
		Map<String, SubkeyConfig> map = new HashMap<String, SubkeyConfig>();
		String[] subkeys = _text.split(";");// 分割多个subkey。配置写成这样:"findNew;saws-asdf;result;"
		for (String subkey : subkeys) {
			SubkeyConfig info = new SubkeyConfig();
			// An entry like name-p1,p2 gives subkey name with properties p1 and p2. An entry
			// without '-' uses its own comma parts as the properties, so findNew has the single
			// property findNew.
			if (subkey.indexOf('-') < 0) {
				info.setName(subkey);
				info.setProperties(subkey.split(","));
				map.put(subkey, info);
			} else {
				String[] nameAndProp = subkey.split("-");
				info.setName(nameAndProp[0]);
				info.setProperties(nameAndProp[1].split(","));
				map.put(nameAndProp[0], info);
			}
		}
		subkeyInfoMap.setSubkeys(map);
		setValue(subkeyInfoMap);
	}
}
