/*
 * Shows a feedback form with a question box and an optional contact box, plus a row that opens a
 * fixed link, aimed at the app named by WEIXIN_PACKAGENAME when it is installed. Submitting checks
 * the network, then the fields, and only then starts a NetWorkTask with this activity as its
 * IBindData target. The server's answer comes back through bindData, which clears the form only on
 * Boolean.TRUE. The link row uses a raw touch listener that colors the row while it is pressed and
 * limits how often a release opens the link.
 */
package com.obrilor.integrator.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.http.NetWorkTask;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

public class FeedBackActivity extends BaseActivity implements
		IBindData,View.OnClickListener{
	private static final String TAG = "FeedBackActivity";
	private RelativeLayout mFeedBackByWeixin;
	private Button mSubmitButton;
	private TextView mTitleView;
	private EditText mUserQuestionContent;
	private EditText mUserContactContent;
	private TextView mBackView;
	private TextView mSearchView;
	private ImageView mLine2;

	/**
	 * Package checked once in onCreate and used as the explicit target when the link is opened, so
	 * an install made while this screen is open is not seen.
	 */
	private String WEIXIN_PACKAGENAME = "com.tencent.mm";
	private boolean mUserHaveWeixin = false;
	/**
	 * Together with mShareClickTime this counter decides in changeBgColor whether a release opens
	 * the link.
	 */
	private int mUserClickShareCount = 0;
	private long mShareClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback_layout);
		initView();
		addListener();
		judgeWeixinInstall();
	}

	/**
	 * Looks up every view once; the title-bar search view is made INVISIBLE rather than GONE, so
	 * it still takes up its space in the title bar.
	 */
	private void initView() {
		mTitleView = (TextView) findViewById(R.id.title_bar_title_tv);
		mTitleView.setText(R.string.feedback);

		mUserQuestionContent = (EditText) findViewById(R.id.feedback_content);
		// This field is bound to the contact_way_content box. It may be empty, or else must pass
		// checkContactWayCorrect.
		mUserContactContent = (EditText) findViewById(R.id.contact_way_content);
		mFeedBackByWeixin = (RelativeLayout) findViewById(R.id.feedback_by_weixin);
		mSubmitButton = (Button) findViewById(R.id.submitbtn);
		mLine2 = (ImageView) findViewById(R.id.line2);

		mBackView = (TextView) findViewById(R.id.title_bar_back);
		mBackView.setBackgroundResource(R.drawable.ic_back);
		mSearchView = (TextView) findViewById(R.id.title_bar_search);
		mSearchView.setVisibility(View.INVISIBLE);

	}

	private void addListener() {
		mSubmitButton.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mFeedBackByWeixin.setOnTouchListener(mTouchListener);
	}

	/**
	 * Returning true consumes every event, so the row keeps receiving the UP or CANCEL that
	 * follows a DOWN; the open action is therefore driven from ACTION_UP instead of a click
	 * listener.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			changeBgColor(v, event);
			return true;
		}
	};

	/**
	 * An UP opens the link when more than 1300 ms have passed since the previous UP, or on the
	 * third quick UP in a row. Example: UPs at 0, 500, 900 and 1200 ms open at 0 (mShareClickTime
	 * starts at 0), skip at 500 and 900, and open again at 1200 when the count reaches 3. A CANCEL
	 * restores the colors without counting.
	 */
	private void changeBgColor(View v, MotionEvent event) {
		if (v.equals(mFeedBackByWeixin)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLine2.setBackgroundResource(R.color.feedbackpressbg);
				mFeedBackByWeixin
						.setBackgroundResource(R.color.feedbackpressbg);
				break;
			case MotionEvent.ACTION_UP:
				mLine2.setBackgroundResource(R.color.white);
				mFeedBackByWeixin.setBackgroundResource(R.color.feedbackbg);
				mUserClickShareCount++;
				if (System.currentTimeMillis() - mShareClickTime > 1300 || mUserClickShareCount >= 3) {
					mUserClickShareCount = 0;
					executeWeiXinFeedBack();
				}
				mShareClickTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_CANCEL:
				mLine2.setBackgroundResource(R.color.white);
				mFeedBackByWeixin.setBackgroundResource(R.color.feedbackbg);
				break;
			}
		}
	}

	private void judgeWeixinInstall() {
		// Only a result of exactly 1 from checkAPP counts as installed.
		mUserHaveWeixin = (DeviceInfoUtil.checkAPP(this, WEIXIN_PACKAGENAME) == 1);
	}
	
	/**
	 * With the app present the VIEW intent is pinned to a class inside that package; if starting
	 * it throws, the same link is sent again without a target so any handler for it can open it.
	 */
	private void executeWeiXinFeedBack(){ 
		try{ 
			Intent intent = new Intent(); 
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://weixin.qq.com/r/BnW4oKfEyvq1rePD9yAU");
			intent.setData(content_url); 
			if(mUserHaveWeixin){
				intent.setClassName(WEIXIN_PACKAGENAME, "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");	
			}
			startActivity(intent); 
		}catch(Exception e){ 
			Intent intent = new Intent(); 
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://weixin.qq.com/r/BnW4oKfEyvq1rePD9yAU");
			intent.setData(content_url); 
			startActivity(intent); 
		} 
	} 

	/**
	 * The network is checked first, so an offline tap only shows a toast and never validates or
	 * sends.
	 */
	private void handleSubmitContent() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			checkContentCorrect();
		} else {
			showShortToast(R.string.net_outage_tip);
		}
	}

	/**
	 * Both fields are trimmed, and an empty question blocks sending. A contact is accepted when it
	 * is blank or passes checkContactWayCorrect; anything else shows the contact error. Example: a
	 * question with a blank contact is sent with an empty contact value.
	 */
	private void checkContentCorrect() {
		if (mUserQuestionContent == null || mUserContactContent == null) {
			return;
		}

		String userContent = mUserQuestionContent.getText().toString().trim();
		String userContactWay = mUserContactContent.getText().toString().trim();
		if (StringUtil.isEmpty(userContent)) {
			showShortToast(R.string.feedbback_question_description);
		} else if ((
						checkContactWayCorrect(userContactWay) ||
						StringUtil.isEmpty(userContactWay)
					)) {
			executeReportFeedbackContent(userContent.trim(),userContactWay.trim());
		} else {
			showShortToast(R.string.feedback_contactway_error);
		}
	}
	
	/**
	 * True when any one of the three StringUtil format checks accepts the string.
	 */
	private boolean checkContactWayCorrect(String str) {
		return StringUtil.isPhoneNumber(str)
				|| StringUtil.isQQNumber(str)
				|| StringUtil.isMailAddress(str); 
	}
	
	/**
	 * After the listener and tag, the task gets the report URL, a fixed client label, the
	 * question, the contact and the app version name. Above HONEYCOMB the task goes to the shared
	 * thread pool instead of execute(), which on those versions runs tasks one at a time.
	 */
	private void executeReportFeedbackContent(String userContent,String userContactWay) {
		String Cli = "aphone";
		String Ask_description = userContent;
		String Contact_value = userContactWay;
		String Ver = DeviceInfoUtil.getVersionName();
		if(DeviceInfoUtil.getOSVersionSDKINT() > Build.VERSION_CODES.HONEYCOMB) {
			new NetWorkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this, NetworkUtil.FEEDBACK_INFORMATION_TAG,"http://api.example/v1/feedback/report",
					Cli,Ask_description,Contact_value,Ver);
		}else{
			new NetWorkTask().execute(this, NetworkUtil.FEEDBACK_INFORMATION_TAG,"http://api.example/v1/feedback/report",
					Cli,Ask_description,Contact_value,Ver);
		}
		// The form is cleared and success is shown in bindData, once the server has taken it.
	}

	private String getUserContactType(String userContactWay) {
		String result = "";
		if(StringUtil.isMailAddress(userContactWay)) {
			result = "email";
		} else if(StringUtil.isQQNumber(userContactWay)) {
			result = "qq";
		} else if(StringUtil.isPhoneNumber(userContactWay)) {
			result = "mobile";
		}
		return result;
	}

	/**
	 * Only the Boolean TRUE object counts as success; null or any other result shows the failure
	 * toast.
	 */
	@Override
	public void bindData(int tag, Object object) {
		// A failed upload keeps the typed text so that it can be sent again.
		if (Boolean.TRUE.equals(object)) {
			clearEditText();
			showShortToast(R.string.submitsuccess);
		} else {
			showShortToast(R.string.request_data_fail);
		}
	}
	
	private void clearEditText() {
		if(mUserContactContent != null) {
			mUserContactContent.setText("");
		}
		if(mUserQuestionContent != null) {
			mUserQuestionContent.setText("");
		}
	}
	
	/**
	 * Any exception, such as having no focused view to take a window token from, is ignored, so
	 * leaving the screen goes ahead anyway.
	 */
	private void dismissSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Back from the title bar hides the keyboard first, then closes with a right slide; the submit
	 * button starts the checks in handleSubmitContent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			dismissSoftInput();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.submitbtn: 
			handleSubmitContent();
			break;
		}
	}

	/**
	 * Uses the same right-slide exit as the title-bar back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

}
