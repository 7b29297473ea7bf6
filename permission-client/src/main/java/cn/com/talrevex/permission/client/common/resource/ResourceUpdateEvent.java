/*
 * Message saying that a sheet's resource tree changed. ResourceTreeService checks the tenant and
 * version before invalidating its cached tree.
 */
package cn.com.talrevex.permission.client.common.resource;

import java.io.Serializable;

import lombok.Data;

@Data
public class ResourceUpdateEvent implements Serializable {
    /**
     * 租户标识
     */
    private String tenementKey;
    /**
     * 表单id
     */
    private String sheetKey;
    /**
     * 资源树版本号
     */
    private Long version;
}
