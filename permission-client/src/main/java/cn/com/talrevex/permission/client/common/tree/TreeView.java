/*
 * Base for tree views whose children have the subclass's own type. The Lombok accessors for id and
 * parentId fulfil TreeNodeShim's abstract ones.
 */
package cn.com.talrevex.permission.client.common.tree;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 树视图, 子节点挂在children下
 */
@Getter
@Setter
public abstract class TreeView<T extends TreeView<T>> extends TreeNodeShim {

    private Long id;

    private Long parentId;

    private List<T> children = Lists.newArrayList();

    public void addChild(T child) {
        children.add(child);
    }
}
