/*
 * Hosts the four main pages in a pager that changes page through four bottom tabs. Each tab click
 * first resets every tab to gray text with a plain icon through initTable, then highlights the
 * chosen tab and moves the pager, and two of the tabs also call initData on the page they open. On
 * create the activity hands itself to the application's addActivity, builds the pages and
 * registers an update check that can offer a download in a dialog. The back key must be pressed
 * twice within two seconds to quit. Results from launched screens are routed by result code to the
 * page-0 fragment.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.umeng.analytics.MobclickAgent;
import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.fragment.FindFragment;
import com.brinovan.app.xiao.fragment.MainFragment;
import com.brinovan.app.xiao.fragment.SettingFragment;
import com.brinovan.app.xiao.fragment.WebFragement;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BrinovanActivity extends FragmentActivity implements
		View.OnClickListener {

	private MyViewpager mViewPager;
	private Fragment firstFragment;
	private Fragment orderFragment;
	private Fragment findFragment;
	private Fragment settingFragment;

	/**
	 * Each tab is a text and an icon: selected means pink text and the underscore-suffixed
	 * drawable, unselected means gray text and the plain drawable.
	 */
	private TextView mFirst_txt;
	private ImageView mFirst_img;
	private TextView mOrder_txt;
	private ImageView mOrder_img;
	private TextView mFind_txt;
	private ImageView mFind_img;
	private TextView mSetting_txt;
	private ImageView mSetting_img;

	private List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Assigned when an update dialog is built; its button listeners read this field at click time
	 * to dismiss it.
	 */
	private CommonDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrinoVanApplication.getsInstance().addActivity(this);
		setContentView(R.layout.activity_brinovan);

		initView();
		MobclickAgent.openActivityDurationTrack(false);

		checkUpdate();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Skips super, so neither view nor fragment state is written to outState; after recreation,
	 * initView builds new fragments instead of the fragment manager restoring old ones.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		mFirst_img = (ImageView) findViewById(R.id.yk_img_first);
		mFirst_txt = (TextView) findViewById(R.id.yk_txt_first);
		mOrder_img = (ImageView) findViewById(R.id.yk_img_order);
		mOrder_txt = (TextView) findViewById(R.id.yk_txt_order);
		mFind_img = (ImageView) findViewById(R.id.yk_img_find);
		mFind_txt = (TextView) findViewById(R.id.yk_txt_find);
		mSetting_img = (ImageView) findViewById(R.id.yk_img_setting);
		mSetting_txt = (TextView) findViewById(R.id.yk_txt_setting);

		findViewById(R.id.yk_first).setOnClickListener(this);
		findViewById(R.id.yk_order).setOnClickListener(this);
		findViewById(R.id.yk_find).setOnClickListener(this);
		findViewById(R.id.yk_setting).setOnClickListener(this);

		mFirst_txt.setTextColor(getResources()
				.getColor(R.color.txt_pink_color));
		mFirst_img.setImageResource(R.drawable.icon_main_first_);

		firstFragment = new MainFragment();
		orderFragment = new WebFragement();
		findFragment = new FindFragment();
		settingFragment = new SettingFragment();

		// Page index follows the order of list, not the field names: index 1 is findFragment,
		// opened by the yk_order tab, and index 2 is orderFragment, a WebFragement, opened by the
		// yk_find tab.
		list.add(firstFragment);
		list.add(findFragment);
		list.add(orderFragment);
		list.add(settingFragment);
		FragmentPagerAdapter fa = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};

		mViewPager = (MyViewpager) findViewById(R.id.main_viewPager);
		mViewPager.setAdapter(fa);
		// With four pages, a limit of four keeps every page inside the offscreen range, so no
		// page's view is torn down when another tab is chosen.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setNoScroll(true);
		
		findViewById(R.id.yk_running).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Returns false for every key and never calls super; on back, exitBy2Click decides whether to
	 * quit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * Static, so the two-second window is shared by every instance; the Timer's own thread clears
	 * it, not the UI thread.
	 */
	private static Boolean isExit = false;

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// Example: a press at 0 s sets the flag and toasts; a press at 1.5 s finishes and exits; a
		// press at 2.5 s finds the flag already cleared and starts over.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			this.finish();
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keyed on resultCode, not requestCode. Any screen returning Activity_Result_2 refreshes the
		// shop name on page 0, and Activity_Result_1 refreshes its icon.
		switch (resultCode) {
		case AppData.Activity_Result_2:
			((MainFragment) firstFragment).update_ShopName();
			break;

		case AppData.Activity_Result_1:
			((MainFragment) firstFragment).update_ShopIcon();
			break;
		}
	}
	
	/**
	 * Registers a listener with PgyUpdateManager; when an update is reported, the result is parsed
	 * into an AppBean and a dialog offers its download URL.
	 */
	private void checkUpdate(){
		//检测更新
		PgyUpdateManager.register(this,
				new UpdateManagerListener() {
			
					@Override
					public void onUpdateAvailable(final String result) {
						// 将新版本信息封装到AppBean中
						final AppBean appBean = getAppBeanFromString(result);
						CommonDialog.Builder b = new CommonDialog.Builder(
								BrinovanActivity.this);
						b.setTitle("温馨提示");
						b.setMessage("为避免影响使用，请更新洋货小栈！");
						// The negative button is the one that starts the download; the positive
						// button only dismisses.
						b.setNegativeButton(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startDownloadTask(
										BrinovanActivity.this,
										appBean.getDownloadURL());
								dialog.dismiss();
							}
						});

						b.setPositiveButton(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// The field is set before show, so both listeners dismiss this dialog; a
						// later update callback would replace it.
						dialog = b.create();
						dialog.show();
					}

					@Override
					public void onNoUpdateAvailable() {
						// 没有更新是回调此方法
					}
				});
	}	

	@Override
	public void onClick(View v) {
		// Every case keeps the same order: initTable clears all highlights, then one tab is
		// highlighted and the pager moves, so exactly one tab looks selected afterwards.
		switch (v.getId()) {
		case R.id.yk_first:
			initTable();
			mFirst_txt
					.setTextColor(getResources().getColor(R.color.txt_pink_color));
			mFirst_img.setImageResource(R.drawable.icon_main_first_);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.yk_order:
			initTable();
			mOrder_txt
					.setTextColor(getResources().getColor(R.color.txt_pink_color));
			mOrder_img.setImageResource(R.drawable.icon_main_find_);
			mViewPager.setCurrentItem(1);
			((FindFragment) findFragment).initData();
			break;
		case R.id.yk_find:
			initTable();
			mFind_txt.setTextColor(getResources().getColor(R.color.txt_pink_color));
			mFind_img.setImageResource(R.drawable.icon_main_kefu_);
			mViewPager.setCurrentItem(2);
			((WebFragement) orderFragment).initData();
			break;
		case R.id.yk_setting:
			initTable();
			mSetting_txt.setTextColor(getResources().getColor(R.color.txt_pink_color));
			mSetting_img.setImageResource(R.drawable.icon_main_more_);
			mViewPager.setCurrentItem(3);
			break;
		}
	}

	private void initTable() {
		mFirst_txt.setTextColor(getResources()
				.getColor(R.color.txt_gray_color));
		mOrder_txt
				.setTextColor(getResources().getColor(R.color.txt_gray_color));
		mFind_txt.setTextColor(getResources()
				.getColor(R.color.txt_gray_color));
		mSetting_txt.setTextColor(getResources().getColor(
				R.color.txt_gray_color));

		mFirst_img.setImageResource(R.drawable.icon_main_first);
		mOrder_img.setImageResource(R.drawable.icon_main_find);
		mFind_img.setImageResource(R.drawable.icon_main_kefu);
		mSetting_img.setImageResource(R.drawable.icon_main_more);

	}

	/**
	 * Public entry for code outside the activity to return to page 0 with the same highlighting as
	 * tapping the first tab.
	 */
	public void tend_2_First() {
		initTable();
		mFirst_txt
				.setTextColor(getResources().getColor(R.color.txt_pink_color));
		mFirst_img.setImageResource(R.drawable.icon_main_first_);
		mViewPager.setCurrentItem(0);
	}

}
