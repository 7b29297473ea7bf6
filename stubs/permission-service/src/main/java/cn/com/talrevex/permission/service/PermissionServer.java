package cn.com.talrevex.permission.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in of the permission center server, kept in memory. Each method of the client's
 * {@code Remote*Service} interfaces is answered at {@code POST /<interface>/<method>}, its arguments a
 * JSON array: the access token first, then the sheet key. Changes are announced on the Redis channels
 * {@code permission} and {@code permissionUser}.
 *
 * <p>Settings (system properties): {@code permission-service.port} (8090), {@code permission-service.seed}
 * (a seed file; the bundled {@code seed.json} by default), {@code permission-service.token-seconds}
 * (7200), {@code permission-service.redis-host} (localhost) and {@code permission-service.redis-port} (6379).
 */
public class PermissionServer {

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static class Tenement {
        String key;
        String secret;
        Long instanceId;
        Map<String, Sheet> sheets = new HashMap<>();
    }

    static class Sheet {
        String key;
        String sheetModel;
        long version;
        Map<Long, JSONObject> resources = new LinkedHashMap<>();
        Map<Long, JSONObject> roles = new LinkedHashMap<>();
        Map<Long, Set<Long>> roleResources = new HashMap<>();
        Map<Long, Set<Long>> userResources = new HashMap<>();
        Map<Long, Set<Long>> userRoles = new HashMap<>();
    }

    static class Session {
        Tenement tenement;
        long expires;
    }

    private final Map<String, Tenement> tenements = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> updateTokens = new HashMap<>();
    private long lastId;
    private final long tokenMillis;
    private final HttpServer http;
    private final StatefulRedisConnection<String, String> connection;

