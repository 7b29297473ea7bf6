/*
 * Shared string constants: two message binding names, and the marker the Redis cache stores for a
 * user with no resources.
 */
package cn.com.talrevex.permission.client.constant;

public class PermissionConstant {

    /**
     * 更新资源树消息绑定名
     */
    public static final String RESOURCE_TREE_UPDATE_BINDING_NAME = "permission";

    /**
     * 同步用户资源树消息绑定名
     */
    public static final String USER_RESOURCE_BINDING_NAME = "permissionUser";

    /**
     * 无权限索引
     */
    public static final String EMPET_INDEX = "$$empet-Index";

}
