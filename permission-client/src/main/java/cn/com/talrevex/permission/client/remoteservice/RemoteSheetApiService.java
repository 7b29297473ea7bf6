package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.dto.SheetDto;
import cn.com.talrevex.permission.client.params.CreateSheetParams;

@AdvancedFeignClient
public interface RemoteSheetApiService {

    /**
     * @desc 查询租户
     * @params tenementKey 多租户
     * @params tenementSecret 租户秘钥
     **/
    SheetDto findSheet(String tenementKey, String tenementSecret);

    /**
     * 创建sheet
     *
     * @param key 租户公钥
     * @params params 创建sheet参数
     */
    void createSheet(String key, CreateSheetParams params) throws BizException;

    /**
     * @param tenementKey    公钥
     * @param tenementSecret 租户秘钥
     * @desc 删除目标租户
     **/
    void removeSheet(String tenementKey, String tenementSecret) throws BizException;

}
