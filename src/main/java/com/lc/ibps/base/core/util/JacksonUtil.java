/*
 * Shares one ObjectMapper set to read and write fields directly, so classes without getters or
 * setters, such as the request bodies here, still convert.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * JSON through one ObjectMapper that reads and writes fields and skips unknown ones.
 */
public final class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	public static <T> T getDTO(String json, Class<T> type) {
		try {
			// Null or blank input gives null instead of a parse error; bad JSON becomes an
			// unchecked IllegalArgumentException.
			return StringUtil.isNotBlank(json) ? MAPPER.readValue(json, type) : null;
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String getString(String json, String field) {
		// Blank json makes getDTO return null, so this line then throws NullPointerException.
		JsonNode node = getDTO(json, JsonNode.class).path(field);
		// Text gives its text, an absent field or JSON null gives null, and anything else gives
		// its JSON: field a of {"a":{"b":1}} gives {"b":1}.
		return node.isTextual() ? node.asText() : node.isMissingNode() || node.isNull() ? null : node.toString();
	}

	public static String toJson(Object value) {
		return MAPPER.valueToTree(value).toString();
	}
}
