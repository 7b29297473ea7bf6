/*
 * Builds and caches one resource tree per sheet key. On a cache miss, the loader fetches all of
 * the sheet's resources with the current access token. It converts each resource's context into
 * indexes using the resolver registered for its type, then assembles a ResourceTreeCache. Entries
 * expire one hour after loading. A stream event for this tenant can invalidate a sheet sooner, and
 * the next lookup then rebuilds it.
 */
package cn.com.talrevex.permission.client.common.resource;

import cn.com.talrevex.application.boot.stream.annotation.StreamListener;
import cn.com.talrevex.permission.client.PermissionClientProperties;
import cn.com.talrevex.permission.client.common.accesstoken.AccessTokenClient;
import cn.com.talrevex.permission.client.common.resource.resolver.ResourceIndexResolver;
import cn.com.talrevex.permission.client.common.tree.Tree;
import cn.com.talrevex.permission.client.common.tree.TreeBuilder;
import cn.com.talrevex.permission.client.constant.PermissionConstant;
import cn.com.talrevex.permission.client.dto.ResourceDto;
import cn.com.talrevex.permission.client.remoteservice.RemoteResourceApiService;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 权限信息
 */
public class ResourceTreeService {
    private static final Logger log = LoggerFactory.getLogger(ResourceTreeService.class);

    /**
     * 资源解析逻辑
     */
    private Map<String, ResourceIndexResolver> resolverMap = Maps.newHashMap();

    @Resource
    private RemoteResourceApiService remoteResourceApiService;
    @Resource
    private AccessTokenClient accessTokenClient;
    @Resource
    private PermissionClientProperties permissionClientProperties;

    /**
     * 资源树缓存
     * {sheetkey}
     */
    private LoadingCache<String, ResourceTreeCache> treeCache = Caffeine
            .newBuilder()
            .expireAfterWrite(1L, TimeUnit.HOURS)
            .build(sheetKey -> {
                // The loader runs on the first get for a sheet key and again after expiry or
                // invalidation. It reads the injected fields only at call time, which happens
                // after injection is complete.
                String accessToken = accessTokenClient.getAccessToken();
                List<ResourceDto> resources = remoteResourceApiService.findAllResources(accessToken, sheetKey);
                HashMultimap<String, Long> resourceIndexs = HashMultimap.create();
                List<ResourceTreeNode> nodes = Lists.newArrayList();
                for (ResourceDto resource : resources) {
                    ResourceIndexResolver resolver = resolverMap.get(resource.getType());
                    // A resource whose type has no resolver is logged and left out of both the
                    // tree and the index map.
                    if (Objects.isNull(resolver)) {
                        log.warn("资源分片[" + sheetKey + "]无法解析的资源类型:" + resource.getType());
                        continue;
                    }
                    Set<String> resourceIndex = resolver.doResolver(resource.getContext());
                    //过滤错误数据
                    resourceIndex.remove(PermissionConstant.EMPET_INDEX);
                    for (String index : resourceIndex) {
                        // The mapping is many-to-many: one index can name several resources, and
                        // one resource can carry several indexes.
                        resourceIndexs.put(index, resource.getId());
                    }
                    ResourceTreeNode node = new ResourceTreeNode();
                    node.setId(resource.getId());
                    node.setParentId(resource.getParentId());
                    node.setName(resource.getName());
                    node.setContext(resource.getContext());
                    node.setResourceIndexs(resourceIndex);
                    node.setWeight(resource.getWeight());
                    nodes.add(node);
                }
                Tree<ResourceTreeNode> tree = TreeBuilder.createTree(nodes);
                return new ResourceTreeCache(tree, resourceIndexs);
            });

    public ResourceTreeCache findResourceTreeCacheBySheetKey(String sheetKey) {
        // On a miss, get loads synchronously, and Caffeine runs a single load per key while other
        // callers for that key wait.
        return treeCache.get(sheetKey);
    }

    /**
     * 给资源分析逻辑注入处理器
     */
    @Autowired
    public void setResolvers(List<ResourceIndexResolver> resolvers) {
        for (ResourceIndexResolver resolver : resolvers) {
            resolverMap.put(resolver.supportType(), resolver);
        }
    }

    @StreamListener(PermissionConstant.RESOURCE_TREE_UPDATE_BINDING_NAME)
    public void acceptResourceUpdateEvent(ResourceUpdateEvent event) {
        // Events for other tenants are ignored.
        if (!StringUtils.equals(event.getTenementKey(), permissionClientProperties.getTenementKey())) {
            return;
        }
        String accessToken = accessTokenClient.getAccessToken();
        Long version = remoteResourceApiService.findResourceTreeVersion(accessToken, event.getSheetKey());
        // Example: an event with version 4 while the server reports 5 is stale and ignored. An
        // event with version 5 or higher invalidates the sheet.
        if (event.getVersion() < version) {
            return;
        }
        log.debug("权限分片" + event.getSheetKey() + "发生更新");
        // The entry is dropped rather than reloaded, so the tree is rebuilt only when the sheet is
        // next requested.
        treeCache.invalidate(event.getSheetKey());
    }
}
