package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.params.MultiRoleRelationParams;
import cn.com.talrevex.permission.client.params.RoleRelationParams;

import java.util.List;

@AdvancedFeignClient
public interface RemoteUserRoleApiService {

    /**
     * @desc 查询用户拥有的所有角色
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params userId 用户id
     **/
    List<Long> findAllRoleIds(String tenementKey, String tenementSecret, Long userId);

    /**
     * @desc 建立用户角色关系
     **/
    void buildRoleRelation(String tenementKey, String tenementSecret, RoleRelationParams params) throws BizException;

    /**
     * @desc 移除用户角色关系
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params params 角色关系参数
     **/
    void removeRoleRelation(String tenementKey, String tenementSecret, RoleRelationParams params) throws BizException;

    /**
     * @desc 批量保存用户角色
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     * @params param 用户角色Params
     **/
    void batchSaveRoleRelation(String tenementKey, String tenementSecret, MultiRoleRelationParams param) throws BizException;

}
