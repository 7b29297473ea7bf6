package cn.com.talrevex.permission.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.permission.client.common.accesstoken.AccessTokenClient;
import cn.com.talrevex.permission.client.common.resource.ResourceTreeNode;
import cn.com.talrevex.permission.client.dto.RoleDto;
import cn.com.talrevex.permission.client.params.ResourceRelationParams;
import cn.com.talrevex.permission.client.params.ResourceSelectionParams;
import cn.com.talrevex.permission.client.params.RoleRelationParams;
import cn.com.talrevex.permission.client.remoteservice.RemoteRoleApiService;
import cn.com.talrevex.permission.client.remoteservice.RemoteUserResourceApiService;
import cn.com.talrevex.permission.client.remoteservice.RemoteUserRoleApiService;

import com.google.common.collect.Sets;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

class PermissionClientTest extends ServerTestSupport {

    @Resource
    private PermissionClient permissionClient;
    @Resource
    private PermissionClientProperties permissionClientProperties;
    @Resource
    private RemoteRoleApiService remoteRoleApiService;
    @Resource
    private RemoteUserResourceApiService remoteUserResourceApiService;
    @Resource
    private RemoteUserRoleApiService remoteUserRoleApiService;
    @Resource
    private ApplicationContext applicationContext;

    @Test
    void answersFromDirectAndRoleGrants() throws Exception {
        String sheet = newSheet();
        Long menu = newResource(sheet, 0, "default", "menu");
        Long read = newResource(sheet, menu, "json", "{\"keys\":\"orders:read\"}");
        newResource(sheet, menu, "default", "orders:write");
        ResourceRelationParams direct = new ResourceRelationParams();
        direct.setUserId(1L);
        direct.setResourceIdSet(Sets.newHashSet(menu));
        remoteUserResourceApiService.buildResourceRelation(token(), sheet, direct);
        RoleDto role = new RoleDto();
        role.setName("reader");
        role = remoteRoleApiService.createRole(token(), sheet, role);
        ResourceSelectionParams selection = new ResourceSelectionParams();
        selection.setRoleId(role.getId());
        selection.setAddIdSet(Sets.newHashSet(read));
        remoteRoleApiService.configRoleResourceRelation(token(), sheet, selection);
        RoleRelationParams roles = new RoleRelationParams();
        roles.setUserId(1L);
        roles.setRoleIdSet(Sets.newHashSet(role.getId()));
        remoteUserRoleApiService.buildRoleRelation(token(), sheet, roles);

        assertThat(permissionClient.hasResource(sheet, 1L, "menu")).isTrue();
        assertThat(permissionClient.hasResource(sheet, 1L, "orders:read")).isTrue();
        assertThat(permissionClient.hasResource(sheet, 1L, "orders:write")).isFalse();
        assertThat(permissionClient.hasResource(sheet, 1L, "unknown")).isFalse();
        assertThat(permissionClient.hasResource(sheet, 1L, "unknown", true)).isTrue();
        assertThat(permissionClient.findAllUserHasResourceIndex(sheet, 1L)).containsExactlyInAnyOrder("menu", "orders:read");
        assertThat(permissionClient.findAllUserHasResource(sheet, 1L)).extracting(ResourceTreeNode::getId).containsExactlyInAnyOrder(menu, read);
        assertThat(permissionClient.findAllUserHasResource(sheet, 2L)).isEmpty();
    }

    @Test
    void getsRenewsAndRefusesTokens() throws Exception {
        String first = accessTokenClient.getAccessToken();
        accessTokenClient.reflushAccessToken();
        String renewed = accessTokenClient.getAccessToken();
        assertThat(renewed).isNotEqualTo(first);
        assertThat(remoteSheetApiService.findSheet(renewed, newSheet())).isNotNull();
        assertThatThrownBy(() -> remoteSheetApiService.findSheet(first, "any")).hasMessageContaining("access token");

        String secret = permissionClientProperties.getTenementSecret();
        permissionClientProperties.setTenementSecret("wrong");
        try {
            AccessTokenClient client = new AccessTokenClient();
            applicationContext.getAutowireCapableBeanFactory().autowireBean(client);
            assertThatThrownBy(client::getAccessToken).hasCauseInstanceOf(BizException.class);
        } finally {
            permissionClientProperties.setTenementSecret(secret);
        }
    }
}
