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
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params userId 用户id
     **/
    List<Long> findAllRoleIds(String accessToken, String sheetKey, Long userId);

    /**
     * @desc 建立用户角色关系
     **/
    void buildRoleRelation(String accessToken, String sheetKey, RoleRelationParams params) throws BizException;

    /**
     * @desc 移除用户角色关系
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params params 角色关系参数
     **/
    void removeRoleRelation(String accessToken, String sheetKey, RoleRelationParams params) throws BizException;

    /**
     * @desc 批量保存用户角色
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     * @params param 用户角色Params
     **/
    void batchSaveRoleRelation(String accessToken, String sheetKey, MultiRoleRelationParams param) throws BizException;

}
