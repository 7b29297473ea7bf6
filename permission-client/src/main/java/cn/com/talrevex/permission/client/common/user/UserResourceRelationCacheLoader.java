/*
 * Fills a missing user-resource cache entry by asking the remote permission service for all
 * resource ids that the user has in the sheet.
 */
package cn.com.talrevex.permission.client.common.user;

import cn.com.talrevex.permission.client.common.accesstoken.AccessTokenClient;
import cn.com.talrevex.permission.client.remoteservice.RemotePermissionClientService;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Resource;

/**
 * 用户资源关系缓存加载器
 *
 * 当用户-资源缓存不存在时，加载
 */
public class UserResourceRelationCacheLoader {

    @Resource
    private RemotePermissionClientService remotePermissionClientService;
    @Resource
    private AccessTokenClient accessTokenClient;

    /**
     * 加载用户资源关系，返回用户资源id集合
     *
     * @param key 用户资源缓存key
     * @return 用户资源关系数据
     */
    public Set<Long> load(UserResourceKey key){
        // A token is fetched on every load and passed to the remote call. The returned ids are
        // copied into a new HashSet, which drops repeats.
        String accessToken = accessTokenClient.getAccessToken();
        return Sets.newHashSet(remotePermissionClientService.findAllResourceIds(accessToken,key.getSheetKey(),key.getUserId()));
    }

}
