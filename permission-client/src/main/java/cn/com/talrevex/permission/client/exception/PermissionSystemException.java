/*
 * Checked exception the permission aspect throws for a missing user id, a missing sheet key, or
 * denied access.
 */
package cn.com.talrevex.permission.client.exception;

public class PermissionSystemException extends Exception{

    public PermissionSystemException(String message) {
        super(message);
    }

    public PermissionSystemException(Throwable cause) {
        super(cause);
    }
}
