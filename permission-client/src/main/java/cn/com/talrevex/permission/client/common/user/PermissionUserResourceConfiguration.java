/*
 * Registers the user-resource cache pieces: a loader that fetches a user's resource ids remotely,
 * an event listener that clears cached entries, and a cache strategy. The strategy is
 * Caffeine-based by default, and a Redis-based one is offered when configured.
 */
package cn.com.talrevex.permission.client.common.user;

import cn.com.talrevex.permission.client.common.user.strategy.CaffeineUserResourceCacheStrategy;
import cn.com.talrevex.permission.client.common.user.strategy.RedisUserResourceCacheStrategy;
import cn.com.talrevex.permission.client.common.user.strategy.RedisUserResourceCacheStrategyProperties;
import cn.com.talrevex.permission.client.common.user.strategy.UserResourceCacheStrategy;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PermissionUserResourceConfiguration {

    @Bean
    public UserResourceRelationCacheLoader userResourceRelationCacheLoader(){
        return new UserResourceRelationCacheLoader();
    }

    /**
     * ConditionalOnMissingBean lets an application-defined UserResourceCacheStrategy take the
     * place of this default.
     */
    @Bean
    @ConditionalOnMissingBean
    public UserResourceCacheStrategy userResourceCacheStrategy(){
        return new CaffeineUserResourceCacheStrategy();
    }

    /**
     * Active only when permission.client.cache-strategy equals REDIS; it also binds the Redis
     * strategy's properties.
     */
    @Configuration
    @ConditionalOnProperty(prefix = "permission.client",name = "cache-strategy",havingValue = "REDIS")
    @EnableConfigurationProperties({RedisUserResourceCacheStrategyProperties.class})
    public static class RedisUserResourceCacheStrategyConfiguration {
        @Bean
        @ConditionalOnMissingBean
        public UserResourceCacheStrategy userResourceCacheStrategy(){
            return new RedisUserResourceCacheStrategy();
        }
    }

    @Bean
    public UserResourceUpdateEventAccepter userResourceUpdateEventAccepter(){
        return new UserResourceUpdateEventAccepter();
    }
}
