/*
 * Weighs the EditText's text at 1 or 2 per char, cuts it where the weight passes the limit, and
 * reports the weight to an optional TextChangeListener. All the work happens in onTextChanged,
 * which reads the EditText's current text rather than the callback arguments, and the setText call
 * there re-enters onTextChanged on the shorter text.
 */
package com.brinovan.app.xiao.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 这是个监听EditText文字输入的监听器  监听英文和中文混合的长度
 */
public class TextChinaOrEnglishLister implements TextWatcher{
	
	private EditText mFilter;
	private  int length;
	private boolean onceLoad = true;
	/**
	 * When true, the cut text is not written back, and a trailing "]" is dropped from it; only the
	 * cursor is moved.
	 */
	private boolean isHasFace;
	private Context mContext;
	private TextChangeListener textChangeListener;
	//复写 onTextChanged /beforeTextChanged/afterTextChanged ，比较文字个数，然后回调，方便按钮的状态改变
	public static interface TextChangeListener{
		public void onTextChange(int countSize,int maxLen);
	}
	public TextChinaOrEnglishLister(EditText mFilter,int length) {
		this.mFilter = mFilter;
		this.length = length;
	}
	
	public TextChinaOrEnglishLister(EditText mFilter,int length,Context context,boolean isHasFace) {
		this.mFilter = mFilter;
		this.length = length;
		mContext=context;
		this.isHasFace = isHasFace;
	}
	public TextChangeListener getTextChangeListener() {
		return textChangeListener;
	}
	public void setTextChangeListener(TextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int selEndIndex;
		Editable editable = mFilter.getText();
		String newStr = editable.toString();
		char[] charArr = newStr.toCharArray();
		int countSize =0;
		// 首次加载时把光标移到末尾
		if (onceLoad) {
			mFilter.setSelection(s.length());
			onceLoad = false;
		}
		for (int i = 0; i < charArr.length; i++) {

			// A char weighs 1 only if narrowing it to byte and widening back leaves it unchanged,
			// which holds for 0–127 and U+FF80–U+FFFF; e.g. "ab中" weighs 4.
			if ((char) (byte) charArr[i] != charArr[i]) { //非ASCII字符（如汉字）占两个字符
				countSize += 2;
			} else {
				countSize++;
			}
			
			if (countSize > length) {
				// Read before setText, which moves the cursor, then restored and clamped to the
				// new length. E.g. with limit 4, "ab中c" overflows at i=3 and becomes "ab中".
				selEndIndex = Selection.getSelectionEnd(editable);  //获取光标的位置
				newStr = editable.toString().substring(0, i);  //截取新字符串
				if(newStr.endsWith("]")&&isHasFace){
					newStr = editable.toString().substring(0, i-1);
				}
				if (!isHasFace) {
					mFilter.setText(newStr);
				}
				
				editable = mFilter.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
				break;
			}
		}
		// After a cut, countSize includes the overflowing char; without faces the nested call from
		// setText has already reported the shortened text, so this pass does not report.
		if (textChangeListener!=null && (countSize <= length || isHasFace)) {
			textChangeListener.onTextChange(countSize, length);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
