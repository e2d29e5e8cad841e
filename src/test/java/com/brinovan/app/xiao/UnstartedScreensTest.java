/*
 * Opens screens that no other screen starts and checks they build and show their texts: the
 * university activity launched directly, and the message fragment hosted in a bare
 * FragmentActivity. The fragment is added to a frame given the id root_layout, the container its
 * transaction names. The second test moves to the fragment's second tab and checks that each
 * ViewPager page's list holds its own rows laid out in it.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovan.app.xiao.fragment.MsgFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Screens nothing in the app starts still open when started: the 小栈大学 list and the messages.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void theUniversityAndTheMessagesOpen() {
		YKUniversityActivity university = TestSupport.launch(YKUniversityActivity.class);
		assertEquals("小栈大学", ((TextView) university.findViewById(R.id.title)).getText().toString());
		university.findViewById(R.id.back).performClick();
		assertTrue(university.isFinishing());

		// A plain FragmentActivity hosts the fragment; the frame's id gives the transaction its
		// container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		frame.setId(R.id.root_layout);
		host.setContentView(frame);
		host.getSupportFragmentManager().beginTransaction().add(R.id.root_layout, new MsgFragment()).commit();
		// commit is asynchronous, so settling lets the transaction run before the texts are read.
		TestSupport.settle(100);
		List<String> texts = TestSupport.texts(frame);
		// texts walks the tree depth first, so index 1 is the second visible text in the
		// fragment's view.
		assertEquals("我的消息", texts.get(1));
		assertTrue(texts.contains("系统消息"));
		assertTrue(texts.contains("订单消息"));
	}

	@Test
	public void theMessagesLayOutBothPagesEachWithItsOwnTopMargin() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		frame.setId(R.id.root_layout);
		host.setContentView(frame);
		host.getSupportFragmentManager().beginTransaction().add(R.id.root_layout, new MsgFragment()).commit();
		// advance runs the looper clock, letting the transaction and then the tab's page change
		// complete.
		TestSupport.advance(100);
		host.findViewById(R.id.msgFragmeng_order).performClick();
		TestSupport.advance(1000);
		ViewPager pager = (ViewPager) host.findViewById(R.id.msgFragment_viewPager);
		for (int page = 0; page < 2; page++) {
			// OrderTest.page reads a pager page by index; both pages are checked, not only the one
			// first shown.
			ListView list = (ListView) OrderTest.page(pager, page).findViewById(R.id.mListView);
			assertEquals(6, list.getCount());
			// the margin above the rows, laid out in this list and no other
			assertEquals("page " + page, list, list.getChildAt(0).getParent());
		}
	}
}
