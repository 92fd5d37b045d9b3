package com.pridevio.shete;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void launcherShowsSplashThenLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity a = TestSupport.start(SplashActivity.class, launch);
        assertNotNull(a.findViewById(R.id.imageView));
        assertEquals(ParentLogin.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
    }
}
