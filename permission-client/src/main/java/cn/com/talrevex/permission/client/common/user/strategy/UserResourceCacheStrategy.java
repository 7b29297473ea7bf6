/*
 * Contract for per-sheet caches of user resource ids, implemented by the Caffeine and Redis
 * strategies and named by UserResourceCacheStrategyEnum.
 */
package cn.com.talrevex.permission.client.common.user.strategy;

import cn.com.talrevex.permission.client.common.user.UserResourceKey;

import java.util.Set;

public interface UserResourceCacheStrategy {

    Set<Long> findUserResourceCache(UserResourceKey key);

    void cleanUserResourceCache(UserResourceKey key);

    void flashAllSheet(String sheetKey);
}
