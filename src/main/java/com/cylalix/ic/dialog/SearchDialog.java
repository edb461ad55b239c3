/*
 * Presents a full-screen search dialog with one button that acts as cancel while the field is
 * empty and as search once text is typed. Pressing it either closes the dialog or hands the
 * trimmed text to the OnSearchListener, leaving the dialog open; touching the search layout also
 * closes it. The static helpers keep one instance in mSearchDialog. show and cancel open and hide
 * the soft keyboard, and both do nothing when the activity is null or finishing.
 */
package com.cylalix.ic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cylalix.ic.R;
import com.cylalix.ic.util.StringUtil;

public class SearchDialog extends Dialog {
	
	private static SearchDialog mSearchDialog = null;
	
	private Activity activity;
	private EditText et_search;
	private Button btn_search;
	private LinearLayout ll_search;
	private InputMethodManager imm;
	private View contentView;
	private LayoutInflater mLayoutInflater;
	private OnSearchListener mOnSearchListener;
	public interface OnSearchListener {
		public void onSearch(String searchText);
	}
	
	public SearchDialog(Activity activity) {
		this(activity, true, R.style.searchDialogStyle);
		this.activity = activity;
		setCanceledOnTouchOutside(true);
	}
	
	public SearchDialog(Activity activity, boolean cancelable, int style) {
		super(activity, style);
		initView(activity, cancelable);
	}
	
	private void initView(Activity activity, boolean cancelable) {
		this.activity = activity;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(true);

		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.dialog_search, null);

		// The dialog is sized to the full display in pixels, on the content view here and again on
		// the window below, so on a 1080 x 1920 screen it covers all 1080 x 1920.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		setContentView(contentView);

		// The dialog's findViewById finds views only after setContentView, so this lookup has to
		// stay below it.
		ll_search = (LinearLayout) findViewById(R.id.search_layout);
		et_search = (EditText) contentView.findViewById(R.id.search_edit_title);
		btn_search = (Button) contentView.findViewById(R.id.search_btn_title);

		// Must follow the three lookups above, since every listener it installs dereferences those
		// views.
		setListener();

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.FILL_VERTICAL;
		window.setAttributes(wl);
		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setLayout(width, height);
		window.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void setListener() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && !StringUtil.isEmpty(s.toString())) {
					btn_search.setText("搜索");
				} else {
					btn_search.setText("取消");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is chosen by the button's current label, so these strings must match
				// the ones set in onTextChanged exactly; any other label does nothing.
				String txt = btn_search.getText().toString();
				if (txt.equals("取消")) {
					cancleSearchDialog();
				} else if (txt.equals("搜索")) {
					if (mOnSearchListener!=null) {
						String searchValue = et_search.getText().toString();
						// Leading and trailing spaces are dropped, so "  tea " reaches the
						// listener as "tea".
						mOnSearchListener.onSearch(searchValue.trim());
					}
				}
			}
		});
		
		ll_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cancleSearchDialog();
				return false;
			}
		});
	}
	
	@Override
	public void show() {
		if (null != activity) {
			if (!(null != activity && activity.isFinishing())) {
				super.show();
				// 弹开软键盘
				imm.showSoftInputFromInputMethod(et_search.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				et_search.requestFocus();
			}
		}
	}
	
	@Override
	public void cancel() {
		if (null != activity) {
			if (!(null != activity && activity.isFinishing())) {
				// The keyboard is hidden before the window goes away, while the field's window
				// token is still valid; on a finishing activity neither step runs and the dialog
				// stays up.
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				super.cancel();
			}
		}
	}
	
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		mOnSearchListener = onSearchListener;
	}
	
	public static boolean isDialogShowing() {
		if (null != mSearchDialog && mSearchDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void showSearchDialog(Context context, OnSearchListener onSearchListener) {
		cancleSearchDialog();
		mSearchDialog = new SearchDialog((Activity) context);
		mSearchDialog.show();
		// The listener is set only after show returns, and until then the search branch finds it
		// null and does nothing; the context must be an Activity for the cast.
		mSearchDialog.setOnSearchListener(onSearchListener);
	}

	public static void cancleSearchDialog() {
		try {
			// When the activity is finishing, the overridden cancel returns without closing the
			// dialog, yet the field is still cleared here.
			if (null != mSearchDialog && mSearchDialog.isShowing()) {
				mSearchDialog.cancel();
				mSearchDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
