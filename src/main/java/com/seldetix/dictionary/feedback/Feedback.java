/*
 * Takes the trimmed text of the feedback field and, when it isn't empty, saves it as a
 * FeedbackInfo record through the cloud library's save call. Success thanks the user and closes
 * the screen; failure only shows the network prompt, leaving the text in place so it can be sent
 * again.
 */
package com.seldetix.dictionary.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.seldetix.dictionary.R;
import com.seldetix.dictionary.tools.activity.BaseActivity;

/**
 * 应用反馈：把输入的文字保存到云端。
 */
public class Feedback extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_feedback);
		final EditText et_feedback = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_feedback.getText().toString().trim();
				// Text made only of spaces is empty after trim, so nothing is sent.
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(Feedback.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				new FeedbackInfo(text).save(Feedback.this, new SaveListener() {
					@Override
					public void onSuccess() {
						Toast.makeText(Feedback.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFailure(int code, String msg) {
						Toast.makeText(Feedback.this, getString(R.string.network_disconnect_prompt), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	protected void onPrepareMenuList() {
		// 没有弹出菜单
	}
}
