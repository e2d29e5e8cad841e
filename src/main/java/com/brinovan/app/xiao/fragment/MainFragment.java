/*
 * The home screen of the shop app. It first draws its header from values saved earlier. When the
 * network is up, it fires the shop-index, user-security, shop-info and team-invitation requests
 * back to back. Their JSON replies are saved to SharedPreferences and AppData, and then redrawn on
 * the UI thread through update_Data. Each request shows the loading dialog in onStart and closes
 * it in onFinish. A failed reply whose info mentions "token" calls get_TOKEN instead of showing a
 * toast. The link fields filled by the replies gate onClick, which asks for the data again while a
 * link is still empty.
 */
package com.brinovan.app.xiao.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brinovan.app.xiao.GoodAddActivity;
import com.brinovan.app.xiao.GoodManagerActivity;
import com.brinovan.app.xiao.MyIncomeActivity;
import com.brinovan.app.xiao.MyTeamAct;
import com.brinovan.app.xiao.OrderAct;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.ShopCalculateActivity;
import com.brinovan.app.xiao.ShopManagerActivity;
import com.brinovan.app.xiao.WebViewActivity;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseFragment;
import com.brinovan.app.xiao.base.GlobalTools;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar and for every menu entry wired in initView, and
 * onClick dispatches on the view id.
 */
public class MainFragment extends BaseFragment implements OnClickListener{
	public MainFragment(){}
	private View view,mView_camera;
	private ImageView mImg_Shop;
	private TextView mTxt_shopName,mTxt_TotalIncome,mShop_ID_tv;
	private LinearLayout mAdvertising_linear;
	private ImageView mAdvertising_iv;
	/**
	 * Shop name from the index reply, passed as the page title when entering the shop.
	 */
	private String title;
	/**
	 * The h5_1 link from the index reply; it stays null until that reply succeeds, so tapping
	 * enter-shop before then re-sends initData instead of opening a page.
	 */
	private String url;
	/**
	 * The h5 link from the index reply, handed to the web page as its shareUrl extra.
	 */
	private String shareUrl;

