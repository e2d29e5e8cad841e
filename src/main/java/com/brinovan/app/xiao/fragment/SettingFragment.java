/*
 * Runs the settings screen: it wires click handlers for logout, help, about and cache clearing,
 * and binds a toggle to the stored "sw" flag. The cache label is refreshed in onResume and again
 * after a pooled background task clears the image loader caches and posts cacheClearedMsg to the
 * handler. The cache size is a recursive byte total of the image loader's cache directory,
 * formatted by getCacheSizeString. initView and the executor are set up in onActivityCreated and
 * both read view, so they depend on onCreateView having run first.
 */
package com.brinovan.app.xiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brinovan.app.xiao.AboutActivity;
import com.brinovan.app.xiao.LoginActivity;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.UI.ProgressDialog;
import com.brinovan.app.xiao.UI.SwitchButton;
import com.brinovan.app.xiao.WebViewActivity;
import com.brinovan.app.xiao.BrinovanActivity;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseFragment;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingFragment extends BaseFragment implements View.OnClickListener{

	
	private SwitchButton mSwitchButton;
	private ExecutorService mExecutorService;
	private View view;
	private CommonDialog dialog = null;
	
	private ProgressDialog.Builder mBuilder;
	private ProgressDialog mDialog;
	/**
	 * Sent as the "what" of the message that ends cache clearing; the handler reacts the same way
	 * to any message.
	 */
	private int cacheClearedMsg = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, null);
		return view;
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// A cached pool creates threads as needed, so repeated clear taps each get a worker
		// instead of queuing.
		mExecutorService = Executors.newCachedThreadPool();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty size string covers both zero bytes and sizes too small to show, so the label
		// then drops its bracketed size.
		if(!TextUtils.isEmpty(getCacheSizeString())){
			((TextView) view
					.findViewById(R.id.clear_tv)).setText("清除缓存 ("+getCacheSizeString()+")");
		}else{
			((TextView) view
					.findViewById(R.id.clear_tv)).setText("清除缓存");
		}
	}
	
	private void initView() {
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title)).setText("更多");
		
		view.findViewById(R.id.settingActivity_btn).setOnClickListener(this);
		view.findViewById(R.id.settingFragment_help).setOnClickListener(this);
		view.findViewById(R.id.settingFragment_about).setOnClickListener(this);
		view.findViewById(R.id.settingFragment_clear).setOnClickListener(this);
		
		
		
		mSwitchButton = (SwitchButton) view.findViewById(R.id.settingFragment_tui);
		mSwitchButton.setStatus(getSWstate());
		mSwitchButton.setOnSwitchChangedListener(new SwitchButton.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(SwitchButton switchButton, int status) {
				
				// Status 1 stores true; any other status stores false.
				if(status==1){
					SharedPreferencesUtil.getInstance(getActivity()).setSharedBoolean("sw", true);
				}else{
					SharedPreferencesUtil.getInstance(getActivity()).setSharedBoolean("sw", false);
				}
			}
		});
		mBuilder = new ProgressDialog.Builder(getActivity());
		mDialog = mBuilder.create();
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((BrinovanActivity)getActivity()).tend_2_First();
			break;
		
		case R.id.settingActivity_btn://退出登录
			// Logout finishes every activity the application tracks, clears the login flag and
			// stored data, and only then opens LoginActivity on a fresh stack.
			BrinoVanApplication.getsInstance().finishAll();
			AppData.setIS_LOGIN(getActivity(), false);
			AppData.removeData(getActivity());
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.settingFragment_help://帮助中心
			Intent web = new Intent(getActivity(), WebViewActivity.class);
			web.putExtra("title", "帮助中心");
			web.putExtra("url", AppData.HTTP_URL+"mobile_goods.php?mobile=1&act=help_share");
			startActivity(web);
			break;
		case R.id.settingFragment_about://关于
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.settingFragment_clear:
			// Clearing only starts when a size is shown, so taps on an unlabelled row do nothing.
			if (!TextUtils.isEmpty(getCacheSizeString())) {
						mExecutorService.submit(new Runnable() {

							@Override
							public void run() {
								// Runs on a pool thread so disk deletion stays off the UI thread;
								// the label update is handed back through the handler.
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
								handler.sendEmptyMessage(cacheClearedMsg);
							}

						});
			}
			break;
		default:
			break;
		}
		
	}
	
	private boolean getSWstate(){
		// Defaults to true, so the switch starts on before the user has ever changed it.
		return SharedPreferencesUtil.getInstance(getActivity()).getSharedBoolean("sw", true);
	}
	
	
	
	/** 获取缓存的大小 */
	public String getCacheSizeString() {
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		// Worked examples: 600000 bytes gives 585 KB and "585.00KB"; 300000 bytes gives 292 KB,
		// under 500, so ""; 3000000 bytes gives 2929 KB, then 2929/1024.0 and "2.86M".
		long a = getCacheSize();
		String filesize = "";
		if (a == 0) {
			filesize = "";
		} else if (a < 1024) {
			filesize = a + "B";
		} else if (a / 1024 < 1024) {
			// a/1024 is long division, so the fraction is dropped before widening to double and KB
			// values always end in ".00".
			double b = a / 1024;
			if (b < 500) {
				filesize = "";
			} else {
				filesize = df.format(b) + "KB";
			}

		} else {
			filesize = df.format(a / 1024 / 1024.0) + "M";
		}
		return filesize;
	}

	/** 获取缓存文件夹 & 缓存大小 */
	public long getCacheSize() {
		File cacheDir = null;

		cacheDir = StorageUtils.getCacheDirectory(getActivity());
		// A missing cache directory counts as zero bytes, which getCacheSizeString turns into an
		// empty string.
		if (cacheDir.exists()) {
			return getFileSize(cacheDir);
		} else {
			return 0;
		}
	}

	/** 递归方式计算文件的大小 */
	public static long getFileSize(File f) {
		long size = 0;
		// Directories are walked depth first; files add their length and subdirectories recurse,
		// so nested cache folders are included.
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (File temp : files) {
				if (temp.isDirectory()) {
					size += getFileSize(temp);
				} else {
					size += temp.length();
				}
			}
		} else {
			size += f.length();
		}
		return size;
	}
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment, where view can be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtil.showText(getActivity(), "清除缓存成功");
			if(!TextUtils.isEmpty(getCacheSizeString())){
				((TextView) view.findViewById(R.id.clear_tv)).setText("清除缓存 ("+getCacheSizeString()+")");
			}else{
				((TextView) view.findViewById(R.id.clear_tv)).setText("清除缓存");
			}
		}
	};
	
}
