/*
 * Registers ResourceTreeService and two ResourceIndexResolver beans. Spring passes every
 * ResourceIndexResolver bean to ResourceTreeService.setResolvers, which keys each one by its
 * supported type. A resolver added here therefore decides how resources of its type are parsed.
 */
package cn.com.talrevex.permission.client.common.resource;

import cn.com.talrevex.permission.client.common.resource.resolver.DefaultResourceIndexResolver;
import cn.com.talrevex.permission.client.common.resource.resolver.JsonResourceIndexResolver;
import cn.com.talrevex.permission.client.common.resource.resolver.ResourceIndexResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PermissionResourceConfiguration {
    @Bean
    public ResourceTreeService resourceTreeService() {
        return new ResourceTreeService();
    }

    @Bean
    public ResourceIndexResolver defaultResourceIndexResolver() {
        return new DefaultResourceIndexResolver();
    }

    @Bean
    public ResourceIndexResolver jsonResourceIndexResolver() {
        return new JsonResourceIndexResolver();
    }
}
