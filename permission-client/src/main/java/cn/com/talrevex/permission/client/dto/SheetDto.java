/*
 * Serializable sheet description holding its key and permission model, both required when bean
 * validation is applied; Lombok generates the accessors.
 */
package cn.com.talrevex.permission.client.dto;

import cn.com.talrevex.permission.client.constant.SheetModel;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 权限分片信息
 */
@Data
public class SheetDto implements Serializable {
    /**
     * 权限分片key
     */
    @NotBlank
    private String key;

    @NotNull
    private SheetModel sheetModel;

}
