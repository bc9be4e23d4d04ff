/*
 * An abstract comment-entry dialog that switches its lower area between three states: soft
 * keyboard (1), emoji board (2) and neither (3). Subclasses supply the layout and views. onCreate
 * wires the text field and the two toggle buttons to setState, which resizes the window and shows
 * or hides the board and keyboard. A layout listener on the decor view measures the real keyboard
 * height, and setState uses it to size the board so both take the same space. onStart resets the
 * state and registers on the message bus; onStop unregisters and cancels any pending board-hiding
 * task.
 */
package com.ss.android.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.emoji.view.EmojiBoard;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

import org.json.JSONObject;

public abstract class CommentInputDialog extends Dialog {

	/**
	 * The state applied by onStart after the reset to 3; the default 1 opens with the keyboard.
	 */
	public int defaultMode = 1;
	private boolean fullScreen;
	protected boolean simpleMode;

	public CommentInputDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		initKeyboardHeight();
	}

	/**
	 * Starts with a 263dp estimate so the board has a height before the layout listener measures a
	 * real keyboard.
	 */
	private void initKeyboardHeight() {
		keyboardHeight = (int) UIUtils.dip2Px(getContext(), 263);
	}

	protected void setFullWindow() {
		Window window = getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * In simple mode both bars are hidden. Otherwise only one toggle is shown: the keyboard button
	 * in states 1 and 3, and the emotion button in state 2.
	 */
	private void updateViewVisibility() {
		if (simpleMode) {
			UIUtils.setViewVisibility(getTopBar(), View.GONE);
			UIUtils.setViewVisibility(getBottomBar(), View.GONE);
		} else {
			UIUtils.setViewVisibility(getTopBar(), View.VISIBLE);
			switch (state) {
				case 1:
				case 3:
					UIUtils.setViewVisibility(getEmotionButton(), View.GONE);
					UIUtils.setViewVisibility(getKeyboardButton(), View.VISIBLE);
					break;
				case 2:
					UIUtils.setViewVisibility(getEmotionButton(), View.VISIBLE);
					UIUtils.setViewVisibility(getKeyboardButton(), View.GONE);
					break;
			}
			UIUtils.setViewVisibility(getBottomBar(), View.VISIBLE);
		}

	}

	/**
	 * Saves the current keyboard height so adjustForKeyboard and hideBoardTask can tell when the
	 * reopened keyboard has reached the same height, then enters state 1 (keyboard).
	 */
	protected void showEmotionBoard() {
		savedHeight = keyboardHeight;
		setState(1);
	}

	/**
	 * Subclass hook; both click events below start from the object returned here, which is empty
	 * in this base class.
	 */
	protected JSONObject buildLogParams() {
		return new JSONObject();
	}

	/**
	 * Stores the flag and applies the same visibility rules as updateViewVisibility at once.
	 */
	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
		if (simpleMode) {
			UIUtils.setViewVisibility(getTopBar(), View.GONE);
			UIUtils.setViewVisibility(getBottomBar(), View.GONE);
		} else {
			UIUtils.setViewVisibility(getTopBar(), View.VISIBLE);
			switch (state) {
				case 1:
				case 3:
					UIUtils.setViewVisibility(getEmotionButton(), View.GONE);
					UIUtils.setViewVisibility(getKeyboardButton(), View.VISIBLE);
					break;
				case 2:
					UIUtils.setViewVisibility(getEmotionButton(), View.VISIBLE);
					UIUtils.setViewVisibility(getKeyboardButton(), View.GONE);
					break;
			}
			UIUtils.setViewVisibility(getBottomBar(), View.VISIBLE);
		}

	}


	public abstract int getLayoutResId();

	public abstract View getPanelView();

	protected abstract void initViews();

	public abstract View getTopBar();

	public abstract View getBottomBar();

	public abstract EditText getEditText();

	public abstract View getEmojiBoard();

	public abstract View getEmotionButton();

	public abstract View getKeyboardButton();

	/**
	 * Touches that reach the dialog itself close it; the panel view consumes its own touches, so
	 * only taps outside it get here.
	 */
	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The content view must be set before initViews so subclasses can find their views, and
		// visibility is applied only after the views exist.
		setContentView(getLayoutResId());
		initViews();

		updateViewVisibility();

		// On ACTION_DOWN the text field switches to keyboard state; returning false lets the
		// EditText still handle the touch for focus and cursor placement.
		getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					showEmotionBoard();
				}
				return false;
			}
		});

		getKeyboardButton().setOnClickListener(clickListener);
		getEmotionButton().setOnClickListener(clickListener);

		getPanelView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Makes the window fill the screen, so the area outside the panel can receive the
		// dismissing touches.
		setFullWindow();

		final Window window = getWindow();
		if (window != null) {
			window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// Infers the keyboard height from the gap below the decor view. Example: screen 2000
			// px, decor height 1200 at y 0 gives realHeight 1200 and a keyboardHeight of 800. When
			// realHeight equals the screen height, no keyboard takes space and the last measured
			// value is kept.
			window.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom,
				                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
					int screenHeight = UIUtils.getScreenHeight(getContext());
					int rootViewVisibleHeight = window.getDecorView().getHeight();
					int[] rootLoc = new int[2];
					window.getDecorView().getLocationOnScreen(rootLoc);
					int realHeight = rootViewVisibleHeight + rootLoc[1];
					if (realHeight > 0 && realHeight < screenHeight) {
						keyboardHeight = screenHeight - realHeight;
					}
					if (KeyboardUtils.isKeyboardShowing(getWindow().getDecorView()))
						adjustForKeyboard();

				}
			});

		}

	}

	/**
	 * In state 2 the keyboard is kept hidden. Otherwise the request is posted to the text field's
	 * queue so that it runs after the view is set up. It does nothing if the dialog has closed in
	 * the meantime, and any exception is printed and swallowed.
	 */
	public void showSoftInput() {
		if (getWindow() != null) {
			switch (state) {
				case 2:
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					break;
				default:
					getEditText().post(new Runnable() {
						@Override
						public void run() {
							if (!isShowing()) {
								return;
							}
							try {
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								getEditText().requestFocus();
								KeyboardUtils.showKeyboard(getContext(), getEditText());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
			}

		}
	}

	/**
	 * Bus callback, active only between register in onStart and unregister in onStop; a
	 * CommentStub event reopens input for the current state.
	 */
	@Subscriber
	public void onResume(CommentStub event) {
		this.showSoftInput();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Going to 3 first makes the defaultMode change below always run as a real transition from
		// state 3, even if the dialog was left in state 1 or 2. setState ignores a change to the
		// state it is already in.
		setState(3);
		setState(defaultMode);
		showSoftInput();
		BusProvider.register(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pending or repeating board-hiding task so that it cannot touch the window
		// after the dialog stops.
		handler.removeCallbacks(hideBoardTask);
		BusProvider.unregister(this);
		KeyboardUtils.hideKeyboardFromWindow(getContext(), getWindow());
	}

	// 1 = soft keyboard shown, 2 = emoji board shown, 3 = neither shown
	private int state = 3;
	/**
	 * The state before the last real change. Case 1 of setState uses it to decide whether to reset
	 * the window, and adjustForKeyboard uses it to detect a switch from board to keyboard.
	 */
	private int previousState = 3;


	/**
	 * Returns early when the state is unchanged, so previousState only records real transitions.
	 * State 3 restores full height and hides both keyboard and board. State 2 fixes the window
	 * height (screen minus status bar unless fullScreen) so that hiding the keyboard does not
	 * resize it, and sizes the board to the last keyboard height. State 1 shows the keyboard.
	 */
	private void setState(int state) {
		if (this.state == state) {
			return;
		}
		previousState = this.state;
		this.state = state;
		if (this.state == 3) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);
			KeyboardUtils.hideKeyboardFromWindow(getContext(), getWindow());

			if (!simpleMode) {
				UIUtils.setViewVisibility(getTopBar(), View.VISIBLE);
				UIUtils.setViewVisibility(getEmojiBoard(), View.GONE);
				UIUtils.setViewVisibility(getKeyboardButton(), View.VISIBLE);
				UIUtils.setViewVisibility(getEmotionButton(), View.GONE);
			}
		} else if (this.state == 2) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if (fullScreen) {
				params.height = UIUtils.getScreenHeight(getContext());
			} else {
				params.height = UIUtils.getScreenHeight(getContext()) - UIUtils.getStatusBarHeight(getContext());
			}
			getWindow().setAttributes(params);
			int emotionHeight = keyboardHeight;
			// An EmojiBoard takes the height through its own setter; any other view gets it
			// through its layout params.
			if (getEmojiBoard() instanceof EmojiBoard) {
				((EmojiBoard) getEmojiBoard()).setHeight(emotionHeight);
			} else {
				ViewGroup.LayoutParams layoutParams = getEmojiBoard().getLayoutParams();
				layoutParams.height = emotionHeight;
				getEmojiBoard().setLayoutParams(layoutParams);
			}
			UIUtils.setViewVisibility(getTopBar(), View.VISIBLE);
			UIUtils.setViewVisibility(getEmojiBoard(), View.VISIBLE);
			UIUtils.setViewVisibility(getKeyboardButton(), View.GONE);
			UIUtils.setViewVisibility(getEmotionButton(), View.VISIBLE);
			KeyboardUtils.hideKeyboardFromWindow(getContext(), getWindow());
		} else if (state == 1) {
			// From state 3 the board is hidden at once. From state 2 it stays visible under the
			// opening keyboard until hideBoardTask removes it, so the content does not jump.
			if (previousState == 3) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				getWindow().setAttributes(params);
				UIUtils.setViewVisibility(getEmojiBoard(), View.GONE);
			}
			int emotionHeight = keyboardHeight;
			if (getEmojiBoard() instanceof EmojiBoard) {
				((EmojiBoard) getEmojiBoard()).setHeight(emotionHeight);
			} else {
				ViewGroup.LayoutParams layoutParams = getEmojiBoard().getLayoutParams();
				layoutParams.height = emotionHeight;
				getEmojiBoard().setLayoutParams(layoutParams);
			}
			if (!simpleMode) {
				UIUtils.setViewVisibility(getTopBar(), View.VISIBLE);
				UIUtils.setViewVisibility(getKeyboardButton(), View.VISIBLE);
				UIUtils.setViewVisibility(getEmotionButton(), View.GONE);
			}
			getEditText().requestFocus();
			KeyboardUtils.showKeyboard(getContext(), getEditText());
		}
	}

	/**
	 * Last measured keyboard height in pixels, updated by the layout listener.
	 */
	private int keyboardHeight;
	private int savedHeight;


	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * the dialog.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs on layout changes while the keyboard is showing. After a board-to-keyboard switch, if
	 * the measured height is within 20 px of the saved one (e.g. saved 800, measured 790), it
	 * schedules hideBoardTask in 200 ms. Removing the callback first keeps repeated layouts from
	 * stacking posts.
	 */
	private void adjustForKeyboard() {
		if (state == 1) {
			if (previousState == 2) {
				if (isShowing()) {
					if (Math.abs(keyboardHeight - savedHeight) < 20) {
						handler.removeCallbacks(hideBoardTask);
						handler.postDelayed(hideBoardTask, 200);
					}
				}
			}
		}
		Window window = getWindow();
		if (window != null) {
			// Replaces the ALWAYS_VISIBLE mode that showSoftInput may have set, and writes only
			// when the value differs, to avoid a window update on every layout pass.
			if (window.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Completes a board-to-keyboard switch: once the heights agree, it returns the window to
	 * MATCH_PARENT and removes the board that was holding the space.
	 */
	private Runnable hideBoardTask = new Runnable() {
		@Override
		public void run() {
			if (getEmojiBoard() == null || !isShowing()) return;
			// Needs a height within 20 px of savedHeight. Otherwise it polls again every 200 ms
			// until the heights match, the dialog closes, or the board is null.
			if (Math.abs(keyboardHeight - savedHeight) < 20) {
				Window window = getWindow();
				if (window != null) {
					WindowManager.LayoutParams params = window.getAttributes();
					// setAttributes is called only when the height actually changes.
					if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
						window.setAttributes(params);
					}
				}
				UIUtils.setViewVisibility(getEmojiBoard(), View.GONE);
			} else {
				handler.postDelayed(hideBoardTask, 200);
			}
		}
	};

	/**
	 * The emotion button enters keyboard state and logs emotion_to_keyboard. The keyboard button
	 * logs emotion_click with whether the keyboard is up, then switches to the board.
	 */
	private ThrottledClickListener clickListener = new ThrottledClickListener(700L) {
		@Override
		public void onThrottledClick(View v) {
			if (v == getEmotionButton()) {
				showEmotionBoard();
				JSONObject params = buildLogParams();
				AppLogNewUtils.onEventV3("emotion_to_keyboard", params);
			} else if (v == getKeyboardButton()) {
				JSONObject params = buildLogParams();
				Window window = getWindow();
				if (window != null) {
					try {
						// The status is read before setState(2) hides the keyboard; after that it
						// would always report no_keyboard. A failing put is ignored, so the event
						// is still sent.
						if (KeyboardUtils.isKeyboardShowing(window.getDecorView())) {
							params.put("status", "keyboard");
						} else {
							params.put("status", "no_keyboard");
						}
					} catch (Exception e) {
					}
				}
				AppLogNewUtils.onEventV3("emotion_click", params);
				setState(2);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Hides the keyboard before dismissing; onTouchEvent also closes the dialog through this
		// method.
		KeyboardUtils.hideKeyboardFromWindow(getContext(), getWindow());
		this.dismiss();
	}
}
