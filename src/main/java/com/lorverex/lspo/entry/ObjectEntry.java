/*
 * Keeps the given JSON object itself, by reference, so later changes to it show through getObject;
 * parse reads no keys.
 */
package com.lorverex.lspo.entry;

import org.json.JSONObject;

public class ObjectEntry extends BaseEntry{

	private JSONObject object;
	@Override
	public void parse(JSONObject data) throws Exception {
		try {
			object = data;
		} catch (Exception e) {
			throw e;
		}
		
	}
	
	public JSONObject getObject() {
		return object;
	}

	public void setObject(JSONObject object) {
		this.object = object;
	}

}
