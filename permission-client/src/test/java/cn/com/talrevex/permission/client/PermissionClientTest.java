/*
 * Checks the client's answers from direct and role grants. Also checks the access token's life:
 * renewal, refusal of a replaced token, expiry and a wrong secret.
 */
package cn.com.talrevex.permission.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.permission.client.common.accesstoken.AccessTokenClient;
import cn.com.talrevex.permission.client.common.resource.ResourceTreeNode;
import cn.com.talrevex.permission.client.dto.AccessToken;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

class PermissionClientTest extends ServerTestSupport {

    @Resource
    private PermissionClient permissionClient;
    @Resource
    private PermissionClientProperties permissionClientProperties;
    @Resource
    private ApplicationContext applicationContext;

    @Test
    void answersFromDirectAndRoleGrants() throws Exception {
        // menu is a first-tier default resource, whose index is its context. Under it, read has a
        // json context whose keys give orders:read, and write is orders:write.
        String sheet = newSheet();
        Long menu = newResource(sheet, 0, "default", "menu");
        Long read = newResource(sheet, menu, "json", "{\"keys\":\"orders:read\"}");
        newResource(sheet, menu, "default", "orders:write");
        grantResources(sheet, 1L, menu);
        // menu is granted directly, and read is granted through a new role.
        grantRoles(sheet, 1L, newRole(sheet, read).getId());

        assertThat(permissionClient.hasResource(sheet, 1L, "menu")).isTrue();
        assertThat(permissionClient.hasResource(sheet, 1L, "orders:read")).isTrue();
        // Holding menu does not grant its children.
        assertThat(permissionClient.hasResource(sheet, 1L, "orders:write")).isFalse();
        assertThat(permissionClient.hasResource(sheet, 1L, "unknown")).isFalse();
        // The extra true makes an index unknown to the tree count as held.
        assertThat(permissionClient.hasResource(sheet, 1L, "unknown", true)).isTrue();
        assertThat(permissionClient.findAllUserHasResourceIndex(sheet, 1L)).containsExactlyInAnyOrder("menu", "orders:read");
        assertThat(permissionClient.findAllUserHasResource(sheet, 1L)).extracting(ResourceTreeNode::getId).containsExactlyInAnyOrder(menu, read);
        // User 2 has no grants, so the result is empty.
        assertThat(permissionClient.findAllUserHasResource(sheet, 2L)).isEmpty();
    }

    @Test
    @SuppressWarnings("unchecked")
    void getsRenewsAndRefusesTokens() throws Exception {
        String first = accessTokenClient.getAccessToken();
        accessTokenClient.reflushAccessToken();
        String renewed = accessTokenClient.getAccessToken();
        assertThat(renewed).isNotEqualTo(first);
        assertThat(remoteSheetApiService.findSheet(renewed, newSheet())).isNotNull();
        // The replaced token is refused by the server.
        assertThatThrownBy(() -> remoteSheetApiService.findSheet(first, "any")).hasMessageContaining("access token");

        // Reaches into the client's cached token and backdates its expiry to the epoch, so the
        // next call fetches a new token.
        AtomicReference<AccessToken> cached = (AtomicReference<AccessToken>) ReflectionTestUtils.getField(accessTokenClient, "reference");
        cached.get().setExpirationTime(new Date(0));
        assertThat(accessTokenClient.getAccessToken()).isNotEqualTo(renewed);

        String secret = permissionClientProperties.getTenementSecret();
        // The properties object is shared by the cached Spring context, so the secret is restored
        // in finally for later tests.
        permissionClientProperties.setTenementSecret("wrong");
        try {
            // A fresh client wired from the context has no cached token. It must ask the server
            // with the wrong secret, and it fails with a BizException cause.
            AccessTokenClient client = new AccessTokenClient();
            applicationContext.getAutowireCapableBeanFactory().autowireBean(client);
            assertThatThrownBy(client::getAccessToken).hasCauseInstanceOf(BizException.class);
        } finally {
            permissionClientProperties.setTenementSecret(secret);
        }
    }
}
