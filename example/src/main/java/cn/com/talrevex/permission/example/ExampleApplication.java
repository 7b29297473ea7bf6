/*
 * Boots the example service and sets up two MVC interceptors, which run in the order they are
 * registered. The first reads the caller's id from the X-User-Id header into the shared
 * UserInfoBridge and clears it once the request completes. The second, a
 * PermissionClientInterceptor built with the configured sheet key, checks only paths under
 * /orders. Controller methods carrying @ResourceVerify are checked apart from this URI check.
 */
package cn.com.talrevex.permission.example;

import cn.com.talrevex.permission.client.integration.EnablePermissionIntegration;
import cn.com.talrevex.permission.client.integration.user.UserInfoBridge;
import cn.com.talrevex.permission.client.integration.web.PermissionClientInterceptor;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * A caller of the library: the current user comes from the X-User-Id header, paths under /orders are
 * checked by URI, and the controller's methods by @ResourceVerify.
 */
@SpringBootApplication
@EnablePermissionIntegration
public class ExampleApplication implements WebMvcConfigurer {

    /**
     * Also injected into ExampleController, which reads the current user id from it.
     */
    @Resource
    private UserInfoBridge userInfoBridge;

    @Value("${example.sheet-key}")
    private String sheetKey;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public PermissionClientInterceptor permissionClientInterceptor() {
        PermissionClientInterceptor interceptor = new PermissionClientInterceptor();
        // With a blank sheet key the interceptor lets every request through, as
        // ExampleApplicationTest checks.
        interceptor.setSheetKey(sheetKey);
        return interceptor;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                String userId = request.getHeader("X-User-Id");
                // Without the header no id is stored, and the example's tests expect such requests
                // to be refused. A header that is not a number makes Long.valueOf throw
                // NumberFormatException.
                if (StringUtils.isNotBlank(userId)) {
                    userInfoBridge.setCurrentUserId(Long.valueOf(userId));
                }
                return true;
            }

            @Override
            public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
                // Runs even when a later interceptor or the handler fails, because this preHandle
                // returned true, so the id does not outlive the request.
                userInfoBridge.clearCurrentUserId();
            }
        });
        // Registered after the header interceptor, so the user id is already set when the URI is
        // checked.
        registry.addInterceptor(permissionClientInterceptor()).addPathPatterns("/orders/**");
    }
}
