/**
 * Annotates the remoteservice package itself with AdvancedFeignClient, naming permission-service.
 */
@AdvancedFeignClient("permission-service")
package cn.com.talrevex.permission.client.remoteservice;

import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
