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
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     **/
    List<ResourceDto> findAllResources(String accessToken, String sheetKey);

    /**
     * @desc 查询当前资源树的版本号
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     **/
    Long findResourceTreeVersion(String accessToken, String sheetKey);

    /**
     * @desc 查询目标资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params resourceId 目标resource
     **/
    ResourceDto findResource(String accessToken, String sheetKey, Long resourceId);

    /**
     * @desc 新建资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params params 资源参数
     **/
    ResourceDto createResource(String accessToken, String sheetKey, CreateResourceParams params) throws BizException;

    /**
     * @desc 修改资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params params 目标资源
     **/
    void updateResource(String accessToken, String sheetKey, ResourceDto params) throws BizException;

    /**
     * @desc 删除目标资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params resourceId 目标资源
     **/
    void deleteResource(String accessToken, String sheetKey, Long resourceId) throws BizException;
}
