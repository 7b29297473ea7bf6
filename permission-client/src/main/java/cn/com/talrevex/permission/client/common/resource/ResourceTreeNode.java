/*
 * A node of the cached resource tree: the stored resource fields plus the indexes parsed from
 * context. Its equals and hashCode ignore the inherited level and weight.
 */
package cn.com.talrevex.permission.client.common.resource;

import cn.com.talrevex.permission.client.common.tree.TreeNodeShim;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资源树节点
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ResourceTreeNode extends TreeNodeShim {

    private Long id;

    private Long parentId;

    private String name;

    /**
     * 资源内容, 由资源类型对应的解析器解析为资源标识
     */
    private String context;

    /**
     * 资源标识
     */
    private Set<String> resourceIndexs;
}
