/*
 * Keeps each user's resource ids for a sheet in Redis, using one hash per tenement and sheet. In
 * that hash the user id is the field and the ids, joined by commas, are the value. A read parses
 * that value; a blank or missing field triggers a load through UserResourceRelationCacheLoader
 * that writes the result back. An empty result is stored as PermissionConstant.EMPET_INDEX so it
 * is not reloaded on every read. init must run before any other method, because it fetches the
 * StringRedisTemplate bean named in the properties.
 */
package cn.com.talrevex.permission.client.common.user.strategy;

import cn.com.talrevex.permission.client.PermissionClientProperties;
import cn.com.talrevex.permission.client.common.user.UserResourceKey;
import cn.com.talrevex.permission.client.common.user.UserResourceRelationCacheLoader;
import cn.com.talrevex.permission.client.constant.PermissionConstant;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisUserResourceCacheStrategy implements UserResourceCacheStrategy{

    private StringRedisTemplate stringRedisTemplate;

    @Resource
    private RedisUserResourceCacheStrategyProperties redisUserResourceCacheStrategyProperties;

    @Resource
    private ApplicationContext applicationContext;

    @Resource
    private UserResourceRelationCacheLoader userResourceRelationCacheLoader;

    @Resource
    private PermissionClientProperties permissionClientProperties;

    /**
     * Parses stored values, skipping blank pieces and trimming spaces, so "3, ,5" yields 3 and 5.
     */
    private Splitter splitter = Splitter.on(",")
            .omitEmptyStrings()
            .trimResults();

    private Joiner joiner = Joiner.on(",").skipNulls();

    @PostConstruct
    public void init(){
        String beanName = redisUserResourceCacheStrategyProperties.getBeanName();
        // Fails startup when the configured bean name is absent, instead of leaving the template
        // null.
        if (!applicationContext.containsBean(beanName)) {
            throw new RuntimeException("Spring容器中没有Bean:" + beanName);
        }
        stringRedisTemplate = applicationContext.getBean(beanName, StringRedisTemplate.class);
    }

    @Override
    public Set<Long> findUserResourceCache(UserResourceKey key) {
        String redisKey = buildUserResourceRedisKey(key);
        BoundHashOperations<String, String, String> operations = stringRedisTemplate.boundHashOps(redisKey);
        String resourceIds = operations.get(key.getUserId().toString());
        // A missing field comes back null and counts as blank, so the first read for a user loads
        // and stores the ids.
        if(StringUtils.isBlank(resourceIds)){
            return loadUserResourceRelation(key);
        }
        // The marker means an earlier load found no resources, so nothing is reloaded.
        if(StringUtils.equals(resourceIds, PermissionConstant.EMPET_INDEX)){
            return Collections.emptySet();
        }

        return splitter.splitToList(resourceIds)
                .stream()
                .map(Long::valueOf)
                .collect(Collectors.toSet());
    }

    @Override
    public void cleanUserResourceCache(UserResourceKey key) {
        String redisKey = buildUserResourceRedisKey(key);
        // This refreshes rather than deletes. The user's field is reloaded and overwritten only
        // when the sheet's hash exists; with no hash, nothing is cached that could go stale.
        if(!stringRedisTemplate.hasKey(redisKey)){
            return;
        }
        loadUserResourceRelation(key);
    }

    @Override
    public void flashAllSheet(String sheetKey) {
        // Every user of the sheet sits in one hash, so dropping it makes each user reload on the next
        // read.
        UserResourceKey key = new UserResourceKey();
        key.setSheetKey(sheetKey);
        stringRedisTemplate.delete(buildUserResourceRedisKey(key));
    }

    private Set<Long> loadUserResourceRelation(UserResourceKey key) {
        String redisKey = buildUserResourceRedisKey(key);
        Set<Long> resourceIds = userResourceRelationCacheLoader.load(key);
        Set<String> resourceStringIds = Sets.newHashSet();
        for (Long resourceId : resourceIds) {
            resourceStringIds.add(resourceId.toString());
        }
        BoundHashOperations<String, String, String> operations = stringRedisTemplate.boundHashOps(redisKey);
        if(resourceStringIds.isEmpty()){
            operations.put(key.getUserId().toString(), PermissionConstant.EMPET_INDEX);
        }else{
            operations.put(key.getUserId().toString(), joiner.join(resourceStringIds));
        }
        return resourceIds;
    }

    private String buildUserResourceRedisKey(UserResourceKey key) {
        // The user id is not part of the key, so a key with only the sheet key set, as
        // flashAllSheet builds, names the same hash. Example: tenement t1 and sheet s give
        // PERMISSION_CLIENT_USER_CACHE:t1:s.
        return "PERMISSION_CLIENT_USER_CACHE:" + permissionClientProperties.getTenementKey() + ":" + key.getSheetKey();
    }

}
