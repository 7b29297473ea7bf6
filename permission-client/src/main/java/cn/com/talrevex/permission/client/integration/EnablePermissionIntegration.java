package cn.com.talrevex.permission.client.integration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.core.Ordered;

/**
 * 权限中心客户端Spring集成
 *
 * 需要实现一个UserInfoBridge, 用于获取当前线程用户id
 *
 * Bean注解
 *
 * @see cn.com.talrevex.permission.client.integration.aop.ResourceVerify
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(PermissionClientIntegrationConfiguration.class)
public @interface EnablePermissionIntegration {

    /**
     * Not read by the imported configuration, so setting it changes nothing.
     */
    int order() default Ordered.LOWEST_PRECEDENCE;
}
