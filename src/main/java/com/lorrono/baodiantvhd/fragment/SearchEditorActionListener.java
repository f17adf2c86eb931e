/*
 * Handles the keyboard's search action for SearchFragment's search box. It hides the soft
 * keyboard, then searches with the trimmed text, or shows a centered toast when the text is blank.
 * Other editors and other actions are left unhandled.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.AppUtils;

/**
 * 搜索编辑框点击事件监听
 * 
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final SearchFragment fragment;

	SearchEditorActionListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		switch (v.getId()) {
		case R.id.search_edit:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragment.searchEdit.getWindowToken(), 0);
                // Whitespace-only text counts as empty because the text is trimmed before the
                // check; for example, "  " shows the toast.
                if(!TextUtils.isEmpty(fragment.searchEdit.getText().toString().trim())){
                    fragment.loadSearchData(true, fragment.searchEdit.getText().toString().trim(), true);
                    handled = true;
                }else{
                	AppUtils.showToastFromCenter("搜索内容不能为空！");
                	handled = true;
                }
			}
			break;
		default:
			break;
		}
		// Returning false lets the system apply its default handling to actions that were not
		// handled here.
		return handled;
	}
}
