/*
 * Carries the tenant key, tenant secret and instance id used to request an access token.
 */
package cn.com.talrevex.permission.client.params;

import java.io.Serializable;

import lombok.Data;

@Data
public class AccessTokenParams implements Serializable {

    /**
     * 租户唯一key
     */
    private String tenementKey;

    /**
     * 租户secret
     */
    private String tenementSecret;

    /**
     * 系统实例id
     */
    private Long instanceId;
}
