/*
 * Robolectric tests of the app's start. One checks that MainActivity's home tab loads the sliders
 * the server stores with showspace 1 and shows them in its banner pager. The other clicks each of
 * the five tab buttons in turn and reads the fragment in the container after each click through
 * shown. It checks that my study, with no one logged in, starts LoginActivity instead.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.PersonalCenterFragment;
import com.renlavan.sdll.mylib.fragment.BorrowFragment;
import com.renlavan.sdll.mylib.fragment.FindFragment;
import com.renlavan.sdll.mylib.fragment.HomeFragment;

import org.junit.Test;

/** The start: MainActivity, its home tab from the stub server, and its five tab buttons. */
public class StartTest extends AppTest {

	private Fragment shown(MainActivity main) {
		// A tab click commits its fragment transaction asynchronously, so it idles 300 ms before
		// reading the container.
		idleFor(300);
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void homeTabShowsTheServersSliders() {
		MainActivity main = startMain();
		// The sliders stored with showspace 1 are the ones the home tab is expected to load.
		int seeded = server.store().where("sliders", "showspace", 1).size();
		assertTrue(idleUntil(() -> AppUtility.getSliderMos().getSliderMos().size() == seeded));
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_banner_viewpager);
		idleUntil(() -> pager.getAdapter().getCount() > 0);
		// >= lets the pager report more pages than there are sliders.
		assertTrue(pager.getAdapter().getCount() >= seeded);
		// The first stored slider's title must be the first one the app keeps.
		assertEquals(server.store().where("sliders", "showspace", 1).get(0).get("title").getAsString(), AppUtility.getSliderMos().getSliderMos().get(0).getTitle());
	}

	@Test
	public void tabButtonsSwitchTabsAndMyStudyAsksForALogin() {
		MainActivity main = startMain();
		assertTrue(shown(main) instanceof HomeFragment);
		main.findViewById(R.id.btn_menu_discovery).performClick();
		assertTrue(shown(main) instanceof FindFragment);
		main.findViewById(R.id.btn_menu_personal).performClick();
		assertTrue(shown(main) instanceof PersonalCenterFragment);
		main.findViewById(R.id.btn_menu_borrow).performClick();
		assertTrue(shown(main) instanceof BorrowFragment);
		main.findViewById(R.id.btn_menu_home).performClick();
		assertTrue(shown(main) instanceof HomeFragment);
		// With no one logged in, my study starts LoginActivity instead of switching tabs.
		main.findViewById(R.id.btn_menu_my_study).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
