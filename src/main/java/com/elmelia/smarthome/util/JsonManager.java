/*
 * Serializes any object to a JSON string through one static Jackson ObjectMapper, passing
 * Jackson's checked exceptions straight to the caller.
 */
package com.elmelia.smarthome.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 用 Jackson 把对象（按 getter）转成 JSON 字符串。
 */
public class JsonManager {

	/**
	 * Built once and reused by every call to writeEntity2Json.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static String writeEntity2Json(Object entity) throws JsonGenerationException,
			JsonMappingException, IOException {
		return mapper.writeValueAsString(entity);
	}
}
