/*
 * A role in a sheet. The server fills in id on creation.
 */
package cn.com.talrevex.permission.client.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 角色信息
 */
@Data
public class RoleDto implements Serializable {

    private Long id;

    private String name;
}
