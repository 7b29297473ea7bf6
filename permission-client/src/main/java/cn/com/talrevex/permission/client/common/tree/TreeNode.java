/*
 * A node in the permission tree that indexes its own subtree. childMap holds the direct children
 * in insertion order. allChildId maps each direct child's id to every id in that child's subtree,
 * the child included. Add, delete, contains and path searches use that index to pick the right
 * child at each level and walk down one level at a time. The root is marked by VIRTUAL_PARENT_ID
 * and is left out of listings and paths.
 */
package cn.com.talrevex.permission.client.common.tree;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 树节点
 */
public class TreeNode extends TreeNodeShim implements Serializable {

    /**
     * Parent id given only to the root, which tells getAllNode and findNodeWay to skip it.
     */
    protected static final Long VIRTUAL_PARENT_ID = -1L;

    private Long id;

    private Long parentId;

    /**
     * 一级子节点对象集合
     */
    private Map<Long, TreeNode> childMap = Maps.newLinkedHashMap();

    /**
     * 所有子节点集合
     */
    private Map<Long, Set<Long>> allChildId = Maps.newHashMap();


    TreeNode() {
    }

    TreeNode(Long id, Long parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    TreeNode(TreeNodeShim shim) {
        this.id = shim.getId();
        this.parentId = shim.getParentId();
    }

    /**
     * 新增子节点
     */
    public void addChildNode(TreeNode node) {
        Long cparentId = node.getParentId();

        /*如果挂在当前节点下面*/
        if (this.id.equals(cparentId)) {
            // A direct child sits one level below this node and starts its own index entry holding
            // its own id.
            node.setLevel(getLevel() + 1);
            this.childMap.put(node.getId(), node);
            putChildValue(node.getId(), node.getId());
            return;
        }

        // Deeper nodes are recorded in every ancestor's index on the way down. With
        // root→A(1)→B(2), adding C under 2 adds C's id to A's set in the root, then to B's set in
        // A, and B attaches it. A parent id found nowhere adds nothing.
        TreeNode childNode = findChildNode(cparentId);
        if (childNode != null) {
            putChildValue(childNode.getId(), node.getId());
            childNode.addChildNode(node);
        }
    }

    /**
     * 是否包含某子节点
     */
    private boolean containsChildValue(Long destId) {
        return findChildNode(destId) != null;
    }

    /**
     * 添加子节点
     */
    private void putChildValue(Long childId, Long destId) {
        if (!allChildId.containsKey(childId)) {
            allChildId.put(childId, Sets.newHashSet());
        }
        allChildId.get(childId).add(destId);
    }

    /**
     * 移除子节点
     */
    private void removeChildValue(Long childId, Long destId) {
        if (!allChildId.containsKey(childId)) {
            return;
        }
        allChildId.get(childId).remove(destId);
    }

    /**
     * 寻找子节点
     */
    private TreeNode findChildNode(Long destId) {
        // Linear scan over the direct children, returning the one whose subtree holds destId, or
        // null.
        for (Long childId : allChildId.keySet()) {
            if (allChildId.get(childId).contains(destId)) {
                return this.childMap.get(childId);
            }
        }
        return null;
    }

    /**
     * 删除叶节点
     */
    public void deleteChildNode(Long destId) throws Exception {
        // Only direct children are removed here, and only when they are leaves.
        if (childMap.containsKey(destId)) {
            if (childMap.get(destId).hasChild()) {
                throw new Exception("存在子节点，不能删除");
            }

            // A leaf's set holds only its own id, so its whole entry goes.
            allChildId.remove(destId);
            childMap.remove(destId);
            return;
        }

        // Recurses into the child whose subtree holds destId, then drops the id from that child's
        // set here on the way back up. This keeps every ancestor's index in step.
        TreeNode childNode = findChildNode(destId);
        if (childNode != null) {
            childNode.deleteChildNode(destId);
            removeChildValue(childNode.getId(), destId);
        }
    }

    /**
     * 获取深度遍历树列表
     *
     * @return 深度遍历树列表
     */
    public List<TreeNode> getAllNode() {
        List<TreeNode> nodeList = Lists.newLinkedList();
        if (!Objects.equals(this.parentId, VIRTUAL_PARENT_ID)) {
            nodeList.add(this);
        }

        if (hasChild()) {
            for (TreeNode childNode : this.childMap.values()) {
                List<TreeNode> childNodes = childNode.getAllNode();
                // Each child's subtree list is put in TreeNodeShim's natural order before it is
                // added after this node.
                Collections.sort(childNodes);
                nodeList.addAll(childNodes);
            }
        }

        return nodeList;
    }

    public int getChildSize() {
        return allChildId.size();
    }

    public boolean hasChild() {
        return !this.childMap.isEmpty();
    }

    public boolean containsId(Long id) {
        // True for this node's own id or any id in its subtree. The null check covers nodes built
        // with the no-argument constructor.
        return (Objects.nonNull(this.id) && this.id.equals(id)) || containsChildValue(id);
    }

    /**
     * 寻找id经过的节点链路
     */
    public void findNodeWay(Long destId, List<Long> nodeWayList) {
        // Adds this node's id, unless it is the root, then follows the one child whose subtree
        // holds destId. The list therefore runs from the top-level ancestor down to destId itself.
        if (!this.containsId(destId)) {
            return;
        }

        if (!Objects.equals(this.parentId, VIRTUAL_PARENT_ID)) {
            nodeWayList.add(this.id);
        }

        TreeNode childNode = findChildNode(destId);
        if (childNode != null) {
            childNode.findNodeWay(destId, nodeWayList);
        }
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
