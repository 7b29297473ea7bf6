/*
 * Binds the settings under permission.client. The tenant key, secret and instance id are sent by
 * AccessTokenClient to obtain a token, and the user resource cache strategy defaults to CAFFEINE
 * when it is not set.
 */
package cn.com.talrevex.permission.client;

import cn.com.talrevex.permission.client.common.user.strategy.UserResourceCacheStrategyEnum;

import java.io.Serializable;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "permission.client")
public class PermissionClientProperties implements Serializable {
    /**
     * 权限租户标识
     */
    private String tenementKey;
    /**
     * 权限租户密钥
     */
    private String tenementSecret;
    /**
     * 权限实例标识
     */
    private Long instanceId;
    /**
     * 用户权限树的缓存策略
     */
    private UserResourceCacheStrategyEnum cacheStrategy = UserResourceCacheStrategyEnum.CAFFEINE;
}
