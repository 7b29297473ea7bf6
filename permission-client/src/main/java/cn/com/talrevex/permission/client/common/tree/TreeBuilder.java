/*
 * Builds a Tree from an unordered node list by attaching, in repeated passes, each node whose
 * parent is already in the tree. For root 0 and input [C(parent B), B(parent 0)], the first pass
 * attaches B and the second attaches C.
 */
package cn.com.talrevex.permission.client.common.tree;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.ListIterator;

/**
 * 树构建器
 */
public class TreeBuilder {


    public static <T extends TreeNodeShim> Tree<T> createTree(Long rootId, List<T> nodeList) {
        List<T> cache = Lists.newLinkedList();
        Tree<T> tree = new Tree<>(rootId);

        cache.addAll(nodeList);

        try {
            // Each pass removes the nodes it attaches. A pass that attaches none means some parent
            // id never appears, so building stops instead of looping forever.
            for (int size = cache.size(); size != 0; size = cache.size()) {
                ListIterator<T> items = cache.listIterator();
                while (items.hasNext()) {
                    T node = items.next();
                    if (tree.containsId(node.getParentId())) {
                        tree.addNode(node);
                        items.remove();
                    }
                }
                if (cache.size() == size) {
                    throw new RuntimeException("创建树时，存在无父节点的子节点");
                }
            }
        } catch (Exception e) {
            // Every failure, the orphan case included, ends here as one generic RuntimeException,
            // and the original cause is not kept.
            throw new RuntimeException("数据库中父子关系异常");
        }

        return tree;
    }


    public static <T extends TreeNodeShim> Tree<T> createTree(List<T> nodeList) {
        return createTree(0L, nodeList);
    }
}
