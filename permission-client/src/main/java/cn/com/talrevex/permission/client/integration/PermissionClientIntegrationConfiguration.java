/*
 * Registers the default UserInfoBridge and the PermissionClientAspect only when the application
 * defines none of its own, so either can be replaced by declaring a bean of that type.
 * @EnablePermissionIntegration brings this class in through its import.
 */
package cn.com.talrevex.permission.client.integration;

import cn.com.talrevex.permission.client.integration.aop.PermissionClientAspect;
import cn.com.talrevex.permission.client.integration.user.DefaultUserInfoBridge;
import cn.com.talrevex.permission.client.integration.user.UserInfoBridge;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PermissionClientIntegrationConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public UserInfoBridge userInfoBridge(){
        return new DefaultUserInfoBridge();
    }

    @Bean
    @ConditionalOnMissingBean
    public PermissionClientAspect permissionClientAspect(){
        return new PermissionClientAspect();
    }
}
