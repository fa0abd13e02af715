/*
 * Lays out a list of words as TextViews in a FrameLayout, each with a random size from SIZES and a
 * random colour from COLORS, placed by its margins. feedKeyword only appends to the list; go2Show
 * rebuilds every view from that list and starts each word's animation. When go2Show is called
 * before the view has a size, it records the request, and onSizeChanged replays it once the width
 * and height are known. clear forgets the words and cancels any pending show.
 */
package com.seldetix.dictionary.tools.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows the fed words as TextViews at random places, each flying in with a short animation.
 * The words stay until clear(), so go2Show can show them again.
 */
public class KeywordsFlow extends FrameLayout {

	/** Words fly in from outside towards their places. */
	public static final int ANIMATION_IN = 1;
	/** Words spread out from the centre (any other type too). */
	public static final int ANIMATION_OUT = 2;

	private static final int[] COLORS = { 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFF4E342E, 0xFF37474F };
	private static final int[] SIZES = { 15, 18, 21, 24 };

	private ArrayList<String> keywords = new ArrayList<String>();
	private Random random = new Random();
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	// Set while a go2Show waits for the first layout.
	private boolean showPending;
	private int pendingType;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** Gets a tap on a word, with that word's TextView. */
	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		// Duplicates are kept, and nothing shows until go2Show.
		keywords.add(keyword);
	}

	public void go2Show(int animType) {
		// Before layout the size is 0 and no positions can be computed, so only the animation type
		// is remembered.
		if (getWidth() == 0 || getHeight() == 0) {
			showPending = true;
			pendingType = animType;
			return;
		}
		showPending = false;
		// Old word views are removed first, so repeated calls replace the words rather than stack
		// them.
		removeAllViews();
		int n = keywords.size();
		// UNSPECIFIED lets each TextView measure at its natural size for the placement below.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < n; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			tv.setTextSize(SIZES[random.nextInt(SIZES.length)]);
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setOnClickListener(itemClickListener);
			tv.measure(spec, spec);
			// One band of the height per word, at a random height within it and a random x.
			int band = getHeight() / n;
			// x runs from 0 to the width minus the word's width, and is 0 when the word is wider
			// than the view.
			int x = random.nextInt(Math.max(1, getWidth() - tv.getMeasuredWidth()));
			int y = Math.min(i * band + random.nextInt(Math.max(1, band - tv.getMeasuredHeight())),
					Math.max(0, getHeight() - tv.getMeasuredHeight()));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = x;
			lp.topMargin = y;
			addView(tv, lp);
			// The centre passed here is the word's centre, which the animation compares with the
			// view's centre.
			tv.startAnimation(animation(animType, x + tv.getMeasuredWidth() / 2f, y + tv.getMeasuredHeight() / 2f));
		}
	}

	/** Removes the words and forgets them. */
	public void clear() {
		keywords.clear();
		showPending = false;
		removeAllViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (showPending && w > 0 && h > 0) {
			// Not inside the layout pass.
			post(new Runnable() {
				public void run() {
					// Checked again because clear or a direct go2Show may have run before this
					// post.
					if (showPending)
						go2Show(pendingType);
				}
			});
		}
	}

	// (cx, cy): the word's centre in this view.
	private Animation animation(int animType, float cx, float cy) {
		// (dx, dy) points from the word's centre to the view's centre: a word centred at (100,150)
		// in a 400 by 600 view gives (100,150).
		float dx = getWidth() / 2f - cx;
		float dy = getHeight() / 2f - cy;
		// true makes every child animation use the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		if (animType == ANIMATION_IN) {
			// From as far again outside, shrinking to size.
			set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
			set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		} else {
			// From the centre, growing to size.
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		}
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setInterpolator(new DecelerateInterpolator());
		// Set on the set, so it applies to every child animation.
		set.setDuration(duration);
		return set;
	}
}
