/*
 * Answers permission questions for one user within one permission sheet by combining two caches:
 * the sheet's resource tree from ResourceTreeService, which maps each resource index to resource
 * ids, and the user's granted resource ids from UserResourceCacheStrategy. hasResource goes from
 * index to ids and checks for overlap with the user's ids. The find methods go the other way, from
 * the user's ids to tree nodes and then to those nodes' indexes.
 */
package cn.com.talrevex.permission.client;

import cn.com.talrevex.permission.client.common.resource.ResourceTreeCache;
import cn.com.talrevex.permission.client.common.resource.ResourceTreeNode;
import cn.com.talrevex.permission.client.common.resource.ResourceTreeService;
import cn.com.talrevex.permission.client.common.user.UserResourceKey;
import cn.com.talrevex.permission.client.common.user.strategy.UserResourceCacheStrategy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

public class PermissionClient {
    @Resource
    private UserResourceCacheStrategy userResourceCacheStrategy;
    @Resource
    private ResourceTreeService resourceTreeService;

    /**
     * 判断用户是否拥有该资源
     *
     * @param sheetKey:权限表单
     * @param userId:用户编号
     * @param resourceIndex:资源标识
     * @return true:表示有权限
     */
    public Boolean hasResource(String sheetKey, Long userId, String resourceIndex) {
        // Passing false means an index that the sheet does not contain counts as no permission.
        return hasResource(sheetKey, userId, resourceIndex, false);
    }

    // ignoreNotContainsResourceIndex 表示如何权限表单中不存在该资源标识，如何判断权限 true:表示直接通过  false：表示没有权限
    public Boolean hasResource(String sheetKey, Long userId, String resourceIndex, boolean ignoreNotContainsResourceIndex) {
        //对比用户的权限编号与对应的资源标识权限编号
        ResourceTreeCache resourceTreeCache = resourceTreeService.findResourceTreeCacheBySheetKey(sheetKey);
        Set<Long> resourceIds = resourceTreeCache.getResourceIdsByIndex(resourceIndex);
        // A blank index, or one that no resource in the sheet carries, gives an empty set, and the
        // flag alone decides the answer before any user data is loaded.
        if (resourceIds.isEmpty() && ignoreNotContainsResourceIndex) {
            return true;
        }
        if (resourceIds.isEmpty()) {
            return false;
        }
        UserResourceKey userResourceKey = new UserResourceKey();
        userResourceKey.setUserId(userId);
        userResourceKey.setSheetKey(sheetKey);
        Set<Long> relations = userResourceCacheStrategy.findUserResourceCache(userResourceKey);
        // Example: the index maps to {3, 7} and the user holds {7, 9}, so the intersection is {7}
        // and the result is true. If the user held only {9}, the result would be false.
        return !Sets.intersection(resourceIds, relations).isEmpty();
    }


    /**
     * 查询用户所拥有的资源权限的标识
     *
     * @param sheetKey:权限表单
     * @param userId:用户编号
     */
    public Set<String> findAllUserHasResourceIndex(String sheetKey, Long userId) {
        List<ResourceTreeNode> nodes = findAllUserHasResource(sheetKey, userId);
        Set<String> resourceIndexs = Sets.newHashSet();
        for (ResourceTreeNode node : nodes) {
            // Different nodes can carry the same index, and the set keeps one copy of each.
            resourceIndexs.addAll(node.getResourceIndexs());
        }
        return resourceIndexs;
    }

    /**
     * 查询用户所拥有的资源
     *
     * @param sheetKey:权限表单
     * @param userId:用户编号
     */
    public List<ResourceTreeNode> findAllUserHasResource(String sheetKey, Long userId) {
        UserResourceKey userResourceKey = new UserResourceKey();
        userResourceKey.setUserId(userId);
        userResourceKey.setSheetKey(sheetKey);
        Set<Long> relations = userResourceCacheStrategy.findUserResourceCache(userResourceKey);
        // Returning early skips loading the sheet's tree when the user holds nothing.
        if (relations.isEmpty()) {
            return Collections.emptyList();
        }
        ResourceTreeCache resourceTreeCache = resourceTreeService.findResourceTreeCacheBySheetKey(sheetKey);
        List<ResourceTreeNode> nodes = Lists.newArrayList();
        for (Long resourceId : relations) {
            ResourceTreeNode node = resourceTreeCache.getResource(resourceId);
            // A held id can lack a node, for example a resource that ResourceTreeService left out
            // because no resolver handled its type. Such ids are dropped instead of adding null.
            if (Objects.isNull(node)) {
                continue;
            }
            nodes.add(node);
        }
        return nodes;
    }
}
