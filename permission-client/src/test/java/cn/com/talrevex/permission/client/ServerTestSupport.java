/*
 * Base for the client tests. It starts one PermissionServer shared by every subclass and points
 * the auto-configured library at it. Its helpers create sheets, resources, roles and grants
 * through the management proxies, and each helper fetches a token from AccessTokenClient first.
 * Tests that wait on cached data poll with await, and use awaitEventsHandled to make sure every
 * event published so far has been handled.
 */
package cn.com.talrevex.permission.client;

import static org.assertj.core.api.Assertions.assertThat;

import cn.com.talrevex.permission.client.common.resource.ResourceTreeCache;
import cn.com.talrevex.permission.client.common.resource.ResourceTreeService;
import cn.com.talrevex.permission.client.constant.PermissionConstant;
import cn.com.talrevex.permission.client.constant.SheetModel;
import cn.com.talrevex.permission.client.common.accesstoken.AccessTokenClient;
import cn.com.talrevex.permission.client.dto.ResourceDto;
import cn.com.talrevex.permission.client.dto.RoleDto;
import cn.com.talrevex.permission.client.params.CreateResourceParams;
import cn.com.talrevex.permission.client.params.CreateSheetParams;
import cn.com.talrevex.permission.client.params.ResourceRelationParams;
import cn.com.talrevex.permission.client.params.ResourceSelectionParams;
import cn.com.talrevex.permission.client.params.RoleRelationParams;
import cn.com.talrevex.permission.client.remoteservice.RemoteResourceApiService;
import cn.com.talrevex.permission.client.remoteservice.RemoteRoleApiService;
import cn.com.talrevex.permission.client.remoteservice.RemoteSheetApiService;
import cn.com.talrevex.permission.client.remoteservice.RemoteUserResourceApiService;
import cn.com.talrevex.permission.client.remoteservice.RemoteUserRoleApiService;
import cn.com.talrevex.permission.service.PermissionServer;

import com.google.common.collect.Sets;

import java.util.Properties;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Resource;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The library wired by its auto-configuration against the stand-in server, started once per run on a
 * free port with the bundled seed (tenement "demo").
 */
@SpringBootTest(classes = ServerTestSupport.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "permission.client.tenement-key=demo", "permission.client.tenement-secret=demo-secret", "permission.client.instance-id=1"})
public abstract class ServerTestSupport {

    // A bare configuration, so that auto-configuration alone wires the library.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    // Static in the abstract base, so the server starts once when the class is initialized and
    // every subclass uses the same server.
    static final PermissionServer SERVER;

    static {
        Properties settings = new Properties();
        // Port 0 lets the server take a free port, which is read back through getPort.
        settings.setProperty("permission-service.port", "0");
        SERVER = PermissionServer.start(settings);
    }

    @DynamicPropertySource
    static void server(DynamicPropertyRegistry registry) {
        registry.add("permission-service.url", () -> "http://localhost:" + SERVER.getPort());
    }

    @Resource
    protected AccessTokenClient accessTokenClient;
    @Resource
    protected RemoteSheetApiService remoteSheetApiService;
    @Resource
    protected RemoteResourceApiService remoteResourceApiService;
    @Resource
    protected RemoteRoleApiService remoteRoleApiService;
    @Resource
    protected RemoteUserResourceApiService remoteUserResourceApiService;
    @Resource
    protected RemoteUserRoleApiService remoteUserRoleApiService;
    @Resource
    protected ResourceTreeService resourceTreeService;
    // Used to publish tree events and to read the Redis cache directly.
    @Resource
    protected StringRedisTemplate stringRedisTemplate;

    // Created on first need. JUnit makes a new instance per test by default, so each test that
    // waits on events gets its own sentinel sheet.
    private String sentinelSheet;

    protected String token() {
        return accessTokenClient.getAccessToken();
    }

    protected String newSheet() throws Exception {
        CreateSheetParams params = new CreateSheetParams();
        // A random key keeps tests apart on the shared server.
        params.setKey("sheet-" + UUID.randomUUID());
        params.setSheetModel(SheetModel.ROLE_PERMISSION);
        remoteSheetApiService.createSheet(token(), params);
        return params.getKey();
    }

    // The context doubles as the name. For type default, the tests then query the resource by that
    // same text.
    protected Long newResource(String sheetKey, long parentId, String type, String context) throws Exception {
        CreateResourceParams params = new CreateResourceParams();
        params.setParentId(parentId);
        params.setName(context);
        params.setType(type);
        params.setContext(context);
        ResourceDto resource = remoteResourceApiService.createResource(token(), sheetKey, params);
        return resource.getId();
    }

    // Even with no resource ids the selection is still sent, with an empty add set.
    protected RoleDto newRole(String sheetKey, Long... resourceIds) throws Exception {
        RoleDto role = new RoleDto();
        role.setName("role");
        role = remoteRoleApiService.createRole(token(), sheetKey, role);
        ResourceSelectionParams selection = new ResourceSelectionParams();
        selection.setRoleId(role.getId());
        selection.setAddIdSet(Sets.newHashSet(resourceIds));
        remoteRoleApiService.configRoleResourceRelation(token(), sheetKey, selection);
        return role;
    }

    protected void grantResources(String sheetKey, Long userId, Long... resourceIds) throws Exception {
        ResourceRelationParams params = new ResourceRelationParams();
        params.setUserId(userId);
        params.setResourceIdSet(Sets.newHashSet(resourceIds));
        remoteUserResourceApiService.buildResourceRelation(token(), sheetKey, params);
    }

    protected void grantRoles(String sheetKey, Long userId, Long... roleIds) throws Exception {
        RoleRelationParams params = new RoleRelationParams();
        params.setUserId(userId);
        params.setRoleIdSet(Sets.newHashSet(roleIds));
        remoteUserRoleApiService.buildRoleRelation(token(), sheetKey, params);
    }

    // Polls every 50 ms for up to 10 s. The final check runs once more after the loop, so a
    // condition that is never reached fails with the message.
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertThat(condition.getAsBoolean()).as("condition reached within 10 s").isTrue();
    }

    protected void publishResourceEvent(String tenementKey, String sheetKey, long version) {
        // Publishes on the Redis channel that carries tree-update events, with the tenement, sheet
        // and version as JSON fields.
        stringRedisTemplate.convertAndSend(PermissionConstant.RESOURCE_TREE_UPDATE_BINDING_NAME,
                "{\"tenementKey\":\"" + tenementKey + "\",\"sheetKey\":\"" + sheetKey + "\",\"version\":" + version + "}");
    }

    /**
     * Events are handed on one at a time in the order they came, so once a valid event for a sheet of
     * its own has reset that sheet's tree, every event published before it has been handled.
     */
    protected void awaitEventsHandled() throws Exception {
        if (sentinelSheet == null) {
            sentinelSheet = newSheet();
        }
        // This is the reference seen now. A reload installs a different object, which the != below
        // detects, and a null starting value also works.
        ResourceTreeCache before = resourceTreeService.findResourceTreeCacheBySheetKey(sentinelSheet);
        // The sentinel sheet has no resources, so version 0 does not lag behind its tree.
        publishResourceEvent("demo", sentinelSheet, 0);
        await(() -> resourceTreeService.findResourceTreeCacheBySheetKey(sentinelSheet) != before);
    }
}
