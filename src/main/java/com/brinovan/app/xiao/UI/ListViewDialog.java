/*
 * Builds a dialog around a list with a cancel button. The Builder collects an optional adapter,
 * item-click listener and width. create inflates the layout, wires cancel to dismiss, attaches
 * only the parts that were set and writes width into the list's layout params.
 */
package com.brinovan.app.xiao.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brinovan.app.xiao.R;

public class ListViewDialog extends Dialog {

	public ListViewDialog(Context context) {
		super(context);
	}


	public ListViewDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Works only after create has set the content, since it finds the list inside the dialog; the
	 * new height applies on the next layout pass.
	 */
	public void setHeight(int height) {
		ListView listView = (ListView) findViewById(R.id.dialog_listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
	}

	public static class Builder {
		private Context context;
		private BaseAdapter adapter;
		private AdapterView.OnItemClickListener onItemClickListener;
		private ListView listView;
		private Button btn_cancel;
		/**
		 * Written into the list's params unchanged, so it stays 0 if setWidth is never called.
		 */
		private int width;

		public Builder(Context context){
			this.context = context;
		}
		
		public Builder setAdapter(BaseAdapter adapter) {
			this.adapter = adapter;
			return this;
		}
		
		/**
		 * Needs setAdapter first; with no adapter this throws NullPointerException.
		 */
		public void update(){
			this.adapter.notifyDataSetChanged();
		}

		public Builder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
			return this;
		}

		public Builder setWidth(int width){
			this.width = width;
			return this;
		}

		public ListViewDialog create() {
			final ListViewDialog dialog = new ListViewDialog(context,
					R.style.common_dialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dialog_listview, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 取消
			btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
			// Cancel only dismisses; no other listener is told.
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			listView = (ListView) layout.findViewById(R.id.dialog_listView);
			if (adapter != null) {
				listView.setAdapter(adapter);
			}
			if (onItemClickListener != null) {
				listView.setOnItemClickListener(onItemClickListener);
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = width;
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
