/*
 * Robolectric tests for where the app goes at start-up. setUp calls TestSupport.resetStatics so
 * each test begins from a fresh-install state. The welcome screen starts its next screen after
 * 2500 ms of virtual time: the guide the first time, login once a user is stored, and the main
 * screen once the user is also marked logged in. The guide shows only once; a second launch
 * finishes at once and opens login.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The welcome screen and the guide, as the app starts on a fresh install and later.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() {
		TestSupport.resetStatics();
	}

	@Test
	public void freshInstallShowsTheGuideAndItsLastPageLeadsToLogin() {
		AnimWelActivity welcome = TestSupport.launch(AnimWelActivity.class);
		TestSupport.advance(2500);
		assertTrue(welcome.isFinishing());
		GuidingActivity guide = TestSupport.next(welcome, GuidingActivity.class);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// The guide has four pages, so index 3 is the last one; advancing 500 ms lets the page
		// change finish before the "立即体验" button is looked up.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		TestSupport.advance(500);
		TestSupport.withText(guide.getWindow().getDecorView(), "立即体验").performClick();
		TestSupport.next(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theGuideShowsOnceAndAKnownUserGoesToLoginOrTheMainScreen() {
		// The first launch marks the guide as seen, so the second launch finishes at once and
		// starts login.
		TestSupport.launch(GuidingActivity.class);
		GuidingActivity again = TestSupport.launch(GuidingActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// A stored user who is not logged in is sent to login; once IS_LOGIN is also set, the
		// welcome screen goes to BrinovanActivity.
		AppData.setUSR(TestSupport.app(), TestSupport.OWNER_PHONE);
		AnimWelActivity welcome = TestSupport.launch(AnimWelActivity.class);
		TestSupport.advance(2500);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		AppData.setIS_LOGIN(TestSupport.app(), true);
		welcome = TestSupport.launch(AnimWelActivity.class);
		TestSupport.advance(2500);
		next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(BrinovanActivity.class.getName(), next.getComponent().getClassName());
	}
}