	/**
	 * The invitation reply fills these; share_url being empty makes the University entry request
	 * the invitation again instead of sharing.
	 */
	private String share_title;
	private String share_url;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root is kept in a field because initView looks up every child through it, so this
		// must run before onActivityCreated, which the fragment lifecycle guarantees.
		view =inflater.inflate(R.layout.fragment_main, null);
		return view;
	}
	
	/**
	 * Avatar display settings: a light-gray stub while loading, a default drawable for an empty or
	 * failed URI, and memory plus disk caching. RGB_565 uses 2 bytes per pixel against 4 for
	 * ARGB_8888.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.shape_lightgray)
	.showImageForEmptyUri(R.drawable.main_moren)
	.showImageOnFail(R.drawable.main_moren)
	.cacheInMemory()
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisc().build();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views and mHandler are set up before any request is sent, because the reply handlers
		// write into these views.
		initView();
		if (isNetworkConnected()) {
			initData();
			getUsrInfo();
			initInvitationUrl();
		}else {
			// Offline, no request goes out and only the loading dialog is shown; the header keeps
			// what update_Data drew from stored values inside initView.
			loading();
		}
	}
	
	
	private void initView() {
		// Created on the thread running onActivityCreated, so handleMessage runs on that thread's
		// looper.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				
				// retry the requests: onActivityCreated sends them back to back, so any may be the
				// refused one
				case 546:
					initData();
					getUsrInfo();
					initInvitationUrl();
					break;
				// request a new token
				case 547:
					get_TOKEN();
					break;
				}
			}
		};
		mImg_Shop = (ImageView) view.findViewById(R.id.imageView);
		mImg_Shop.setOnClickListener(this);
		mView_camera = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_avatar, null);
		mTxt_shopName = (TextView) view.findViewById(R.id.mainFragment_txt_shopName);
		mTxt_TotalIncome = (TextView) view.findViewById(R.id.mainFragment_txt_TotalIncome);
		mShop_ID_tv = (TextView) view.findViewById(R.id.mainFragment_txt_attention);
		view.findViewById(R.id.mainFragment_orderManager).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_GoodsManager).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_ShopManager).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_Team).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_Statistics).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_University).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_myIncome).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_add).setOnClickListener(this);
		view.findViewById(R.id.mainFragment_enterShop).setOnClickListener(this);
		mAdvertising_linear =(LinearLayout) view.findViewById(R.id.advertising_linear);
		mAdvertising_iv =(ImageView) view.findViewById(R.id.advertising_iv);
		// Draws the header from preferences saved in an earlier session, before any reply has
		// arrived.
		update_Data();
	}
	
	
	private void initData() {
		HttpRestClient.Shop_Index(getActivity(), new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					loading();
				}
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.e(TAG,content);
					// The screen may be gone before the reply arrives.
					if (getActivity() == null) {
						return;
					}
					try {
						JSONObject obj = new JSONObject(content);
						// A result of 1 means success; any other value carries its message in
						// info.
						if (obj.getInt("result")==1) {
							title=obj.getString("shop_name");
							// These keys are read back by update_Data, and shop_url is also used
							// by onClick as the share image.
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("shop_name", obj.getString("shop_name"));
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("total_financial", obj.getString("total_financial"));
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("month_income", obj.getString("month_income"));
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("month_sale_num", obj.getString("month_sale_num"));
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("month_visited", obj.getString("month_visited"));
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("shop_url", obj.getString("shop_url"));
							// The same shop_url value is also stored as the shop icon, which
							// update_ShopIcon later reads as a local file path.
							AppData.setSHOP_ICON(getActivity(), obj.getString("shop_url"));

							// Both h5 and h5_1 must be present: a missing key throws
							// JSONException, which skips every step after it, including the ad.
							JSONObject h51 = obj.getJSONObject("h5_1");
							JSONObject h5 = obj.getJSONObject("h5");
							shareUrl = h5.getString("url");
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("shop_url_h5",shareUrl);

							url = h51.getString("url");
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("shop_url_h51", url);

							String userID = obj.getString("user_id");
							AppData.setUser_ID(getActivity(),userID);
							
							// Posts the redraw to the UI thread, where update_Data re-reads the
							// preferences just written.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									update_Data();
								}
							});

							JSONObject adObj = obj.getJSONObject("ad");
							if(adObj != null){
								String tmp = adObj.getString("type");
								if(!TextUtils.isEmpty(tmp)){
									Integer.parseInt(tmp);
								}

								final String adUrl = adObj.getString("url");
								String image = adObj.getString("image");

								// The banner becomes visible only when an image address is given,
								// yet the click listener is attached in either case and opens the
								// ad's url in a WebViewActivity.
								if(!TextUtils.isEmpty(image)){
									mAdvertising_linear.setVisibility(View.VISIBLE);
									BrinoVanApplication.imageLoader.displayImage(image,mAdvertising_iv);
								}

								mAdvertising_linear.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(),WebViewActivity.class);
										intent.putExtra("url",adUrl);
										getActivity().startActivity(intent);
									}
								});
							}

						}else {
							// Any message containing the substring "token" triggers a token
							// refresh instead of a toast; the other three reply handlers follow
							// the same rule.
							if (obj.getString("info").contains("token")) {
								get_TOKEN();
							}else {
								ToastUtil.showText(getActivity(), obj.getString("info"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Closes the dialog opened in onStart whether the request succeeded or failed.
					destroyDialog();
				}
				
			});
	}

	/**
	 * Fetches the team invitation's h5 word and url into share_title and share_url. It is called
	 * on start, on the retry message, and from the University entry while share_url is empty.
	 */
	private void initInvitationUrl() {
		HttpRestClient.Team_Invatation(getActivity(), new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				loading();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e(TAG,content);
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.getInt("result")==1) {

						JSONObject h5 = obj.getJSONObject("h5");

						share_title=h5.getString("word");
						share_url = h5.getString("url");
					}else {
						if (obj.getString("info").contains("token")) {
							get_TOKEN();
						}else {
							ToastUtil.showText(getActivity(), obj.getString("info"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!TextUtils.isEmpty(content)) {
					Log.e(TAG,content);
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				destroyDialog();
			}

		});
	}


	/**
	 * Sends two independent requests. The Security and Shop_Info replies both write the real name
	 * and ID card to AppData, so whichever reply arrives last decides the stored values.
	 */
	private void getUsrInfo() {
		  HttpRestClient.Security(getActivity(), new AsyncHttpResponseHandler(){
      		@Override
      		public void onStart() {
      			super.onStart();
	      			loading();
      		}
      		
      		@Override
      		public void onSuccess(String content) {
      			super.onSuccess(content);
      			if (getActivity() == null) {
      				return;
      			}
      			try {
					JSONObject obj = new JSONObject(content);
					if (obj.getInt("result")==1) {
						AppData.setREAL_NAME(getActivity(),obj.getString("name"));
						AppData.setID_CARD(getActivity(),obj.getString("idcard"));
						AppData.setPHONE(getActivity(),obj.getString("mobile_phone"));
						AppData.setEMAIL(getActivity(),obj.getString("email"));
						AppData.setBANK_ID(getActivity(),obj.getString("bank_id"));
						AppData.setBANK_CARD(getActivity(),obj.getString("bankcard"));
						AppData.setBANK_NAME(getActivity(),obj.getString("bank_name"));
						// is_password is read as an int; a non-integer value throws JSONException
						// and skips the UI refresh below.
						AppData.setPAY_PSD_STATE(getActivity(),obj.getInt("is_password"));
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								update_Data();
							}
						});
					}else {
						if (obj.getString("info").contains("token")) {
							get_TOKEN();
						}else {
							ToastUtil.showText(getActivity(), obj.getString("info"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
      		}
      		
      		@Override
      		public void onFailure(Throwable error, String content) {
      			super.onFailure(error, content);
      		}
      		
      		@Override
      		public void onFinish() {
      			super.onFinish();
      			destroyDialog();
      		}
      	});
		  // Shop_Info's reply supplies the shop name that update_ShopName reads from AppData,
		  // along with shop ID and phone.
		  HttpRestClient.Shop_Info(getActivity(), new AsyncHttpResponseHandler() {
			  
			  @Override
			  public void onStart() {
				  super.onStart();
				  loading();
			  }
			  
			  @Override
			  public void onFinish() {
				  super.onFinish();
				  destroyDialog();
			  }
			  
			  @Override
			  public void onSuccess(String content) {
				  super.onSuccess(content);
				  if (getActivity() == null) {
					  return;
				  }
				  try {
					  JSONObject obj = new JSONObject(content);
					  if (obj.getInt("result")==1) {
						  AppData.setSHOP_NAME(getActivity(),obj.getString("shop_name"));
						  AppData.setSHOP_ID(getActivity(),obj.getString("shop_id"));
						  AppData.setSHOP_PHONE(getActivity(),obj.getString("shop_phone"));
						  AppData.setREAL_NAME(getActivity(),obj.getString("realname"));
						  AppData.setID_CARD(getActivity(),obj.getString("idcard"));
						  getActivity().runOnUiThread(new Runnable() {
							  @Override
							  public void run() {
								  update_Data();
							  }
						  });
					  }else {
						  if (obj.getString("info").contains("token")) {
							  get_TOKEN();
						  }else {
							  ToastUtil.showText(getActivity(), obj.getString("info"));
						  }
					  }
				  } catch (JSONException e) {
					  e.printStackTrace();
				  }
			  }
			  
			  @Override
			  public void onFailure(Throwable error, String content) {
				  super.onFailure(error, content);
			  }
		  });
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView:
			// Both the avatar and the shop-manager entry open the same screen with request code
			// Activity_Request_1.
			startActivityForResult(new Intent(getActivity(), ShopManagerActivity.class), AppData.Activity_Request_1);
			break;
		case R.id.mainFragment_enterShop:
			// Until the index reply has supplied url, a tap only re-sends initData; the user must
			// tap again once the reply is in.
			if (StringUtil.isEmpty(url)) {
				initData();
			}else {
				Intent web = new Intent(getActivity(), WebViewActivity.class);
				web.putExtra("title", title);
				web.putExtra("url", url);
				web.putExtra("shareUrl", shareUrl);
				// Tells WebViewActivity to offer sharing of shareUrl.
				web.putExtra("share", true);
				startActivity(web);
			}
			break;
		case R.id.mainFragment_myIncome:
			startActivity(new Intent(getActivity(), MyIncomeActivity.class));
			break;
		case R.id.mainFragment_add:
			startActivity(new Intent(getActivity(), GoodAddActivity.class));
			break;
		case R.id.mainFragment_orderManager:
			Intent intent = new Intent(getActivity(), OrderAct.class);
			startActivity(intent);
			break;
		case R.id.mainFragment_GoodsManager:
			startActivity(new Intent(getActivity(), GoodManagerActivity.class));
			break;
		case R.id.mainFragment_ShopManager:
			startActivityForResult(new Intent(getActivity(), ShopManagerActivity.class), AppData.Activity_Request_1);
			break;
		case R.id.mainFragment_Team:
			startActivity(new Intent(getActivity(), MyTeamAct.class));
			break;
		case R.id.mainFragment_Statistics:
			startActivity(new Intent(getActivity(), ShopCalculateActivity.class));
			break;
		case R.id.mainFragment_University:
			// Asks for the invitation again when its link (share_url) has not arrived yet.
			if (StringUtil.isEmpty(share_url)) {
				initInvitationUrl();
			}else {
			Data_Share share = new Data_Share();
			share.url = share_url;
			share.text = "政府扶持、零成本、零门槛、货源海关监管，一对一指导助你成为创业大咖";
			share.title = AppData.getSHOP_NAME(getActivity()) + "为你定制了一份创业计划";
			// Uses the stored shop image as the share picture, falling back to a fixed remote
			// image when none is stored.
			if (StringUtil.isEmpty(SharedPreferencesUtil.getInstance(getActivity()).getSharedString("shop_url"))) {
				share.img = "http://pic.orsoon.com/uploads/allimg/1602/10-1602041405460-L.png";
			}else {
				share.img = SharedPreferencesUtil.getInstance(getActivity()).getSharedString("shop_url");
			}
			GlobalTools.getInstance().share(share, getActivity(), true);
			}
			break;
		}
	}
	
	private void update_Data() {
		// Names longer than 6 characters keep their first two and last two characters with "**" in
		// between. For example, "ABCDEFGHIJ" (length 10) gives replace(2, 8, "**") and becomes
		// "AB**IJ"; names of 6 characters or fewer are shown whole.
		StringBuffer name = new StringBuffer(SharedPreferencesUtil.getInstance(getActivity()).getSharedString("shop_name"));
		if (name.length() > 6) {
			name.replace(2, name.length()-2, "**");
		}
		// The masked name is followed by a fixed suffix.
		mTxt_shopName.setText(name + "的洋货小栈");
		mTxt_TotalIncome.setText(SharedPreferencesUtil.getInstance(getActivity()).getSharedString("total_financial"));
		// The user ID shown here comes from AppData, where the index reply stores it.
		mShop_ID_tv.setText("ID："+AppData.getUser_ID(getActivity()));
		String shopUrl = SharedPreferencesUtil.getInstance(getActivity()).getSharedString("shop_url");
		// With no stored shop image, the avatar loads a fixed remote image instead.
		if(TextUtils.isEmpty(shopUrl)){
			shopUrl="http://pic.orsoon.com/uploads/allimg/1602/10-1602041405460-L.png";
		}
		BrinoVanApplication.imageLoader.displayImage(shopUrl, mImg_Shop, options);
	}

	/**
	 * Uploads the file at the stored shop-icon path, then saves the returned url as shop_url and
	 * shows it in the avatar. It does nothing when the path is empty or no file exists there.
	 */
	public void update_ShopIcon(){
		String img_path = AppData.getSHOP_ICON(getActivity());
		if (StringUtil.isEmpty(img_path)) {
			return;
		}
		File mFile = new File(img_path);
		if (mFile.exists()) {
			try {
				HttpRestClient.Shop_ICON(getActivity(), mFile, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
						loading();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.e(TAG,content);
						try {
							JSONObject obj = new JSONObject(content);
							// No result code is checked here: if the reply lacks "url",
							// JSONException is thrown and neither the preference nor the avatar
							// changes.
							SharedPreferencesUtil.getInstance(getActivity()).setSharedString("shop_url", obj.getString("url"));
							BrinoVanApplication.imageLoader.displayImage(obj.getString("url"), mImg_Shop,BrinoVanApplication.options);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						destroyDialog();
					}

				});
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Uses the same masking as update_Data but reads the name from AppData, which Shop_Info fills,
	 * rather than from the preference; an empty name leaves the label as it is.
	 */
	public void update_ShopName(){
		String name_ = AppData.getSHOP_NAME(getActivity());
		if (!StringUtil.isEmpty(name_)) {
			StringBuffer name = new StringBuffer(name_);
			if (name.length() > 6) {
				name.replace(2, name.length()-2, "**");
			}
			mTxt_shopName.setText(name + "的洋货小栈");
		}
	}

}
