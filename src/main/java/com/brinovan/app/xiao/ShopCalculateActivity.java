/*
 * Shows a shop statistics screen: order, sales, commission and click totals, a line chart of one
 * metric over time, and thumbnails of up to three goods. The order, sales and commission tiles set
 * diagram_status, and the time dialog sets time_status. Each change re-runs http_sale for the
 * totals and chart and getOrderImgs for the thumbnails. The http_sale response refills the shared
 * xDatas/yDatas lists, which initMapData then redraws. Failed responses whose info mentions a
 * token go to get_TOKEN, and mHandler message 546 re-runs http_sale only while INDEX is 0.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.ListViewDialog;
import com.brinovan.app.xiao.UI.lineview.LineChartView;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCalculateActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mOrderLine, mSaleLine, mCommLine;
	private ImageView mSale_img_1, mSale_img_2, mSale_img_3;
	private TextView mTxt_time, chart_tip_tv, mSale_txt_order, mSale_txt_money, mSale_txt_comm, mGoodPvTv;
	private ListViewDialog mDialog_Time;
	private ListViewDialog.Builder mBuilder;
	private View Sale_Record, Sale_1, Sale_2, Sale_3;
	/**
	 * Raw JSON text of the last http_sale response whose result was 1.
	 */
	private String sale;

	/**
	 * Row labels for the time dialog, in row order: position 0 gives time_status "1", 1 gives "2"
	 * and 2 gives "3". The array length also sets the row count and the dialog height.
	 */
	private String TIME[] = { "全部", "最近一周", "最近一月" };
	/**
	 * Tracks which request ran last: http_sale sets 0 and http_flow sets 1. Message 546 retries
	 * only in the 0 case.
	 */
	private int INDEX = 0;

	/**
	 * Metric sent with http_sale and set only by the tile listeners: "1" orders, "2" sales, "3"
	 * commission. It also decides the type extra passed to the record screen.
	 */
	private String diagram_status = "1";
	/**
	 * Time range sent with http_sale, set from the time dialog row as position plus one.
	 */
	private String time_status = "1";

	/**
	 * These go through Color.parseColor on every initMapData call, so each must stay a valid
	 * #RRGGBB string or that call throws.
	 */
	static final String AXES_COLOR = "#FF0000";//坐标轴颜色
	static final String LINE_COLOR = "#ee5d86";//线条颜色
	static final String FILL_COLOR = "#fdeff3";//填充区颜色
	static final String TEXT_COLOR = "#444444";//文字颜色

	/**
	 * One pair of lists, shared by initData, http_sale and the chart. They are cleared and
	 * refilled in place, so the chart is always handed the same list objects.
	 */
	private List<String> xDatas = new ArrayList<String>();
	private List<String> yDatas = new ArrayList<String>();
	private LineChartView lineChartView;

	/**
	 * Looks up the chart view again, pushes the current points and the fixed styling into its
	 * parameters, then refreshes it. Any change to the lists is therefore shown only after this
	 * runs again.
	 */
	private void initMapData(List<String> xDatas, List<String> yDatas){
		lineChartView = (LineChartView) findViewById(R.id.chart_view);
		lineChartView.getLineParameters()
		.setXYDatas(xDatas, yDatas)//为线条对象设置X,Y坐标点的值
		.setLineColor(Color.parseColor(LINE_COLOR))//设置线条的颜色
		.setyAxesColor(Color.parseColor(AXES_COLOR))//设置Y轴线的颜色
		.setyAxesTextColor(Color.parseColor(TEXT_COLOR))//设置Y轴坐标上的文字的颜色
		.setyAxesTextSize(20)//设置Y轴坐标上的文字的大小
		.setxAxesColor(Color.parseColor(AXES_COLOR))//设置X轴轴线的颜色
		.setxAxesTextColor(Color.parseColor(TEXT_COLOR))//设置X轴坐标上的文字的颜色
		.setxAxesTextSize(20)//设置X轴坐标上的文字的大小
		.setFillColor(Color.parseColor(FILL_COLOR))//设置填充区的颜色
		.setLineValueTextSize(20);//设置线条所标定数字的值
		
		lineChartView.refreshChartView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_calculate);
		// initView must run first: it creates the handler, the tiles, the text views and the
		// dialog that the request callbacks and listeners use.
		initView();
		http_sale();
		getOrderImgs();
		// The chart is first drawn with these placeholder points, then redrawn from the server's
		// diagram data when http_sale succeeds.
		initData();
		initMapData(xDatas, yDatas);
	}

	private void initData() {
		// With no data yet, the chart gets x labels "0" to "3", each with y "0".
		for (int i = 0; i < 4; ++i) {//默认四个空数据点
			xDatas.add(i + "");
			yDatas.add("0");
		}
	}

	private void initView() {
		// Handles two message codes: 546 re-runs the summary request and 547 calls get_TOKEN. Any
		// other code is ignored.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 546:
					// Re-runs http_sale only when the last request was http_sale. When http_flow
					// set INDEX to 1, 546 does nothing.
					switch (INDEX) {
					case 0:
						http_sale();
						break;

					default:
						break;
					}
					break;

				case 547:
					get_TOKEN();
					break;

				default:
					break;
				}
			}

		};

		((TextView) findViewById(R.id.title)).setText("店铺统计");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.shopCalcu_Time).setOnClickListener(this);
		mTxt_time = (TextView) findViewById(R.id.shopCalcu_Time_txt);

		mOrderLine = (LinearLayout) findViewById(R.id.order_linear);
		mSaleLine = (LinearLayout) findViewById(R.id.sale_linear);
		mCommLine = (LinearLayout) findViewById(R.id.comm_linear);
		findViewById(R.id.shopCalcu_Record).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopCalculateActivity.this, CalRecordActivity.class);
				// Passes type 0 when one of the three metrics is selected, and type 1 otherwise.
				if (diagram_status.equals("1") || diagram_status.equals("2") || diagram_status.equals("3"))
					intent.putExtra("type", 0);
				else
					intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		chart_tip_tv = (TextView) findViewById(R.id.chart_tip_tv);

		mSale_txt_order = (TextView) findViewById(R.id.Sale_order);
		// Each tile listener follows the same steps: set its metric code and chart caption,
		// highlight itself with bg_line, grey the other two, then refetch the totals and
		// thumbnails.
		mOrderLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				diagram_status = "1";
				chart_tip_tv.setText("订单量");
				mSaleLine.setBackgroundResource(R.drawable.shape_lightgray);
				mOrderLine.setBackgroundResource(R.drawable.bg_line);
				mCommLine.setBackgroundResource(R.drawable.shape_lightgray);
				http_sale();
				getOrderImgs();
			}
		});

		mSale_txt_money = (TextView) findViewById(R.id.Sale_money);
		mSaleLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				diagram_status = "2";
				chart_tip_tv.setText("销售额");
				mSaleLine.setBackgroundResource(R.drawable.bg_line);
				mOrderLine.setBackgroundResource(R.drawable.shape_lightgray);
				mCommLine.setBackgroundResource(R.drawable.shape_lightgray);
				http_sale();
				getOrderImgs();
			}
		});

		mSale_txt_comm = (TextView) findViewById(R.id.Sale_comm);
		mCommLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				diagram_status = "3";
				chart_tip_tv.setText("佣金");
				mSaleLine.setBackgroundResource(R.drawable.shape_lightgray);
				mOrderLine.setBackgroundResource(R.drawable.shape_lightgray);
				mCommLine.setBackgroundResource(R.drawable.bg_line);
				http_sale();
				getOrderImgs();
			}
		});

		mGoodPvTv = (TextView) findViewById(R.id.good_pv_tv);

		mSale_img_1 = (ImageView) findViewById(R.id.Sale_img_1);
		mSale_img_2 = (ImageView) findViewById(R.id.Sale_img_2);
		mSale_img_3 = (ImageView) findViewById(R.id.Sale_img_3);
		Sale_Record = findViewById(R.id.shopCalcu_Record);
		Sale_1 = findViewById(R.id.Sale_1);
		Sale_2 = findViewById(R.id.Sale_2);
		Sale_3 = findViewById(R.id.Sale_3);

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		mBuilder = new ListViewDialog.Builder(this);
		// The dialog width is the screen width minus the dialog_dimen margin on each opening of
		// the activity.
		mBuilder.setWidth(width - getResources().getDimensionPixelOffset(R.dimen.dialog_dimen));
		mBuilder.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a fresh row on every call and labels it from TIME at the same position.
				View item = getLayoutInflater().inflate(R.layout.item_text_1,
						null);
				TextView txt = (TextView) item.findViewById(R.id.item_txt);
				txt.setText(TIME[position]);
				return item;
			}

			@Override
			public long getItemId(int position) {
				// Item and id carry no data: the click listener works from the position alone.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return TIME.length;
			}
		});
		mBuilder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mTxt_time.setText(TIME[position]);
				// For example, row 1 shows "最近一周" and sets time_status to "2" before refetching.
				// The thumbnails are refetched and the dialog closed whichever row was chosen.
				if (position == 0){
					time_status = "1";
					http_sale();
				}else if (position == 1){
					time_status = "2";
					http_sale();
				}else if (position == 2){
					time_status = "3";
					http_sale();
				}
					
				getOrderImgs();
				mDialog_Time.dismiss();
			}
		});
		mDialog_Time = mBuilder.create();
		// The height is one normal_height per row, so three rows give three times that dimension.
		mDialog_Time.setHeight(TIME.length * getResources().getDimensionPixelOffset(R.dimen.normal_height));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.shopCalcu_Time:
			mDialog_Time.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 促销数统计
	 */
	private void http_sale() {
		// Marks the summary as the last request, so handler message 546 will retry this method.
		INDEX = 0;
		HttpRestClient.Calcu_new_Sale(ShopCalculateActivity.this,diagram_status,time_status,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// loading here is paired with destroyDialog in onFinish, once per request.
						loading(); // 正在加载
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							// A result of 1 means success. Any other value shows the info text, or
							// calls get_TOKEN when that text contains "token".
							if (obj.getInt("result") == 1) {
								sale = content;
								mSale_txt_order.setText(obj.getString("ordernum"));
								mSale_txt_money.setText(obj.getString("money"));
								mSale_txt_comm.setText(obj.getString("yongji"));
								mGoodPvTv.setText(obj.getString("click"));
								
								JSONArray jsonArray=obj.getJSONArray("diagram");
								Log.i("drawMap", jsonArray.toString());
								// An empty diagram array leaves the lists as they were, so the
								// previous points, or the four zero placeholders, are drawn again.
								if (jsonArray!=null&&jsonArray.length()>0) {
									 xDatas.clear();
									 yDatas.clear();
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject temp = jsonArray.getJSONObject(j);
										// Each diagram entry adds one point: its month string is
										// the x label and its data string is the y value, kept in
										// server order.
										xDatas.add(temp.getString("month"));
										yDatas.add(temp.getString("data"));
										Log.i("drawMap", xDatas.toString()+"::"+yDatas.toString());							    						
									}
								}
								
								// Runs after every successful parse, so the chart shows the metric
								// and time range that were sent with this request.
								initMapData(xDatas, yDatas);

							} else {
								if (obj.getString("info").contains("token")) {
									get_TOKEN();
								} else {
									ToastUtil.showText(getBaseContext(),
											obj.getString("info"));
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
	}

	/**
	 * 促销统计加载三个商品
	 */
	private void getOrderImgs() {
		// Sends no metric or time status, so every listener that calls this fetches the same goods
		// list again.
		HttpRestClient.Calcu_Sale_10(ShopCalculateActivity.this,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loading(); 
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							if (obj.getInt("result") == 1) {
								JSONArray array = obj.getJSONArray("data");
								
								// An empty list hides the whole record area and returns before the
								// three slots are touched.
								if (array!=null&&array.length()==0){
									Sale_Record.setVisibility(View.GONE);
									return;
								}
									
								else
									Sale_Record.setVisibility(View.VISIBLE);
								
								JSONObject goods;
								// Fills the first three entries into the three thumbnail slots, in
								// order. A slot with no entry is hidden, so no earlier goods stay in it.
								Sale_1.setVisibility(View.INVISIBLE);
								Sale_2.setVisibility(View.INVISIBLE);
								Sale_3.setVisibility(View.INVISIBLE);
								// Bounded by both 3 and the array length. For example, with two
								// entries slots 1 and 2 get images and slot 3 stays invisible.
								for (int i = 0; i < 3 && i < array.length(); i++) {
									
									goods = array.getJSONObject(i);
									
									switch (i) {
									case 0:
										Sale_1.setVisibility(View.VISIBLE);
										BrinoVanApplication.imageLoader.displayImage(goods.getString("goods_thumb"),
														mSale_img_1,
														BrinoVanApplication.options);
										break;

									case 1:
										Sale_2.setVisibility(View.VISIBLE);
										BrinoVanApplication.imageLoader.displayImage(goods.getString("goods_thumb"),
														mSale_img_2,
														BrinoVanApplication.options);
										break;

									case 2:
										Sale_3.setVisibility(View.VISIBLE);
										BrinoVanApplication.imageLoader.displayImage(goods.getString("goods_thumb"),
														mSale_img_3,
														BrinoVanApplication.options);
										break;
									default:
										break;
									}
								}
							} else {
								if (obj.getString("info").contains("token")) {
									get_TOKEN();
								} else {
									ToastUtil.showText(getBaseContext(),
											obj.getString("info"));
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
	}

	/**
	 * 流量统计--前十
	 */
	private void http_flow() {
		// Setting 1 here stops handler message 546 from re-running http_sale.
		INDEX = 1;
		HttpRestClient.Calcu_Flow_10(ShopCalculateActivity.this,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loading(); // 正在加载
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							if (obj.getInt("result") == 1) {
								JSONArray array = obj.getJSONArray("data");

								// An empty list hides the record area and returns without touching
								// the slots.
								if (array.length() == 0) {
									Sale_Record.setVisibility(View.GONE);
									return;
								} else
									Sale_Record.setVisibility(View.VISIBLE);

								// Walks every entry, but only indexes 0 to 2 fill a slot, and
								// later entries fall to the default case. The loop reassigns obj,
								// so an exception after this point leaves obj pointing at a list
								// entry.
								for (int i = 0; i < array.length(); i++) {
									obj = array.getJSONObject(i);
									switch (i) {
									case 0:
										Sale_1.setVisibility(View.VISIBLE);
										BrinoVanApplication.imageLoader.displayImage(
												obj.getString("goods_thumb"),
												mSale_img_1,
												BrinoVanApplication.options);
										break;

									case 1:
										Sale_2.setVisibility(View.VISIBLE);
										BrinoVanApplication.imageLoader.displayImage(
												obj.getString("goods_thumb"),
												mSale_img_2,
												BrinoVanApplication.options);
										break;

									case 2:
										Sale_3.setVisibility(View.VISIBLE);
										BrinoVanApplication.imageLoader.displayImage(
												obj.getString("goods_thumb"),
												mSale_img_3,
												BrinoVanApplication.options);
										break;
									default:
										break;
									}
								}
							} else {
								if (obj.getString("info").contains("token")) {
									get_TOKEN();
								} else {
									ToastUtil.showText(getBaseContext(),
											obj.getString("info"));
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
	}
	
}
