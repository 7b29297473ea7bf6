/*
 * Checks each Spring MVC request against the permission service before its handler runs. If no
 * sheet key is configured, every request passes. Otherwise the user id is read from
 * UserInfoBridge, which must have been set earlier on the same thread. The request URI is then
 * checked through PermissionClient.hasResource, and failures surface as PermissionSystemException.
 */
package cn.com.talrevex.permission.client.integration.web;

import cn.com.talrevex.permission.client.PermissionClient;
import cn.com.talrevex.permission.client.exception.PermissionSystemException;
import cn.com.talrevex.permission.client.integration.user.UserInfoBridge;

import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 权限控制拦截器
 *
 */
public class PermissionClientInterceptor extends HandlerInterceptorAdapter {

    /**
     * 当前项目的sheetkey
     **/
    private String sheetKey;

    @Resource
    private UserInfoBridge userInfoBridge;
    @Resource
    private PermissionClient permissionClient;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // 有效sheetKey
        if (StringUtils.isBlank(sheetKey)) {
            // 未设置 放行
            return true;
        }
        Long userId = userInfoBridge.getCurrentUserId();
        // A null id means setCurrentUserId was not called on this thread, so the request fails
        // here instead of being checked.
        if (Objects.isNull(userId)) {
            throw new PermissionSystemException("当前请求未能获取到userId");
        }
        String uri = request.getRequestURI();
        Boolean hasPermission = permissionClient.hasResource(sheetKey, userId, uri, true);
        if (!hasPermission) {
            throw new PermissionSystemException("无权访问");
        }
        return true;
    }

    public String getSheetKey() {
        return sheetKey;
    }

    /**
     * A null or blank key disables the whole check in preHandle.
     */
    public void setSheetKey(String sheetKey) {
        this.sheetKey = sheetKey;
    }
}
