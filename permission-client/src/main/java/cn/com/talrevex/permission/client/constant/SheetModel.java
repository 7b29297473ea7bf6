/*
 * Permission models of a sheet, each with an integer code. parseModel maps a code back through a
 * static lookup that is filled once when the class loads.
 */
package cn.com.talrevex.permission.client.constant;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 权限模型
 */
public enum SheetModel {
    /**
     * 基于角色的权限模型
     */
    ROLE_PERMISSION(1),
    /**
     * 完全权限模型,以权限为维度
     */
    PERMISSION(2);

    private final Integer code;

    private static Map<Integer, SheetModel> CODES = Maps.newHashMap();

    static {
        for (SheetModel value : SheetModel.values()) {
            CODES.put(value.getCode(), value);
        }
    }

    SheetModel(Integer code) {
        this.code = code;
    }

    public static SheetModel parseModel(Integer code) {
        // A null or unknown code, such as 3, throws rather than returning null.
        if (!CODES.containsKey(code)) {
            throw new RuntimeException("无效的权限模型代号:" + code);
        }
        return CODES.get(code);
    }

    public Integer getCode() {
        return code;
    }
}
