/*
 * Checks that changes made through the management API reload the client's cached resource tree and
 * each user's cached grants. Also checks that events from another tenement, or with an old
 * version, leave the tree alone.
 */
package cn.com.talrevex.permission.client;

import static org.assertj.core.api.Assertions.assertThat;

import cn.com.talrevex.permission.client.common.resource.ResourceTreeCache;
import cn.com.talrevex.permission.client.dto.RoleDto;
import cn.com.talrevex.permission.client.params.MultiRoleRelationParams;
import cn.com.talrevex.permission.client.params.ResourceSelectionParams;

import com.google.common.collect.Sets;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Changes made through the management API reach the cached data through the stream bindings.
 */
class ChangeEventsTest extends ServerTestSupport {

    @Resource
    private PermissionClient permissionClient;

    @Test
    void resourceEventReloadsTheTree() throws Exception {
        String sheet = newSheet();
        newResource(sheet, 0, "default", "a");
        // With the last argument true, an index missing from the tree counts as held, so "b"
        // passes before it exists.
        assertThat(permissionClient.hasResource(sheet, 1L, "b", true)).isTrue();
        newResource(sheet, 0, "default", "b");
        // Once the creation event reloads the tree, "b" is known, and user 1, who lacks it, is
        // refused.
        await(() -> !permissionClient.hasResource(sheet, 1L, "b", true));
    }

    @Test
    void foreignAndStaleResourceEventsLeaveTheTree() throws Exception {
        String sheet = newSheet();
        newResource(sheet, 0, "default", "a");
        newResource(sheet, 0, "default", "b");
        // Lets both creation events land before the tree is captured.
        awaitEventsHandled();
        ResourceTreeCache cached = resourceTreeService.findResourceTreeCacheBySheetKey(sheet);
        // First an event from another tenement, then an event whose version lags behind the two
        // changes already made.
        publishResourceEvent("other", sheet, 2);
        publishResourceEvent("demo", sheet, 1);
        awaitEventsHandled();
        // Identity, not equality, is checked: neither event replaced the cached tree.
        assertThat(resourceTreeService.findResourceTreeCacheBySheetKey(sheet)).isSameAs(cached);
    }

    @Test
    void userEventsReloadGrants() throws Exception {
        String sheet = newSheet();
        Long a = newResource(sheet, 0, "default", "a");
        RoleDto role = newRole(sheet);
        MultiRoleRelationParams members = new MultiRoleRelationParams();
        members.setUserIdSet(Sets.newHashSet(2L, 3L));
        members.setRoleIdSet(Sets.newHashSet(role.getId()));
        remoteUserRoleApiService.batchSaveRoleRelation(token(), sheet, members);
        awaitEventsHandled();
        // Users 2 and 3 now hold a role without resources, so none of the three users has "a" yet.
        assertThat(permissionClient.hasResource(sheet, 1L, "a")).isFalse();
        assertThat(permissionClient.hasResource(sheet, 2L, "a")).isFalse();
        assertThat(permissionClient.hasResource(sheet, 3L, "a")).isFalse();

        grantResources(sheet, 1L, a);
        // A direct grant alone must reach user 1's cached grants.
        await(() -> permissionClient.hasResource(sheet, 1L, "a"));

        ResourceSelectionParams selection = new ResourceSelectionParams();
        selection.setRoleId(role.getId());
        selection.setAddIdSet(Sets.newHashSet(a));
        remoteRoleApiService.configRoleResourceRelation(token(), sheet, selection);
        // Adding "a" to the role must reach the cached grants of every member.
        await(() -> permissionClient.hasResource(sheet, 2L, "a") && permissionClient.hasResource(sheet, 3L, "a"));
    }
}
