/*
 * Runs the client with the Redis cache strategy and checks how grants are stored in Redis. There
 * is one hash per tenement and sheet, with a field per user id. Each field holds comma-separated
 * resource ids, or an empty marker for a user with none.
 */
package cn.com.talrevex.permission.client;

import static org.assertj.core.api.Assertions.assertThat;

import cn.com.talrevex.permission.client.common.user.UserResourceKey;
import cn.com.talrevex.permission.client.common.user.strategy.RedisUserResourceCacheStrategy;
import cn.com.talrevex.permission.client.common.user.strategy.UserResourceCacheStrategy;
import cn.com.talrevex.permission.client.constant.PermissionConstant;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * The different properties give this class its own Spring context.
 */
@TestPropertySource(properties = "permission.client.cache-strategy=REDIS")
class RedisCacheStrategyTest extends ServerTestSupport {

    @Resource
    private UserResourceCacheStrategy userResourceCacheStrategy;
    @Resource
    private PermissionClient permissionClient;

    private static UserResourceKey key(String sheet, long userId) {
        UserResourceKey key = new UserResourceKey();
        key.setSheetKey(sheet);
        key.setUserId(userId);
        return key;
    }

    @Test
    void keepsGrantsInTheSheetHash() throws Exception {
        assertThat(userResourceCacheStrategy).isInstanceOf(RedisUserResourceCacheStrategy.class);
        String sheet = newSheet();
        Long a = newResource(sheet, 0, "default", "a");
        grantResources(sheet, 1L, a);
        awaitEventsHandled();
        // Tenement demo comes from ServerTestSupport's properties.
        String hash = "PERMISSION_CLIENT_USER_CACHE:demo:" + sheet;

        assertThat(userResourceCacheStrategy.findUserResourceCache(key(sheet, 1L))).containsExactly(a);
        assertThat(stringRedisTemplate.opsForHash().get(hash, "1")).isEqualTo(a.toString());
        assertThat(userResourceCacheStrategy.findUserResourceCache(key(sheet, 2L))).isEmpty();
        // User 2 has no grants, so the marker is stored instead of an empty value, and the next
        // read still yields an empty result.
        assertThat(stringRedisTemplate.opsForHash().get(hash, "2")).isEqualTo(PermissionConstant.EMPET_INDEX);
        assertThat(userResourceCacheStrategy.findUserResourceCache(key(sheet, 2L))).isEmpty();

        // A value written by hand is read back as it is, spaces after commas included, without
        // asking the server.
        stringRedisTemplate.opsForHash().put(hash, "1", "5, 6");
        assertThat(userResourceCacheStrategy.findUserResourceCache(key(sheet, 1L))).containsExactlyInAnyOrder(5L, 6L);
        userResourceCacheStrategy.cleanUserResourceCache(key(sheet, 1L));
        // Cleaning writes the user's grants from the server back in, so the field again holds a's
        // id.
        assertThat(stringRedisTemplate.opsForHash().get(hash, "1")).isEqualTo(a.toString());

        // Flushing the sheet deletes the whole hash.
        userResourceCacheStrategy.flashAllSheet(sheet);
        assertThat(stringRedisTemplate.hasKey(hash)).isFalse();
    }

    @Test
    void managementChangesReachTheRedisCache() throws Exception {
        String sheet = newSheet();
        Long a = newResource(sheet, 0, "default", "a");
        awaitEventsHandled();
        // The grant is made after this check, so the cached answer must change for the await below
        // to pass.
        assertThat(permissionClient.hasResource(sheet, 1L, "a")).isFalse();
        grantResources(sheet, 1L, a);
        await(() -> permissionClient.hasResource(sheet, 1L, "a"));
    }
}
