/*
 * Shows a rating as up to five marked slots. The attribute constructor reads rating and big, then
 * init inflates the item layout into this view, sizes the five slot frames and shows the images
 * for the current rating. Setup and setRating share one path: hide all five images, then show the
 * first rating of them.
 */
package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinovan.app.xiao.R;

public class MyRatingBar extends FrameLayout {

	private FrameLayout f1;
	private FrameLayout f2;
	private FrameLayout f3;
	private FrameLayout f4;
	private FrameLayout f5;
	private ImageView down_1;
	private ImageView down_2;
	private ImageView down_3;
	private ImageView down_4;
	private ImageView down_5;

	private int rating;
	private boolean big;
	
	private Context context;

	/**
	 * This constructor leaves the slot views unset. Use it only if init is called later.
	 */
	public MyRatingBar(Context context) {
		super(context);
		// With this constructor rating and big keep their defaults 0 and false, so a later init
		// gives small slots with no image shown.
		this.context = context;
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRatingBar);
		// The styleable has no layout attribute.
		int resID = R.layout.item_ratingbar;
		rating = a.getInteger(R.styleable.MyRatingBar_rating, 0);
		// big selects the large height for all five slots.
		big = a.getBoolean(R.styleable.MyRatingBar_big, false);
		a.recycle();
		
		init(resID);
	}

	/**
	 * Inflates into this view itself, so a second call adds another copy of the layout.
	 */
	public void init(int resId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(resId, this);
		initView();
	}
	
	private void initView() {

		down_1 = (ImageView) findViewById(R.id.down_1);
		down_2 = (ImageView) findViewById(R.id.down_2);
		down_3 = (ImageView) findViewById(R.id.down_3);
		down_4 = (ImageView) findViewById(R.id.down_4);
		down_5 = (ImageView) findViewById(R.id.down_5);

		f1 = (FrameLayout) findViewById(R.id.ratingbar_1);
		f2 = (FrameLayout) findViewById(R.id.ratingbar_2);
		f3 = (FrameLayout) findViewById(R.id.ratingbar_3);
		f4 = (FrameLayout) findViewById(R.id.ratingbar_4);
		f5 = (FrameLayout) findViewById(R.id.ratingbar_5);

		// Heights are written into the inflated params before the first layout, so they take
		// effect when the view is laid out.
		if (big) {
			f1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_b);
			f2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_b);
			f3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_b);
			f4.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_b);
			f5.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_b);
		} else {
			f1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_s);
			f2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_s);
			f3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_s);
			f4.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_s);
			f5.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.item_ratingBar_s);
		}

		setInvisible();
		setVisible();

	}

	public void setRating(int rating) {
		this.rating = rating;
		// Hiding first is needed because setVisible only turns images on; without it, lowering the
		// rating from 4 to 2 would leave down_3 and down_4 showing.
		setInvisible();
		setVisible();
	}

	private void setInvisible() {
		down_1.setVisibility(View.INVISIBLE);
		down_2.setVisibility(View.INVISIBLE);
		down_3.setVisibility(View.INVISIBLE);
		down_4.setVisibility(View.INVISIBLE);
		down_5.setVisibility(View.INVISIBLE);
	}

	private void setVisible() {
		// Cases fall through: rating 3 shows down_3, then down_2 and down_1. Values outside 1 to
		// 5, such as 0 or 7, match no case and leave every image hidden.
		switch (rating) {
		case 5:
			down_5.setVisibility(View.VISIBLE);
		case 4:
			down_4.setVisibility(View.VISIBLE);
		case 3:
			down_3.setVisibility(View.VISIBLE);
		case 2:
			down_2.setVisibility(View.VISIBLE);
		case 1:
			down_1.setVisibility(View.VISIBLE);
			break;
		}
	}
}
