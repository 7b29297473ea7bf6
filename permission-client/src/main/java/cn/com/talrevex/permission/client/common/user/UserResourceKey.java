/*
 * Cache key pairing a user id with a sheet key, used by the loader and by cache clearing.
 */
package cn.com.talrevex.permission.client.common.user;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/**
 * 用户资源信息包装
 */
@Data
public class UserResourceKey implements Serializable {

    private Long userId;

    private String sheetKey;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserResourceKey)) return false;
        UserResourceKey that = (UserResourceKey) o;
        // Two keys are equal when both fields match, with null equal to null; hashCode uses the
        // same two fields.
        return Objects.equals(userId, that.userId) &&
                Objects.equals(sheetKey, that.sheetKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, sheetKey);
    }
}
