package cn.com.talrevex.permission.client.common.tree;

import java.io.Serializable;
import java.util.Comparator;

import lombok.Getter;
import lombok.Setter;

/**
 * 树节点基类
 *
 * Level 0 is the virtual root, so the first tier has level 1. Items compare by weight, null-safe:
 * two items without weight are equal, and a stable sort keeps their order.
 */
@Getter
@Setter
public abstract class TreeNodeShim implements Comparable<TreeNodeShim>, Serializable {

    /**
     * nullsFirst puts items without weight before weighted ones; weighted items ascend, so weight
     * 1 sorts before 5.
     */
    private static final Comparator<Integer> WEIGHT_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    /**
     * 层级
     */
    private int level;

    /**
     * 权重
     */
    private Integer weight;

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract Long getParentId();

    public abstract void setParentId(Long parentId);

    @Override
    public int compareTo(TreeNodeShim other) {
        // other must not be null.
        return WEIGHT_ORDER.compare(weight, other.getWeight());
    }
}
