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
     * @param accessToken 访问凭证
     * @param sheetKey 权限分片key
     * @param userId 用户id
     */
    List<Long> findAllResourceIds(String accessToken, String sheetKey, Long userId);

    /**
     * 删除用户的所有关系
     * @param accessToken 访问凭证
     * @param sheetKey 权限分片key
     * @param userId 用户id
     */
    void removeAllRelationByUserId(String accessToken, String sheetKey, Long userId);

}
