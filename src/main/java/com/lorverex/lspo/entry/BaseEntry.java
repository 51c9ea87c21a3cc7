/*
 * Serializable base type whose parse does nothing; subclasses override it to read JSON.
 */
package com.lorverex.lspo.entry;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 基类，所有实体类必须集成此类
 */
public class BaseEntry implements Serializable{

	public void parse(JSONObject data) throws Exception {
	}

}
