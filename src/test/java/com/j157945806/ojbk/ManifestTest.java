/*
 * Reads the test app's own PackageInfo with GET_PERMISSIONS. It checks that JPUSH_MESSAGE from the
 * app's Manifest class is the first permission the app declares, and that it and
 * INTERACT_ACROSS_USERS_FULL are both requested.
 */
package com.j157945806.ojbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void theAppDeclaresAndRequestsItsPermissionNames() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // permissions is null when the app declares none, so this would fail with a
        // NullPointerException rather than an assertion message.
        assertEquals(Manifest.permission.JPUSH_MESSAGE, info.permissions[0].name);
        List<String> requested = Arrays.asList(info.requestedPermissions);
        assertTrue(requested.contains(Manifest.permission.JPUSH_MESSAGE));
        assertTrue(requested.contains(Manifest.permission.INTERACT_ACROSS_USERS_FULL));
    }
}
