/*
 * Wires the permission client into Spring. It turns on scheduling, which the hourly token renewal
 * in AccessTokenClient needs, and binds PermissionClientProperties. It also imports the resource
 * and user-resource configurations and scans the two packages for stream listeners, such as the
 * tree-update handler in ResourceTreeService. Then it exposes PermissionClient and
 * AccessTokenClient as beans.
 */
package cn.com.talrevex.permission.client;

import cn.com.talrevex.application.boot.stream.annotation.StreamListenerScan;
import cn.com.talrevex.permission.client.common.accesstoken.AccessTokenClient;
import cn.com.talrevex.permission.client.common.resource.PermissionResourceConfiguration;
import cn.com.talrevex.permission.client.common.user.PermissionUserResourceConfiguration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@Configuration
@EnableConfigurationProperties(PermissionClientProperties.class)
@Import({PermissionResourceConfiguration.class, PermissionUserResourceConfiguration.class})
@StreamListenerScan(packages = {
        "cn.com.talrevex.permission.client.common.resource",
        "cn.com.talrevex.permission.client.common.user"})
public class PermissionClientConfiguration {
    @Bean
    public PermissionClient permissionClient() {
        return new PermissionClient();
    }

    @Bean
    public AccessTokenClient accessTokenClient() {
        return new AccessTokenClient();
    }

}