    private PermissionServer(Properties settings) throws IOException {
        tokenMillis = 1000L * Long.parseLong(settings.getProperty("permission-service.token-seconds", "7200"));
        String seed = settings.getProperty("permission-service.seed");
        try (InputStream in = seed == null ? getClass().getResourceAsStream("/seed.json") : Files.newInputStream(Paths.get(seed))) {
            load(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        connection = RedisClient.create(RedisURI.create(settings.getProperty("permission-service.redis-host", "localhost"),
                Integer.parseInt(settings.getProperty("permission-service.redis-port", "6379")))).connect();
        http = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("permission-service.port", "8090"))), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PermissionServer start(Properties settings) {
        try {
            return new PermissionServer(settings);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("permission-service listening on port " + start(System.getProperties()).getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void load(JSONObject seed) {
        for (JSONObject t : seed.getJSONArray("tenements").toJavaList(JSONObject.class)) {
            Tenement tenement = new Tenement();
            tenement.key = t.getString("tenementKey");
            tenement.secret = t.getString("tenementSecret");
            tenement.instanceId = t.getLong("instanceId");
            tenements.put(tenement.key, tenement);
            for (JSONObject s : list(t.getJSONArray("sheets"))) {
                Sheet sheet = new Sheet();
                sheet.key = s.getString("key");
                sheet.sheetModel = s.getString("sheetModel");
                tenement.sheets.put(sheet.key, sheet);
                for (JSONObject resource : list(s.getJSONArray("resources"))) {
                    sheet.resources.put(seen(resource.getLong("id")), resource);
                }
                for (JSONObject role : list(s.getJSONArray("roles"))) {
                    sheet.roles.put(seen(role.getLong("id")), new JSONObject().fluentPut("id", role.get("id")).fluentPut("name", role.get("name")));
                    sheet.roleResources.put(role.getLong("id"), ids(role, "resourceIds"));
                }
                for (JSONObject user : list(s.getJSONArray("users"))) {
                    sheet.userResources.put(user.getLong("userId"), ids(user, "resourceIds"));
                    sheet.userRoles.put(user.getLong("userId"), ids(user, "roleIds"));
                }
            }
        }
    }

    private static Collection<JSONObject> list(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(JSONObject.class);
    }

    private long seen(long id) {
        lastId = Math.max(lastId, id);
        return id;
    }

    private static Set<Long> ids(JSONObject object, String name) {
        JSONArray array = object.getJSONArray(name);
        return array == null ? new HashSet<>() : new HashSet<>(array.toJavaList(Long.class));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            JSONArray args = JSON.parseArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                body = JSON.toJSONString(call(path[1], path[path.length - 1], args));
            }
        } catch (Refused e) {
            status = 400;
            body = e.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object call(String service, String method, JSONArray args) {
        if ("findAccessToken".equals(method)) {
            JSONObject params = args.getJSONObject(0);
            Tenement tenement = tenements.get(params.getString("tenementKey"));
            if (tenement == null || !tenement.secret.equals(params.getString("tenementSecret"))
                    || !Objects.equals(tenement.instanceId, params.getLong("instanceId"))) {
                throw new Refused("wrong tenement key, secret or instance id");
            }
            return newToken(tenement);
        }
        if ("updateAccessToken".equals(method)) {
            String accessToken = updateTokens.remove(args.getString(0));
            if (accessToken == null) {
                throw new Refused("unknown update token");
            }
            return newToken(sessions.remove(accessToken).tenement);
        }
        Session session = sessions.get(args.getString(0));
        if (session == null || System.currentTimeMillis() > session.expires) {
            throw new Refused("unknown or expired access token");
        }
        Tenement tenement = session.tenement;
        if ("createSheet".equals(method)) {
            JSONObject params = args.getJSONObject(1);
            if (tenement.sheets.containsKey(params.getString("key"))) {
                throw new Refused("sheet key in use: " + params.getString("key"));
            }
            Sheet sheet = new Sheet();
            sheet.key = params.getString("key");
            sheet.sheetModel = params.getString("sheetModel");
            tenement.sheets.put(sheet.key, sheet);
            return null;
        }
        Sheet sheet = tenement.sheets.get(args.getString(1));
        if (sheet == null) {
            throw new Refused("no sheet " + args.getString(1));
        }
        JSONObject params = args.size() > 2 && args.get(2) instanceof JSONObject ? args.getJSONObject(2) : new JSONObject();
        Long userId = args.size() > 2 && !(args.get(2) instanceof JSONObject) ? args.getLong(2) : params.getLong("userId");
        switch (method) {
            case "findSheet":
                return new JSONObject().fluentPut("key", sheet.key).fluentPut("sheetModel", sheet.sheetModel);
            case "removeSheet":
                tenement.sheets.remove(sheet.key);
                return null;
            case "findAllResources":
                return sheet.resources.values();
            case "findResourceTreeVersion":
                return sheet.version;
            case "findResource":
                return sheet.resources.get(args.getLong(2));
            case "createResource": {
                Long parentId = params.getLong("parentId");
                if (parentId == null || parentId != 0 && !sheet.resources.containsKey(parentId)) {
                    throw new Refused("no parent resource " + parentId);
                }
                JSONObject resource = new JSONObject(new LinkedHashMap<>()).fluentPut("id", ++lastId).fluentPut("parentId", parentId);
                sheet.resources.put(lastId, copyResource(params, resource));
                resourcesChanged(tenement, sheet);
                return resource;
            }
            case "updateResource":
                // The parent stays: a resource is not moved.
                copyResource(params, existing(sheet.resources, params.getLong("id"), "resource"));
                resourcesChanged(tenement, sheet);
                return null;
            case "deleteResource": {
                Long id = existing(sheet.resources, args.getLong(2), "resource").getLong("id");
                if (sheet.resources.values().stream().anyMatch(r -> id.equals(r.getLong("parentId")))) {
                    throw new Refused("resource " + id + " has children");
                }
                sheet.resources.remove(id);
                sheet.roleResources.values().forEach(set -> set.remove(id));
                sheet.userResources.values().forEach(set -> set.remove(id));
                resourcesChanged(tenement, sheet);
                return null;
            }
            case "findAllRoleBySheet":
                return sheet.roles.values();
            case "createRole": {
                JSONObject role = new JSONObject().fluentPut("id", ++lastId).fluentPut("name", params.getString("name"));
                sheet.roles.put(lastId, role);
                sheet.roleResources.put(lastId, new HashSet<>());
                return role;
            }
            case "updateRole":
                existing(sheet.roles, params.getLong("id"), "role").put("name", params.getString("name"));
                return null;
            case "deleteRole": {
                Long id = existing(sheet.roles, args.getLong(2), "role").getLong("id");
                sheet.roles.remove(id);
                sheet.roleResources.remove(id);
                sheet.userRoles.values().forEach(set -> set.remove(id));
                allUsersChanged(tenement, sheet);
                return null;
            }
            case "findAllResourceIdByRole":
                return sheet.roleResources.get(existing(sheet.roles, args.getLong(2), "role").getLong("id"));
            case "configRoleResourceRelation": {
                Set<Long> granted = sheet.roleResources.get(existing(sheet.roles, params.getLong("roleId"), "role").getLong("id"));
                granted.addAll(known(sheet.resources, params, "addIdSet"));
                granted.removeAll(known(sheet.resources, params, "removeIdSet"));
                allUsersChanged(tenement, sheet);
                return null;
            }
            case "findAllResourceIds": {
                Set<Long> resourceIds = new HashSet<>(sheet.userResources.getOrDefault(userId, new HashSet<>()));
                if ("RemotePermissionClientService".equals(service)) {
                    sheet.userRoles.getOrDefault(userId, new HashSet<>()).forEach(roleId -> resourceIds.addAll(sheet.roleResources.get(roleId)));
                }
                return resourceIds;
            }
            case "buildResourceRelation":
                sheet.userResources.computeIfAbsent(userId, id -> new HashSet<>()).addAll(known(sheet.resources, params, "resourceIdSet"));
                break;
            case "removeResourceRelation":
                sheet.userResources.getOrDefault(userId, new HashSet<>()).removeAll(ids(params, "resourceIdSet"));
                break;
            case "findAllRoleIds":
                return sheet.userRoles.getOrDefault(userId, new HashSet<>());
            case "buildRoleRelation":
                sheet.userRoles.computeIfAbsent(userId, id -> new HashSet<>()).addAll(known(sheet.roles, params, "roleIdSet"));
                break;
            case "removeRoleRelation":
                sheet.userRoles.getOrDefault(userId, new HashSet<>()).removeAll(ids(params, "roleIdSet"));
                break;
            case "batchSaveRoleRelation": {
                Set<Long> roleIds = known(sheet.roles, params, "roleIdSet");
                for (Long user : ids(params, "userIdSet")) {
                    sheet.userRoles.put(user, new HashSet<>(roleIds));
                    userChanged(tenement, sheet, user);
                }
                return null;
            }
            case "removeAllRelationByUserId":
                sheet.userResources.remove(userId);
                sheet.userRoles.remove(userId);
                break;
            default:
                throw new Refused("unknown method " + service + "." + method);
        }
        userChanged(tenement, sheet, userId);
        return null;
    }

    private JSONObject newToken(Tenement tenement) {
        Session session = new Session();
        session.tenement = tenement;
        session.expires = System.currentTimeMillis() + tokenMillis;
        String accessToken = UUID.randomUUID().toString();
        String updateToken = UUID.randomUUID().toString();
        sessions.put(accessToken, session);
        updateTokens.put(updateToken, accessToken);
        return new JSONObject().fluentPut("accessToken", accessToken).fluentPut("updateToken", updateToken)
                .fluentPut("expirationTime", new Date(session.expires));
    }

    private static JSONObject copyResource(JSONObject from, JSONObject to) {
        for (String field : new String[]{"name", "context", "type", "weight"}) {
            to.put(field, from.get(field));
        }
        return to;
    }

    private static JSONObject existing(Map<Long, JSONObject> items, Long id, String kind) {
        JSONObject item = items.get(id);
        if (item == null) {
            throw new Refused("no " + kind + " " + id);
        }
        return item;
    }

    private static Set<Long> known(Map<Long, JSONObject> items, JSONObject params, String name) {
        Set<Long> ids = ids(params, name);
        for (Long id : ids) {
            existing(items, id, "item of " + name);
        }
        return ids;
    }

    private void resourcesChanged(Tenement tenement, Sheet sheet) {
        sheet.version++;
        publish("permission", event(tenement, sheet).fluentPut("version", sheet.version));
    }

    private void userChanged(Tenement tenement, Sheet sheet, Long userId) {
        publish("permissionUser", event(tenement, sheet).fluentPut("userId", userId));
    }

    private void allUsersChanged(Tenement tenement, Sheet sheet) {
        publish("permissionUser", event(tenement, sheet).fluentPut("updateAllSheet", true));
    }

    private static JSONObject event(Tenement tenement, Sheet sheet) {
        return new JSONObject().fluentPut("tenementKey", tenement.key).fluentPut("sheetKey", sheet.key);
    }

    private void publish(String channel, JSONObject event) {
        connection.sync().publish(channel, event.toJSONString());
    }
}
