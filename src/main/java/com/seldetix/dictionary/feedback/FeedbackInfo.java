/*
 * A cloud record whose only own field is the feedback text.
 */
package com.seldetix.dictionary.feedback;

import cn.bmob.v3.BmobObject;

/**
 * One feedback text, stored in the cloud.
 */
public class FeedbackInfo extends BmobObject {
	private String content;

	public FeedbackInfo(String content) {
		this.content = content;
	}
}
