/*
 * Listens on the user-resource binding and clears cache entries when permission data changes.
 * Events are ignored unless they carry this client's tenement key.
 */
package cn.com.talrevex.permission.client.common.user;

import cn.com.talrevex.application.boot.stream.annotation.StreamListener;
import cn.com.talrevex.permission.client.PermissionClientProperties;
import cn.com.talrevex.permission.client.common.user.strategy.UserResourceCacheStrategy;
import cn.com.talrevex.permission.client.constant.PermissionConstant;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

/**
 * 用户资源更新事件监听
 *
 * 实时监听配置更新消息，进行清理缓存操作
 */
public class UserResourceUpdateEventAccepter {

    @Resource
    private PermissionClientProperties permissionClientProperties;

    @Resource
    private UserResourceCacheStrategy userResourceCacheStrategy;

    @StreamListener(PermissionConstant.USER_RESOURCE_BINDING_NAME)
    public void acceptUserResourceUpdateEvent(UserResourceUpdateEvent event){
        // Events from other tenements are skipped; two null keys count as equal.
        if (!StringUtils.equals(event.getTenementKey(), permissionClientProperties.getTenementKey())){
            return;
        }

        // A null flag counts as false. When true, the whole sheet is flushed and any userId is
        // ignored.
        Boolean updateAllSheet = Optional.ofNullable(event.getUpdateAllSheet()).orElse(false);
        if (updateAllSheet){
            userResourceCacheStrategy.flashAllSheet(event.getSheetKey());
            return;
        }

        // Without a user id, a single-user event has no entry to clear, so it is dropped.
        if (Objects.isNull(event.getUserId())){
            return;
        }
        UserResourceKey key = new UserResourceKey();
        key.setUserId(event.getUserId());
        key.setSheetKey(event.getSheetKey());
        userResourceCacheStrategy.cleanUserResourceCache(key);
    }
}
