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
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     **/
    List<RoleDto> findAllRoleBySheet(String tenementKey, String tenementSecret);

    /**
     * @desc 查询角色下的所有资源
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params roleId 角色id
     **/
    List<Long> findAllResourceIdByRole(String tenementKey, String tenementSecret, Long roleId);

    /**
     * @desc 创建角色
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params role 角色
     **/
    RoleDto createRole(String tenementKey, String tenementSecret, RoleDto role) throws BizException;

    /**
     * @desc 修改角色
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params role 角色
     **/
    void updateRole(String tenementKey, String tenementSecret, RoleDto role) throws BizException;

    /**
     * @desc 删除角色
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params roleId 角色
     **/
    void deleteRole(String tenementKey, String tenementSecret, Long roleId) throws BizException;

    /**
     * @desc 建立角色资源关系
     **/
    void configRoleResourceRelation(String tenementKey, String tenementSecret, ResourceSelectionParams params) throws BizException;

}
