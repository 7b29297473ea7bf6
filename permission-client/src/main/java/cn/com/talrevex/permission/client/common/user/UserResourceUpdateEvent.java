/*
 * Message telling clients to drop cached user resources for one user or for a whole sheet.
 */
package cn.com.talrevex.permission.client.common.user;

import java.io.Serializable;

import lombok.Data;

/**
 *  用户资源更新事件
 */
@Data
public class UserResourceUpdateEvent implements Serializable {

    private String tenementKey;

    private String sheetKey;

    private Boolean updateAllSheet;

    private Long userId;

}
