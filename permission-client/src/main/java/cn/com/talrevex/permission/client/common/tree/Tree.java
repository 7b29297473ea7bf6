/*
 * Holds caller objects in a hierarchy under a fixed root id. A TreeNode structure keeps the
 * parent-child links, and objMap maps each id back to its object. Every list view walks the
 * TreeNode structure depth-first and swaps each node for its mapped object. Most reads and writes
 * go through a read-write lock, so many readers can work together while add and delete run alone.
 * A parent must be added before its children, which TreeBuilder ensures.
 */
package cn.com.talrevex.permission.client.common.tree;

import cn.com.talrevex.permission.client.exception.PermissionSystemException;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 数据结构树
 */
public class Tree<T extends TreeNodeShim> implements Serializable {

    /**
     * Root of the structure, created with VIRTUAL_PARENT_ID as its parent so the listings leave it
     * out.
     */
    private TreeNode rootNode;

    /**
     * Caller object for each added id; the structure holds only ids, so every view looks objects
     * up here.
     */
    private Map<Long, T> objMap = Maps.newHashMap();

    /**
     * Guards rootNode and objMap together; it is rebuilt in readObject because it is not
     * serialized.
     */
    private transient ReadWriteLock readWriteLock = new ReentrantReadWriteLock();


    /**
     * Package-private, so trees are made through TreeBuilder.
     */
    Tree(Long rootId) {
        rootNode = new TreeNode(rootId, TreeNode.VIRTUAL_PARENT_ID);
    }


    public boolean containsId(Long id) {
        try {
            readWriteLock.readLock().lock();
            return rootNode.containsId(id);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Counts the root's direct children, not every node in the tree.
     */
    public int size() {
        return rootNode.getChildSize();
    }

    /**
     * Copies onto the caller object the level the structure gave the node, which is one more than
     * its parent's level.
     */
    public void addNode(T shim) {
        try {
            readWriteLock.writeLock().lock();
            TreeNode node = new TreeNode(shim);
            rootNode.addChildNode(node);
            shim.setLevel(node.getLevel());
            objMap.put(shim.getId(), shim);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Only a node without children can be removed; deleting a parent makes TreeNode throw, and
     * that is rethrown as PermissionSystemException. An unknown id does nothing.
     */
    public void deleteNode(Long nodeId) throws Exception {
        try {
            readWriteLock.writeLock().lock();
            if (rootNode.containsId(nodeId)) {
                rootNode.deleteChildNode(nodeId);
                objMap.remove(nodeId);
            }
        } catch (Exception e) {
            throw new PermissionSystemException(e);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Depth-first order, with each parent placed before its own subtree, is what
     * transformTreeView's stack logic needs.
     */
    private List<T> getTreeView() {
        try {
            readWriteLock.readLock().lock();
            List<TreeNode> list = rootNode.getAllNode();
            return list.stream().map(node -> objMap.get(node.getId())).collect(Collectors.toList());
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    public T getNode(Long nodeId) {
        try {
            readWriteLock.readLock().lock();
            return this.objMap.get(nodeId);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Lists the objects on the path from the top-level ancestor down to destNodeId. The root is
     * left out, and an id not in the tree gives an empty list.
     */
    public List<T> getOneWayView(Long destNodeId) {
        try {
            readWriteLock.readLock().lock();
            List<Long> idSequence = Lists.newArrayList();
            rootNode.findNodeWay(destNodeId, idSequence);
            return idSequence.stream().map(id -> objMap.get(id)).collect(Collectors.toList());
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * The lock is transient, so a deserialized tree gets a new one.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        readWriteLock = new ReentrantReadWriteLock();
    }

    /**
     * 转换为树视图
     *
     * @param transform 对象转换
     */
    public <VIEW extends TreeView> List<VIEW> transformTreeView(Function<T, VIEW> transform) {
        // size counts the root's direct children, so zero means the tree has no nodes.
        if (size() == 0) {
            return Collections.emptyList();
        }

        List<VIEW> viewList = Lists.newArrayList();
        List<T> list = getTreeView();
        Stack<VIEW> stack = new Stack<>();
        for (T node : list) {
            VIEW item = transform.apply(node);

            Objects.requireNonNull(item);
            item.setId(node.getId());
            item.setParentId(node.getParentId());
            item.setLevel(node.getLevel());
            item.setWeight(node.getWeight());

            // The first item opens the stack as a top-level view; the stack then holds the chain
            // of ancestors of the item being placed.
            if (stack.isEmpty() && item.getLevel() == 1) {
                stack.push(item);
                viewList.add(item);
                continue;
            }


            VIEW top = stack.peek();
            // Pops the top and every deeper entry until the top is the new item's parent. For
            // levels 1,2,3,2,1 (A,B,C,D,E): B and C see a difference of -1, pop nothing, and
            // attach to A and B. D pops C and B and joins A. E pops D and A, leaves the stack
            // empty and becomes a top-level view.
            long levelDifference = top.getLevel() - item.getLevel();
            for (int i = 0; i <= levelDifference; i++) {
                stack.pop();
            }

            if (stack.isEmpty()) {
                viewList.add(item);
            } else {
                VIEW peek = stack.peek();
                peek.addChild(item);
            }
            stack.push(item);
        }
        return viewList;
    }

    /**
     * 获取树节点
     *
     * @param transform 对象转换
     */
    public <VIEW> List<VIEW> findAllTreeNode(Function<T, VIEW> transform) {
        // Returns a flat list in depth-first order. Tree fields are copied only onto results that
        // are TreeNodeShim; any other result is added unchanged.
        List<VIEW> result = Lists.newArrayList();
        for (T node : getTreeView()) {
            VIEW item = transform.apply(node);
            if (item instanceof TreeNodeShim) {
                TreeNodeShim view = (TreeNodeShim) item;
                view.setId(node.getId());
                view.setParentId(node.getParentId());
                view.setWeight(node.getWeight());
                view.setLevel(node.getLevel());
            }

            result.add(item);
        }
        return result;
    }
}
