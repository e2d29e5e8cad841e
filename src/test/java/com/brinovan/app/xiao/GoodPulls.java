package com.brinovan.app.xiao;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

/** The user's pulls on the tab lists of the goods manager and its search. */
class GoodPulls {

	/** The pull view around the list of the given tab. */
	static View pullView(Activity screen, int tab) {
		return GoodScreens.pages(screen).get(tab).findViewById(R.id.mPullRefreshView);
	}

	/** Pulls the tab's list down at its top, to load it again. */
	static void down(Activity screen, int tab) {
		GoodScreens.list(screen, tab).setSelection(0);
		TestSupport.advance(100);
		TestSupport.drag(pullView(screen, tab), 100, 500);
	}

	/** Pulls the tab's list up at its foot, to load the next page. */
	static void up(Activity screen, int tab) {
		ListView list = GoodScreens.list(screen, tab);
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.advance(100);
		TestSupport.drag(pullView(screen, tab), 500, 100);
	}

	/** Waits until the pull view of the tab no longer shows its refresh or load bar. */
	static void waitForTheEnd(Activity screen, int tab) {
		final View pull = pullView(screen, tab);
		TestSupport.waitFor("the pull to end", () -> !TestSupport.pulling(pull));
	}
}
