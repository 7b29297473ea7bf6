/*
 * Holds one sheet's resources as built by ResourceTreeService: a tree of nodes addressed by
 * resource id, and a multimap from each resource index to the ids of the nodes that carry it.
 * Index lookups use the multimap, and every other query is handed to the Tree.
 */
package cn.com.talrevex.permission.client.common.resource;

import cn.com.talrevex.permission.client.common.tree.Tree;
import cn.com.talrevex.permission.client.common.tree.TreeBuilder;
import cn.com.talrevex.permission.client.common.tree.TreeView;

import com.google.common.collect.HashMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

/**
 * 资源树缓存
 */
public class ResourceTreeCache {
    /**
     * 资源树节点
     */
    private Tree<ResourceTreeNode> resourceTree;
    /**
     * 资源标识的多对多缓存
     */
    private HashMultimap<String, Long> resourceIndexs;

    /**
     * The constructors are package-private, so instances come from code in this package such as
     * ResourceTreeService's loader.
     */
    ResourceTreeCache(Tree<ResourceTreeNode> resourceTree, HashMultimap<String, Long> resourceIndexs) {
        this.resourceTree = resourceTree;
        this.resourceIndexs = resourceIndexs;
    }

    ResourceTreeCache() {
        this.resourceTree = TreeBuilder.createTree(Collections.emptyList());
    }

    /**
     * 根据某一项权限标识获取其在树中的所有节点
     */
    public Set<Long> getResourceIdsByIndex(String resourceIndex) {
        // A blank index returns an empty set without touching the multimap.
        if (StringUtils.isBlank(resourceIndex)) {
            return Collections.emptySet();
        }
        // HashMultimap.get returns an empty collection for an absent key rather than null, so
        // callers can test isEmpty directly.
        return resourceIndexs.get(resourceIndex);
    }

    /**
     * 根据资源编号获取其对应的节点
     */
    public ResourceTreeNode getResource(Long resourceId) {
        return resourceTree.getNode(resourceId);
    }


    /**
     * 获取resourceTree的视图
     */
    public <T extends TreeView<T>> List<T> getResourceTree(Function<ResourceTreeNode, T> transform) {
        return resourceTree.transformTreeView(transform);
    }

    /**
     * 获取的所有节点
     */
    public <T> List<T> findAllResources(Function<ResourceTreeNode, T> transform) {
        return resourceTree.findAllTreeNode(transform);
    }

    /**
     * 获取某一节点的路径上所有的节点
     */
    public List<ResourceTreeNode> getResourceWay(Long resourceId) {
        return resourceTree.getOneWayView(resourceId);
    }
}
