/*
 * Names the two cache strategies, matching the Caffeine and Redis implementations.
 */
package cn.com.talrevex.permission.client.common.user.strategy;

/**
 * 缓存策略
 **/
public enum  UserResourceCacheStrategyEnum {

    CAFFEINE, REDIS;
}
