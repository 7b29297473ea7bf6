package cn.com.talrevex.permission.client.common.user.strategy;

import java.io.Serializable;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis缓存策略配置
 */
@Data
@ConfigurationProperties(prefix = "permission.client.redis")
public class RedisUserResourceCacheStrategyProperties implements Serializable {
    /**
     * 使用的StringRedisTemplate的Bean名称
     */
    private String beanName = "stringRedisTemplate";
}
