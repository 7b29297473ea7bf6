/*
 * A new sheet's key and model. A key already in use is refused with "in use", whatever the model.
 */
package cn.com.talrevex.permission.client.params;

import cn.com.talrevex.permission.client.constant.SheetModel;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 创建权限分片参数
 */
@Data
public class CreateSheetParams implements Serializable {

    @NotBlank
    private String key;

    @NotNull
    private SheetModel sheetModel;
}
