/*
 * Keeps the current user id per thread in a ThreadLocal. A caller sets it when a request arrives,
 * reads it during that request, and clears it afterwards.
 */
package cn.com.talrevex.permission.client.integration.user;

/**
 * user取得方式.默认,基于ThreadLocal
 *
 * @desc sdk需要知道userid。本身无法保存此id，userId的获取方式来自于使用者。
 *       使用者需要在请求进来时设置setCurrentUserId。
 *
 */
public class DefaultUserInfoBridge implements UserInfoBridge {

    private ThreadLocal<Long> userThreadLocal = new ThreadLocal<>();

    @Override
    public Long getCurrentUserId() {
        return userThreadLocal.get();
    }

    @Override
    public void setCurrentUserId(Long userId) {
        userThreadLocal.set(userId);
    }

    @Override
    public void clearCurrentUserId() {
        // remove drops this thread's entry, so a reused pooled thread starts its next request
        // without an id.
        userThreadLocal.remove();
    }

}
