/*
 * Order list screen that only hosts a new OrderFragment in root_layout; the fragment does the
 * loading and display.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;

import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.fragment.OrderFragment;

/**
 * 订单列表
 */
public class OrderAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_order_list);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.root_layout, new OrderFragment()).commit();

	}

}
