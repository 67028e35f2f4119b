/*
 * Checks stored login state. The saved user is parsed from the JSON string under "attrLoginUser",
 * and with nothing saved it is a user with id 0 rather than null. Clear empties the store, so
 * reads right after it fall back to their defaults. UserHelper.logout resets the token, the
 * refresh token, and the registered and refresh-once flags.
 */
package com.dalleno.info.shared;

import com.dalleno.info.TestHost;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.network.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {
    private SharedPreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        prefs = SharedPreferencesHelper.getInstance();
    }

    @Test
    public void savedUserReadsBackAndNobodyIsAnEmptyUser() {
        // Calling getUser_id directly shows that an empty store still gives an object, not null.
        assertEquals(0, prefs.getSavedUserModel().getUser_id());

        prefs.setString("attrLoginUser", "{\"user_id\":5,\"username\":\"ann\",\"first_name\":\"\"}");
        UserModel user = prefs.getSavedUserModel();
        assertEquals(5, user.getUser_id());
        assertEquals("ann", user.getUsername());
    }

    @Test
    public void clearWipesTheStoreAtOnce() {
        // setString returns the helper, so the two writes chain.
        prefs.setString("attrLoginUser", "{\"user_id\":5}").setBoolean("is_login", true);
        prefs.clear();
        // Read straight after clear, so the wipe must already be visible.
        assertEquals("", prefs.getString("attrLoginUser", ""));
        assertFalse(prefs.getBoolean("is_login", false));
    }

    @Test
    public void logoutResetsTheStoredLoginState() {
        UserHelper.setToken("t1");
        UserHelper.setRegistered(true);
        UserHelper.refreshUserDetailsOnce(true);
        UserHelper.setRefreshToken("r1");
        assertTrue(UserHelper.isRegistered());

        UserHelper.logout();

        assertEquals("", UserHelper.getToken());
        assertFalse(UserHelper.isRegistered());
        assertFalse(UserHelper.isRefreshUserDetailsOnce());
        assertEquals("", UserHelper.getRefreshToken());
    }
}
