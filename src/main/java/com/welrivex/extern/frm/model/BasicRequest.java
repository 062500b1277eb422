/*
 * Jackson passes each property of the incoming JSON object to set, which keeps it by name; get
 * later reads a value back in its toString form.
 */
package com.welrivex.extern.frm.model;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * 请求体：一个JSON对象的各字段，按名称读取
 */
public class BasicRequest {

    private final Map<String, Object> fields = new HashMap<String, Object>();

    @JsonAnySetter
    public void set(String name, Object value) {
        fields.put(name, value);
    }

    /**
     * 字段的字符串值，字段不存在或为null时返回null
     */
    public String get(String name) {
        Object value = fields.get(name);
        return null == value ? null : value.toString();
    }
}
