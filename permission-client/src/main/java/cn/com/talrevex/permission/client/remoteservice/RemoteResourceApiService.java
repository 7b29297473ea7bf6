package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.dto.ResourceDto;
import cn.com.talrevex.permission.client.params.CreateResourceParams;

import java.util.List;

@AdvancedFeignClient
public interface RemoteResourceApiService {

    /**
     * @desc 查询所有资源
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     **/
    List<ResourceDto> findAllResources(String tenementKey, String tenementSecret);

    /**
     * @desc 查询当前资源树的版本号
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     **/
    Long findResourceTreeVersion(String tenementKey, String tenementSecret);

    /**
     * @desc 查询目标资源
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params resourceId 目标resource
     **/
    ResourceDto findResource(String tenementKey, String tenementSecret, Long resourceId);

    /**
     * @desc 新建资源
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params params 资源参数
     **/
    ResourceDto createResource(String tenementKey, String tenementSecret, CreateResourceParams params) throws BizException;

    /**
     * @desc 修改资源
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params params 目标资源
     **/
    void updateResource(String tenementKey, String tenementSecret, ResourceDto params) throws BizException;

    /**
     * @desc 删除目标资源
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params resourceId 目标资源
     **/
    void deleteResource(String tenementKey, String tenementSecret, Long resourceId) throws BizException;
}
