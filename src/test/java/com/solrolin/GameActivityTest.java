package com.solrolin;

import static com.solrolin.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.utils.Kits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<NativeHandleActivity> game;

    @Before
    public void start() throws Exception {
        setUp();
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup();
    }

    @After
    public void stop() throws Exception {
        game.pause().stop().destroy();
        tearDown();
    }

    @Test
    public void startsPluginsAndInitsTheSdk() throws Exception {
        assertTrue(unityMessage("SDKLinkUI.NorvofenCallBack").contains("\"code\":100"));
        System.err.println(Kits.getDeviceInfo());
    }
}
