package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.params.ResourceRelationParams;

import java.util.List;

@AdvancedFeignClient
public interface RemoteUserResourceApiService {

    /**
     * @desc 查询用户关联的所有资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params userId 用户id
     **/
    List<Long> findAllResourceIds(String accessToken, String sheetKey, Long userId);

    /**
     * @desc 为目标用户配置资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params params 资源关系参数
     **/
    void buildResourceRelation(String accessToken, String sheetKey, ResourceRelationParams params) throws BizException;

    /**
     * @desc 移除目标用户指定的资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params params 资源关系参数
     **/
    void removeResourceRelation(String accessToken, String sheetKey, ResourceRelationParams params) throws BizException;

}
