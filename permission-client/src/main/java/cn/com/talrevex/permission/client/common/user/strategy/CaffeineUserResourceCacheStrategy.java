/*
 * Serves each user's resource-id set for a sheet from an in-process Caffeine cache. Misses are
 * loaded through the injected UserResourceRelationCacheLoader, and entries expire 30 minutes after
 * they are written. init must run after injection, because the cache is built from the loader and
 * every other method uses that cache. Entries can be invalidated one key at a time or for a whole
 * sheet, which scans every cached key.
 */
package cn.com.talrevex.permission.client.common.user.strategy;

import cn.com.talrevex.permission.client.common.user.UserResourceKey;
import cn.com.talrevex.permission.client.common.user.UserResourceRelationCacheLoader;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

public class CaffeineUserResourceCacheStrategy implements UserResourceCacheStrategy {

    private LoadingCache<UserResourceKey, Set<Long>> userResourceCache;

    @Resource
    protected UserResourceRelationCacheLoader userResourceRelationCacheLoader;

    @PostConstruct
    public void init() {
        // Built in @PostConstruct rather than in a field initializer because the loader is only
        // injected by then.
        userResourceCache = Caffeine.newBuilder()
                .expireAfterWrite(30, TimeUnit.MINUTES)
                .build(userResourceRelationCacheLoader::load);
    }

    @Override
    public Set<Long> findUserResourceCache(UserResourceKey key) {
        return userResourceCache.get(key);
    }

    @Override
    public void cleanUserResourceCache(UserResourceKey key) {
        userResourceCache.invalidate(key);
    }

    @Override
    public void flashAllSheet(String sheetKey) {
        Set<UserResourceKey> keys = userResourceCache.asMap().keySet();
        for (UserResourceKey key : keys) {
            if (StringUtils.equals(key.getSheetKey(), sheetKey)) {
                userResourceCache.invalidate(key);
            }
        }
    }
}
