/*
 * Tests the team screens against the seeded server: the member list loaded ten at a time through
 * pull-up loads, the share sheet's SMS invite, a member's detail screen with its orders and call
 * button, and the older team activity launched directly. The helpers team() and failedPullsEnd()
 * drive the pull view through OrderTest.pull and wait on the main looper through TestSupport.
 * failedPullsEnd swaps AppData.HTTP_URL between the live server and a dead port, so the order of
 * its steps matters. setUp resets app state before each test.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The team: its members a page at a time, the invitation, a member's details and orders, and the
 * older team screen nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TeamTest {

	/**
	 * Gives each test fresh app state, so the pages and counts below depend on the seeded data
	 * alone.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static String title(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	/** Opens the team from the main screen, with all 14 members loaded. */
	private static MyTeamAct team() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_Team).performClick();
		MyTeamAct team = TestSupport.next(main, MyTeamAct.class);
		View root = team.getWindow().getDecorView();
		// The first page holds ten rows; a pull up (false) asks for the next page, bringing the
		// other four for 14 in all, which callers rely on.
		TestSupport.waitFor("the first page", () -> OrderTest.rows(root) == 10);
		OrderTest.pull(team.findViewById(R.id.mPullRefreshView), false);
		TestSupport.waitFor("the second page", () -> OrderTest.rows(root) == 14);
		return team;
	}

	@Test
	public void theTeamShowsItsMembersPagedAndInvitesByShare() {
		MyTeamAct team = team();
		View root = team.getWindow().getDecorView();
		assertEquals("我的团队(14)", title(team));
		// Newest first: 沈月 joined three days ago, 林晓 the first.
		assertEquals(Arrays.asList("沈月", "手机：", "13912340014", "发展人数：", "0", "佣金：", "0.00"), OrderTest.row(root, 0));
		assertEquals(Arrays.asList("林晓", "手机：", "13912340001", "发展人数：", "6"), OrderTest.row(root, 13).subList(0, 5));
		// With all 14 loaded, a further pull up adds no rows and shows the end-of-data toast
		// instead.
		OrderTest.pull(team.findViewById(R.id.mPullRefreshView), false);
		assertEquals("全部数据加载完成！", TestSupport.toast());
		assertEquals(14, OrderTest.rows(root));

		team.findViewById(R.id.invite_mems_bt).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(sheet.getWindow().getDecorView()).contains("分享到"));
		// The platform grid is found by position, as the second child of the content view's first
		// child; a change in the sheet's layout would move it.
		GridView platforms = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		platforms.performItemClick(null, 4, 0); // 短信
		// The SMS choice starts a SENDTO intent whose body carries the invite page link.
		Intent sms = shadowOf(team).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("h5/invite.html"));
	}

	@Test
	public void aMemberShowsItsDetailsAndOrdersAndCanBeCalled() {
		MyTeamAct team = team();
		ListView list = (ListView) team.findViewById(R.id.mListView);
		// Header views take the first ListView positions, so the 14th member sits at the header
		// count plus 13; newest first, that is the earliest member.
		list.performItemClick(null, list.getHeaderViewsCount() + 13, 0);
		MyTeamDetailAct member = TestSupport.next(team, MyTeamDetailAct.class);
		View root = member.getWindow().getDecorView();
		TestSupport.waitFor("its orders", () -> OrderTest.rows(root) == 10);
		assertEquals("团队成员详情", title(member));
		assertEquals("林晓", ((TextView) member.findViewById(R.id.team_mem_name_tv)).getText().toString());
		assertEquals("13912340001", ((TextView) member.findViewById(R.id.phone_num_tv)).getText().toString());
		assertEquals("6", ((TextView) member.findViewById(R.id.developer_mem_num)).getText().toString());
		// The seeded join date lies 200 days before now, so the expected text is worked out at run
		// time in the screen's yyyy-MM-dd form.
		String joined = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 200L * 24 * 3600 * 1000));
		assertEquals(joined, ((TextView) member.findViewById(R.id.band_time_tv)).getText().toString());
		assertEquals(View.VISIBLE, member.findViewById(R.id.team_mem_icon).getVisibility());
		List<String> first = OrderTest.row(root, 0);
		assertEquals(Arrays.asList("订单号：", "301001"), first.subList(0, 2));

		// Thirteen orders: the first pull up brings the last three, and the next finds none and
		// shows the end toast.
		OrderTest.pull(member.findViewById(R.id.mPullRefreshView), false);
		TestSupport.waitFor("all 13 orders", () -> OrderTest.rows(root) == 13);
		OrderTest.pull(member.findViewById(R.id.mPullRefreshView), false);
		assertEquals("全部数据加载完成！", TestSupport.toast());

		// The call button starts an ACTION_CALL intent with a tel URI holding the member's phone
		// number.
		member.findViewById(R.id.call_me_iv).performClick();
		Intent call = shadowOf(member).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912340001", call.getDataString());

		// 韩冰 has not opened a shop: no orders.
		member.findViewById(R.id.back).performClick();
		// The team list is still the same view, so the header count plus 11 picks another member.
		list.performItemClick(null, list.getHeaderViewsCount() + 11, 0);
		MyTeamDetailAct other = TestSupport.next(team, MyTeamDetailAct.class);
		TestSupport.waitFor("the empty state", () -> other.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals("韩冰", ((TextView) other.findViewById(R.id.team_mem_name_tv)).getText().toString());
		// With no shop, the member's icon is GONE and the empty view with its message replaces the
		// orders.
		assertEquals(View.GONE, other.findViewById(R.id.team_mem_icon).getVisibility());
		assertTrue(TestSupport.texts(other.getWindow().getDecorView()).contains("暂无订单数据！"));
	}

	/**
	 * Offline, a pull up ends (its bar goes); back online, the next pull up brings the page that
	 * failed, to all rows. Offline again, a pull down ends too.
	 */
	private static void failedPullsEnd(android.app.Activity screen, int all) {
		View root = screen.getWindow().getDecorView();
		View pull = screen.findViewById(R.id.mPullRefreshView);
		// Keeps the live URL so each offline spell can be undone; offline() points HTTP_URL at a
		// dead port.
		String online = AppData.HTTP_URL;
		TestSupport.offline();
		OrderTest.pull(pull, false);
		// pulling reads the bar texts, so this waits until the failed load has cleared its bar.
		TestSupport.waitFor("the failed load to end", () -> !TestSupport.pulling(pull));
		AppData.HTTP_URL = online;
		// Back online, a pull up must fetch the page that failed rather than skip it, bringing the
		// rows to all (14 members or 13 orders).
		OrderTest.pull(pull, false);
		TestSupport.waitFor("the page that failed", () -> OrderTest.rows(root) == all);
		TestSupport.offline();
		// A pull down (true) refreshes; advance runs the looper clock past any delay before the
		// bar is read.
		OrderTest.pull(pull, true);
		TestSupport.advance(1000);
		TestSupport.waitFor("the failed refresh to end", () -> !TestSupport.pulling(pull));
		// Restored so the caller goes on online.
		AppData.HTTP_URL = online;
	}

	@Test
	public void theTeamAndAMemberEndAFailedPullAndLoadThatPageOnTheNext() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_Team).performClick();
		MyTeamAct team = TestSupport.next(main, MyTeamAct.class);
		TestSupport.waitFor("the first page", () -> OrderTest.rows(team.getWindow().getDecorView()) == 10);
		failedPullsEnd(team, 14);

		ListView list = (ListView) team.findViewById(R.id.mListView);
		list.performItemClick(null, list.getHeaderViewsCount() + 13, 0);
		MyTeamDetailAct member = TestSupport.next(team, MyTeamDetailAct.class);
		TestSupport.waitFor("its orders", () -> OrderTest.rows(member.getWindow().getDecorView()) == 10);
		// The same helper serves both screens, since both page through a pull view with the same
		// id.
		failedPullsEnd(member, 13);
	}

	@Test
	public void theOlderTeamScreenOpensWhenStarted() {
		// Logs in first so the launched activity finds stored login data for its requests.
		TestSupport.mainScreen();
		TeamActivity team = TestSupport.launch(TeamActivity.class);
		View root = team.getWindow().getDecorView();
		TestSupport.waitFor("the members", () -> OrderTest.rows(root) == 10);
		assertEquals("我的团队", title(team));
		// This screen shows the member count in its own field, and its rows use their own wording
		// for shop state and commission.
		assertEquals("14", ((TextView) team.findViewById(R.id.teamActivity_txt_OffLine)).getText().toString());
		assertEquals(Arrays.asList("沈月", "13912340014", "尚未开店", "已贡献佣金0元"), OrderTest.row(root, 0));
		assertEquals(Arrays.asList("许诺", "13912340012", "目前团队发展2人", "已贡献佣金87.70元"), OrderTest.row(root, 2));
	}

	@Test
	public void theOlderTeamScreenEndsAFailedPullAndLoadsThatPageOnTheNext() {
		TestSupport.mainScreen();
		TeamActivity team = TestSupport.launch(TeamActivity.class);
		TestSupport.waitFor("the members", () -> OrderTest.rows(team.getWindow().getDecorView()) == 10);
		// The older screen pages the same 14 members, so the same helper applies.
		failedPullsEnd(team, 14);
	}
}
