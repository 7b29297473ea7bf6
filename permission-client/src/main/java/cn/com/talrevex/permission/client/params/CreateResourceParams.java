/*
 * Input for a new resource. A parentId of 0 puts it in the first tier, and an unknown parent is
 * refused.
 */
package cn.com.talrevex.permission.client.params;

import java.io.Serializable;

import lombok.Data;

/**
 * 新建资源参数
 */
@Data
public class CreateResourceParams implements Serializable {

    private Long parentId;

    private String name;

    private String context;

    private String type;

    private Integer weight;
}
