package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.dto.RoleDto;
import cn.com.talrevex.permission.client.params.ResourceSelectionParams;

import java.util.List;

@AdvancedFeignClient
public interface RemoteRoleApiService {

    /**
     * @desc 查询所有的角色
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     **/
    List<RoleDto> findAllRoleBySheet(String accessToken, String sheetKey);

    /**
     * @desc 查询角色下的所有资源
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params roleId 角色id
     **/
    List<Long> findAllResourceIdByRole(String accessToken, String sheetKey, Long roleId);

    /**
     * @desc 创建角色
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params role 角色
     **/
    RoleDto createRole(String accessToken, String sheetKey, RoleDto role) throws BizException;

    /**
     * @desc 修改角色
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params role 角色
     **/
    void updateRole(String accessToken, String sheetKey, RoleDto role) throws BizException;

    /**
     * @desc 删除角色
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params roleId 角色
     **/
    void deleteRole(String accessToken, String sheetKey, Long roleId) throws BizException;

    /**
     * @desc 建立角色资源关系
     **/
    void configRoleResourceRelation(String accessToken, String sheetKey, ResourceSelectionParams params) throws BizException;

}
