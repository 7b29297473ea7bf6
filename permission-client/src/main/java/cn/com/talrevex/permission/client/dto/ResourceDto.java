/*
 * A resource as the management API returns it. Tests fetch one, change its context and send it
 * back to update it.
 */
package cn.com.talrevex.permission.client.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 资源信息
 */
@Data
public class ResourceDto implements Serializable {

    private Long id;

    /**
     * 0 为第一层
     */
    private Long parentId;

    private String name;

    private String context;

    /**
     * 资源类型, 即解析器的supportType: default 或 json
     */
    private String type;

    private Integer weight;
}
