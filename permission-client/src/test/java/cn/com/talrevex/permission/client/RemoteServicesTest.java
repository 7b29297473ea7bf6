/*
 * Exercises each management proxy once against the shared server, with each test on its own new
 * sheet. The tests check both successful calls and the refusals reported as BizException.
 */
package cn.com.talrevex.permission.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.permission.client.constant.SheetModel;
import cn.com.talrevex.permission.client.dto.ResourceDto;
import cn.com.talrevex.permission.client.dto.RoleDto;
import cn.com.talrevex.permission.client.params.CreateSheetParams;
import cn.com.talrevex.permission.client.params.MultiRoleRelationParams;
import cn.com.talrevex.permission.client.params.ResourceRelationParams;
import cn.com.talrevex.permission.client.params.ResourceSelectionParams;
import cn.com.talrevex.permission.client.params.RoleRelationParams;
import cn.com.talrevex.permission.client.remoteservice.RemotePermissionClientService;

import com.google.common.collect.Sets;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * One short test for each management interface, through the proxies.
 */
class RemoteServicesTest extends ServerTestSupport {

    @Resource
    private RemotePermissionClientService remotePermissionClientService;

    @Test
    void sheets() throws Exception {
        String sheet = newSheet();
        // newSheet creates sheets with the ROLE_PERMISSION model.
        assertThat(remoteSheetApiService.findSheet(token(), sheet).getSheetModel()).isEqualTo(SheetModel.ROLE_PERMISSION);
        CreateSheetParams again = new CreateSheetParams();
        again.setKey(sheet);
        again.setSheetModel(SheetModel.PERMISSION);
        // The same key with another model is still refused.
        assertThatThrownBy(() -> remoteSheetApiService.createSheet(token(), again))
                .isInstanceOf(BizException.class).hasMessageContaining("in use");
        remoteSheetApiService.removeSheet(token(), sheet);
        // A removed sheet can no longer be found.
        assertThatThrownBy(() -> remoteSheetApiService.findSheet(token(), sheet)).hasMessageContaining("no sheet");
    }

    @Test
    void resources() throws Exception {
        String sheet = newSheet();
        Long parent = newResource(sheet, 0, "default", "a");
        Long child = newResource(sheet, parent, "default", "b");
        // No resource has this id, so the parent is refused.
        assertThatThrownBy(() -> newResource(sheet, 999_999, "default", "c")).isInstanceOf(BizException.class);
        // Updating sends back the fetched resource with its context changed.
        ResourceDto changed = remoteResourceApiService.findResource(token(), sheet, child);
        changed.setContext("b2");
        remoteResourceApiService.updateResource(token(), sheet, changed);
        assertThat(remoteResourceApiService.findResource(token(), sheet, child).getContext()).isEqualTo("b2");
        // A resource that still has a child cannot be deleted.
        assertThatThrownBy(() -> remoteResourceApiService.deleteResource(token(), sheet, parent)).isInstanceOf(BizException.class);
        remoteResourceApiService.deleteResource(token(), sheet, child);
        assertThat(remoteResourceApiService.findAllResources(token(), sheet)).extracting(ResourceDto::getId).containsExactly(parent);
        // Four accepted changes (two creations, one update and one deletion) give version 4. The
        // two refused calls left the version unchanged.
        assertThat(remoteResourceApiService.findResourceTreeVersion(token(), sheet)).isEqualTo(4L);
    }

    @Test
    void roles() throws Exception {
        String sheet = newSheet();
        Long a = newResource(sheet, 0, "default", "a");
        RoleDto role = newRole(sheet, a);
        role.setName("renamed");
        // updateRole takes the whole role, here with a new name.
        remoteRoleApiService.updateRole(token(), sheet, role);
        assertThat(remoteRoleApiService.findAllRoleBySheet(token(), sheet)).extracting(RoleDto::getName).containsExactly("renamed");
        assertThat(remoteRoleApiService.findAllResourceIdByRole(token(), sheet, role.getId())).containsExactly(a);
        ResourceSelectionParams unknown = new ResourceSelectionParams();
        unknown.setRoleId(role.getId());
        unknown.setAddIdSet(Sets.newHashSet(999_999L));
        // A resource id that does not exist in the sheet cannot be added to a role.
        assertThatThrownBy(() -> remoteRoleApiService.configRoleResourceRelation(token(), sheet, unknown)).isInstanceOf(BizException.class);
        remoteRoleApiService.deleteRole(token(), sheet, role.getId());
        assertThat(remoteRoleApiService.findAllRoleBySheet(token(), sheet)).isEmpty();
    }

    @Test
    void userResources() throws Exception {
        String sheet = newSheet();
        Long a = newResource(sheet, 0, "default", "a");
        Long b = newResource(sheet, 0, "default", "b");
        grantResources(sheet, 7L, a, b);
        ResourceRelationParams params = new ResourceRelationParams();
        params.setUserId(7L);
        params.setResourceIdSet(Sets.newHashSet(a));
        // Removing a takes away only that direct grant, leaving b.
        remoteUserResourceApiService.removeResourceRelation(token(), sheet, params);
        assertThat(remoteUserResourceApiService.findAllResourceIds(token(), sheet, 7L)).containsExactly(b);
    }

    @Test
    void userRoles() throws Exception {
        String sheet = newSheet();
        Long first = newRole(sheet).getId();
        Long second = newRole(sheet).getId();
        grantRoles(sheet, 7L, first, second);
        RoleRelationParams params = new RoleRelationParams();
        params.setUserId(7L);
        params.setRoleIdSet(Sets.newHashSet(first));
        remoteUserRoleApiService.removeRoleRelation(token(), sheet, params);
        // Removing the first role leaves the second.
        assertThat(remoteUserRoleApiService.findAllRoleIds(token(), sheet, 7L)).containsExactly(second);

        MultiRoleRelationParams batch = new MultiRoleRelationParams();
        batch.setUserIdSet(Sets.newHashSet(7L, 8L));
        batch.setRoleIdSet(Sets.newHashSet(first));
        // Batch save sets exactly these roles for each user. User 7 loses its second role, and
        // user 8, which had none, gains the first.
        remoteUserRoleApiService.batchSaveRoleRelation(token(), sheet, batch);
        assertThat(remoteUserRoleApiService.findAllRoleIds(token(), sheet, 7L)).containsExactly(first);
        assertThat(remoteUserRoleApiService.findAllRoleIds(token(), sheet, 8L)).containsExactly(first);
    }

    @Test
    void permissionClientService() throws Exception {
        String sheet = newSheet();
        Long direct = newResource(sheet, 0, "default", "a");
        Long viaRole = newResource(sheet, 0, "default", "b");
        grantResources(sheet, 7L, direct);
        grantRoles(sheet, 7L, newRole(sheet, viaRole).getId());
        // The resource ids come from both the direct grant and the role.
        assertThat(remotePermissionClientService.findAllResourceIds(token(), sheet, 7L)).containsExactlyInAnyOrder(direct, viaRole);
        // Clears both kinds of relation for the user.
        remotePermissionClientService.removeAllRelationByUserId(token(), sheet, 7L);
        assertThat(remotePermissionClientService.findAllResourceIds(token(), sheet, 7L)).isEmpty();
    }
}
