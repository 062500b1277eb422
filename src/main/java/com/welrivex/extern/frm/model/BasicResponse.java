/*
 * Fields are kept in insertion order, and @JsonValue makes Jackson write the whole map as the
 * response object, so result sits where setResult first put it.
 */
package com.welrivex.extern.frm.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 响应体：作为一个JSON对象返回，包含result及所有放入的字段
 */
public class BasicResponse {

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public void setResult(int result) {
        fields.put("result", result);
    }

    public void put(String name, String value) {
        fields.put(name, value);
    }

    @JsonValue
    public Map<String, Object> toMap() {
        return fields;
    }
}
