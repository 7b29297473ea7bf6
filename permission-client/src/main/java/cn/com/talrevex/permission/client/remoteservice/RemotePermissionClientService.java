package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;

import java.util.List;

/**
 * Bound to the service named in the package-level annotation, like the other clients in this
 * package.
 */
@AdvancedFeignClient
public interface RemotePermissionClientService {

    /**
     * 查询用户关联的所有资源id
     * @param tenementKey 多租户
     * @param tenementSecret 租户秘钥
     * @param userId 用户id
     */
    List<Long> findAllResourceIds(String tenementKey, String tenementSecret, Long userId);

    /**
     * 删除用户的所有关系
     * @param tenementKey 多租户
     * @param tenementSecret 租户秘钥
     * @param userId 用户id
     */
    void removeAllRelationByUserId(String tenementKey,String tenementSecret, Long userId);

}
