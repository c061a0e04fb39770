/*
 * Walks the informational screens a user reaches. From the login screen it taps through Register
 * to the intro, and from the main screen's drawer it opens About. About then leads to the protocol
 * and to two guide pagers. Each hop clicks a view, takes the intent the screen started and builds
 * that activity, checking titles, the version text and page counts. The guides must finish when
 * their last page is tapped, and the main guide must start no screen of its own.
 */
package org.rennenix.mixun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.fromDrawer;
import static org.rennenix.mixun.ui.Screens.next;
import static org.rennenix.mixun.ui.Screens.settle;
import static org.rennenix.mixun.ui.Screens.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.rennenix.mixun.ui.regist.MiXunIntroActivity;
import org.rennenix.mixun.ui.regist.ProtocolActivity;
import org.rennenix.mixun.ui.regist.RegisterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Shows the pager's last page and taps it where the screen listens. */
    static void tapLastPage(ViewPager pager) throws Exception {
        // The last index is count − 1, so page 2 of a three-page guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Lets the pager lay out the page it moved to before its children are inspected.
        settle();
        // A pager can hold neighbouring pages as children too, so every child is checked: one with
        // a tv_start button gets that button tapped, otherwise the page itself is tapped if it
        // listens, and other pages are left alone.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.tv_start) != null) {
                pager.getChildAt(i).findViewById(R.id.tv_start).performClick();
            } else if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void introFromRegisterAboutWithProtocolAndGuidesFromTheDrawer() throws Exception {
        // setup runs the activity through create, start and resume so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_regist).performClick();
        RegisterActivity register = start(RegisterActivity.class, next(login));
        register.findViewById(R.id.tv_mixun_intro).performClick();
        MiXunIntroActivity intro = start(MiXunIntroActivity.class, next(register));
        assertEquals(intro.getString(R.string.regist_intro_actionbar_title), text(intro, R.id.tv_title));

        // Local user 10001 is created before fromDrawer builds a fresh MainActivity.
        LocalUser.create("10001", "abc123");
        AboutActivity about = start(AboutActivity.class, fromDrawer(R.id.tv_about));
        // The version line is the app_version format filled with "1.0".
        assertEquals(about.getString(R.string.app_version, "1.0"), text(about, R.id.tv_version));
        about.findViewById(R.id.tv_protocol).performClick();
        ProtocolActivity protocol = start(ProtocolActivity.class, next(about));
        assertEquals(protocol.getString(R.string.regist_protocol_actionbar_title), text(protocol, R.id.tv_title));

        about.findViewById(R.id.tv_welcome).performClick();
        GuideActivity guide = start(GuideActivity.class, next(about));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals("the bundled guide pages", 3, pages.getAdapter().getCount());
        tapLastPage(pages);
        assertTrue(guide.isFinishing());
        // getNextStartedActivity returns null here, so finishing the guide started nothing.
        assertNull("back to About, not on to the main screen", shadowOf(guide).getNextStartedActivity());

        about.findViewById(R.id.tv_chrome).performClick();
        ChromeGuideActivity chrome = start(ChromeGuideActivity.class, next(about));
        pages = (ViewPager) chrome.findViewById(R.id.vp_guide);
        // The Chrome guide has seven pages, so its last index is 6.
        assertEquals(7, pages.getAdapter().getCount());
        tapLastPage(pages);
        assertTrue(chrome.isFinishing());
    }
}
