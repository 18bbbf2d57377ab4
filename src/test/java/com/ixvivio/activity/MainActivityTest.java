package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvivio.AppTestSupport;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsAndSwipesMoveTogetherAndThePageSurvivesARestart() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager_mainActivity_content);
        View ordersTab = activity.findViewById(R.id.button_mainActivity_tab2);
        View accountTab = activity.findViewById(R.id.button_mainActivity_tab3);
        assertTrue(ordersTab.isSelected());

        accountTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(accountTab.isSelected());
        assertFalse(ordersTab.isSelected());

        pager.setCurrentItem(0, true);
        assertTrue(ordersTab.isSelected());
        assertFalse(accountTab.isSelected());

        accountTab.performClick();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(1, ((ViewPager) restored.findViewById(R.id.pager_mainActivity_content)).getCurrentItem());
        assertTrue(restored.findViewById(R.id.button_mainActivity_tab3).isSelected());
    }

    @Test
    public void backOnceShowsThePromptTwiceLeaves() throws Exception {
        AppTestSupport.freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出云扳手", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutUserSignsInTheDeviceAsGuest() throws Exception {
        AppTestSupport.freshApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        CloudWrenchUserManager users = CloudWrenchUserManager.with(RuntimeEnvironment.getApplication());
        await(users::isLogin);
        User guest = users.getUser();
        assertNotNull(guest.getTicket());
        assertTrue(guest.getNickName().startsWith("游客"));
        assertFalse(guest.isBindPhone());
    }

    @Test
    public void failedGuestSignInStoresNothing() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.breakBackend();
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(CloudWrenchUserManager.with(RuntimeEnvironment.getApplication()).isLogin());
    }
}
