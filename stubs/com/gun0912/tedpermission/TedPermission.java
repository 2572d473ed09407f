// Stand-in for TedPermission's entry point: TedPermission.with(context)...check().
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission {

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder extends PermissionBuilder<Builder> {

        private Builder(Context context) {
            super(context);
        }

        public void check() {
            checkPermissions();
        }
    }
}
