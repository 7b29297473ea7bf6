package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.dto.AccessToken;
import cn.com.talrevex.permission.client.params.AccessTokenParams;

/**
 * @desc 系统凭证
 *
 */
@AdvancedFeignClient
public interface RemotePermissionAccessTokenService {

    /**
     * @desc 通过系统实例生成accesstoken
     * @params params 系统实例参数
     **/
    AccessToken findAccessToken(AccessTokenParams params)throws BizException;
    /**
     * @desc 根据updateToken更新accessToken
     * @params updateToken 旧token的更新凭证
     **/
    AccessToken updateAccessToken(String updateToken)throws BizException;
}
