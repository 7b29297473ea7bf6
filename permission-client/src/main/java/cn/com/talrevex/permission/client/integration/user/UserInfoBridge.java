/*
 * Declares how the current request's user id is set, read and cleared.
 */
package cn.com.talrevex.permission.client.integration.user;

/**
 * user取得方式
 */
public interface UserInfoBridge {

    public Long getCurrentUserId();

    public void setCurrentUserId(Long userId);

    public void clearCurrentUserId();

}
