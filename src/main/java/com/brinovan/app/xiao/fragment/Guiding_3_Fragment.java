package com.brinovan.app.xiao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinovan.app.xiao.R;

/**
 * Guide page 3 of 4.
 */
public class Guiding_3_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guiding_3, container, false);
	}
}
