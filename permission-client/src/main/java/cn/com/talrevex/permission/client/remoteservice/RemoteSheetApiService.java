package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.permission.client.dto.SheetDto;
import cn.com.talrevex.permission.client.params.CreateSheetParams;

@AdvancedFeignClient
public interface RemoteSheetApiService {

    /**
     * @desc 查询权限分片
     * @params accessToken 访问凭证
     * @params sheetKey 权限分片key
     **/
    SheetDto findSheet(String accessToken, String sheetKey);

    /**
     * 创建sheet
     *
     * @param key 租户公钥
     * @params params 创建sheet参数
     */
    void createSheet(String key, CreateSheetParams params) throws BizException;

    /**
     * @param accessToken 访问凭证
     * @param sheetKey 权限分片key
     * @desc 删除目标权限分片
     **/
    void removeSheet(String accessToken, String sheetKey) throws BizException;

}
