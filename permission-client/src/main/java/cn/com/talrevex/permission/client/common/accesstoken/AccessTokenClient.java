/*
 * Keeps one access token for the permission service in an AtomicReference. Reads return the cached
 * token while its expiration time lies in the future. Otherwise a synchronized load fetches a new
 * token using the configured tenant credentials. An hourly job renews a live token through its
 * update token, or clears an expired one so that the next read loads a fresh token.
 */
package cn.com.talrevex.permission.client.common.accesstoken;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.permission.client.PermissionClientProperties;
import cn.com.talrevex.permission.client.dto.AccessToken;
import cn.com.talrevex.permission.client.params.AccessTokenParams;
import cn.com.talrevex.permission.client.remoteservice.RemotePermissionAccessTokenService;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 访问凭证客户端
 */
public class AccessTokenClient {
    private static final Logger log = LoggerFactory.getLogger(AccessTokenClient.class);
    @Resource
    private RemotePermissionAccessTokenService remotePermissionAccessTokenService;
    @Resource
    private PermissionClientProperties permissionClientProperties;

    /**
     * 当前AccessToken的本地引用
     */
    private AtomicReference<AccessToken> reference = new AtomicReference<>();

    /**
     * 获取AccessToken
     */
    public String getAccessToken() {
        // Fast path without locking while the cached token is still valid.
        AccessToken accessToken = reference.get();
        if (Objects.nonNull(accessToken) && new Date().before(accessToken.getExpirationTime())) {
            return accessToken.getAccessToken();
        }
        // An absent or expired token goes through the synchronized load.
        return loadAccessToken().getAccessToken();
    }

    /**
     * 定时刷新AccessToken
     */
    @Scheduled(cron = "0 0 0/1 * * ?")
    public void reflushAccessToken() {
        // The cron expression fires at minute 0 of every hour, so a token is renewed about hourly
        // while it stays valid.
        try {
            AccessToken accessToken = reference.get();
            // An expired token cannot be renewed, so clearing it forces getAccessToken down the
            // loading path.
            if (Objects.isNull(accessToken) || new Date().after(accessToken.getExpirationTime())) {
                reference.set(null);
                return;
            }
            // The renewed token replaces the reference without taking the lock, and readers see
            // either the old token or the new one.
            reference.set(remotePermissionAccessTokenService.updateAccessToken(accessToken.getUpdateToken()));
        } catch (Exception e) {
            // A failed renewal keeps the old token in place; once it expires the next read loads a new one.
            log.error("获取accessToken失败", e);
        }
    }

    private synchronized AccessToken loadAccessToken() {
        try {
            AccessToken accessToken = reference.get();
            // The check is repeated inside the lock so that threads which waited while another
            // thread loaded reuse that token instead of calling the service again.
            if (Objects.nonNull(accessToken) && new Date().before(accessToken.getExpirationTime())) {
                return accessToken;
            }
            AccessTokenParams params = new AccessTokenParams();
            params.setTenementKey(permissionClientProperties.getTenementKey());
            params.setTenementSecret(permissionClientProperties.getTenementSecret());
            params.setInstanceId(permissionClientProperties.getInstanceId());
            AccessToken newAccessToken = remotePermissionAccessTokenService.findAccessToken(params);
            // A blank token is rejected here so that it is never cached and handed out.
            if (StringUtils.isBlank(newAccessToken.getAccessToken())) {
                throw new RuntimeException("未能正常获取AccessToken");
            }
            reference.set(newAccessToken);
            return newAccessToken;
        } catch (BizException e) {
            // BizException is wrapped unchecked, so callers need not declare it. Other runtime
            // exceptions propagate unchanged.
            throw new RuntimeException(e);
        }
    }
}
