/*
 * Lists the permission groups that PermissionManager maps to runtime permissions.
 */
package permissions;

public enum PermissionType {
    BLUETOOTH,
    NOTIFICATIONS
}
