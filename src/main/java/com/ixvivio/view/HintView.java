/*
 * Shows one of three hint panels (loading, failed or empty) over other content, and hides them
 * again. Each panel's layout is inflated from a ViewStub the first time its builder's show() runs.
 * loading(), failed() and empty(...) return builders that collect a message, an optional button
 * and a transparent flag. Their show() cancels any pending fade, inflates the panel, hides the
 * other two panels, then styles and reveals the chosen one. hidden(false) fades the whole view
 * out, but not until MINIMUM_DURATION ms after the last loading show().
 */
package com.ixvivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvivio.R;

public class HintView extends FrameLayout {

  /**
   * Milliseconds the view stays up after the last loading show() before a non-fast hide may fade
   * it. It is also the base that the post delay is cut down from.
   */
  private static final int MINIMUM_DURATION = 1000;

  /**
   * Placeholders for the three panels. Each is set to null once it is inflated, which marks that
   * panel as ready.
   */
  private ViewStub failureViewStub;
  private ViewStub emptyViewStub;
  private ViewStub loadingViewStub;

  /**
   * Inflated panel roots. Each stays null until its builder's show() first runs, so every hide
   * path checks it for null.
   */
  private ViewGroup failedRootView;
  private ViewGroup emptyRootView;
  private ViewGroup loadingRootView;

  private TextView failedMessageTextView;
  private TextView emptyMessageTextView;
  private TextView loadingMessageTextView;

  private TextView emptyActionButtonTextView;
  private TextView failedRetryButton;

  /**
   * Wall-clock time of the latest loading show(). It is zero until then, so hidden(false) before
   * any loading fades at once.
   */
  private long loadingTime;
  /**
   * Created once and then reused, so one removeCallbacks call drops any pending post of it.
   */
  private Runnable delayAnimationHiddenRunnable;

  private HintView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  /**
   * The two-argument constructor is the one LayoutInflater calls when this view is declared in
   * XML.
   */
  public HintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  private HintView(Context context) {
    super(context);
    init(null);
  }

  /**
   * Adds the stubs in the order failed, empty, loading. Each stub's layout replaces it at the same
   * child index when inflated.
   */
  private void init(AttributeSet attrs) {
    failureViewStub = new ViewStub(getContext(), R.layout.view_hint_stub_failed);
    addView(failureViewStub);

    emptyViewStub = new ViewStub(getContext(), R.layout.view_hint_stub_empty);
    addView(emptyViewStub);

    loadingViewStub = new ViewStub(getContext(), R.layout.view_hint_stub_loading);
    addView(loadingViewStub);

    // The view starts hidden until a builder's show() makes it visible.
    setVisibility(GONE);
  }

  /**
   * Inflates the loading panel at most once. A ViewStub can only be inflated once, and nulling the
   * field guards the next call.
   */
  private void initLoadingViews() {
    if (this.loadingViewStub != null) {
      loadingRootView = (ViewGroup) loadingViewStub.inflate();
      // findViewById searches the whole HintView, so this id must not also appear in the other two
      // panel layouts.
      loadingMessageTextView = (TextView) findViewById(R.id.text_loadingPrompt_message);

      // A clickable root consumes touches, so content behind the opaque panel cannot be tapped.
      loadingRootView.setClickable(true);

      loadingViewStub = null;
    }
  }

  /**
   * Same one-time inflation as initLoadingViews, for the failure panel and its retry button.
   */
  private void initFailedViews() {
    if (this.failureViewStub != null) {
      failedRootView = (ViewGroup) failureViewStub.inflate();
      failedRetryButton = (TextView) findViewById(R.id.text_failedHintView_reload);
      failedMessageTextView = (TextView) findViewById(R.id.text_failedHintView_message);

      failedRootView.setClickable(true);

      failureViewStub = null;
    }
  }

  /**
   * Same one-time inflation for the empty panel and its action button.
   */
  private void initEmptyViews() {
    if (this.emptyViewStub != null) {
      emptyRootView = (ViewGroup) emptyViewStub.inflate();
      emptyMessageTextView = (TextView) findViewById(R.id.text_emptyHintView_message);
      emptyActionButtonTextView = (TextView) findViewById(R.id.text_emptyHintView_actionButton);

      emptyRootView.setClickable(true);

      emptyViewStub = null;
    }
  }

  /**
   * 显示加载中状态的页面，可以链式调用.show()显示页面。
   *
   * @return 一个Builder。
   */
  public LoadingBuilder loading() {
    return new LoadingBuilder(this);
  }

  /**
   * Options for one loading show(). Every loading() call starts again from the default prompt and
   * an opaque background.
   */
  public static class LoadingBuilder {

    private HintView hintView;
    private String message;
    private boolean transparent;

    private LoadingBuilder(HintView hintView) {
      this.hintView = hintView;
      this.message = hintView.getResources().getString(R.string.hint_text_loading_prompt);
    }

    /**
     * 设置显示的提示信息。
     *
     * @param message 提示信息。
     * @return 一个Builder。
     */
    public LoadingBuilder message(String message) {
      this.message = message;
      return this;
    }

    /**
     * 设置透明背景。
     *
     * @return 一个Builder。
     */
    public LoadingBuilder transparent() {
      transparent = true;
      return this;
    }

    /**
     * 显示页面。
     */
    public void show() {
      // Cancel first, so a fade queued by an earlier hidden(false) cannot hide the panel shown
      // below.
      hintView.tryCancelDelayedHidden();
      hintView.initLoadingViews();

      hintView.loadingMessageTextView.setText(message);

      // The other panels exist only if they were shown before, hence the null checks.
      if (hintView.failedRootView != null && hintView.failedRootView.getVisibility() != GONE) {
        hintView.failedRootView.setVisibility(GONE);
      }
      if (hintView.emptyRootView != null && hintView.emptyRootView.getVisibility() != GONE) {
        hintView.emptyRootView.setVisibility(GONE);
      }

      // Transparent drops the background and clickability, so touches pass through to the content
      // beneath. Otherwise both are restored, because the panel view is reused across calls.
      if (transparent) {
        hintView.loadingRootView.setBackgroundDrawable(null);
        hintView.loadingRootView.setClickable(false);
      } else {
        hintView.loadingRootView.setBackgroundColor(hintView.getResources().getColor(R.color.windowBackground));
        hintView.loadingRootView.setClickable(true);
      }
      if (hintView.loadingRootView.getVisibility() != VISIBLE) {
        hintView.loadingRootView.setVisibility(VISIBLE);
      }
      if (hintView.getVisibility() != VISIBLE) {
        hintView.setVisibility(VISIBLE);
      }

      // Recorded last; hidden(false) measures MINIMUM_DURATION from this moment.
      hintView.loadingTime = System.currentTimeMillis();
    }

  }

  /**
   * 显示加载错误状态的页面。
   *
   * @return 一个Builder。
   */
  public FailedBuilder failed() {
    return new FailedBuilder(this);
  }

  public static class FailedBuilder {

    private HintView hintView;
    private String message;
    private String retryButtonName;
    private View.OnClickListener retryButtonClickListener;
    private boolean transparent;

    private FailedBuilder(HintView hintView) {
      this.hintView = hintView;
      this.message = hintView.getResources().getString(R.string.hint_text_failed_prompt);
    }

    /**
     * 设置显示的提示信息。
     *
     * @param message 提示信息。
     * @return 一个Builder。
     */
    public FailedBuilder message(String message) {
      this.message = message;
      return this;
    }

    /**
     * 设置重试按钮的名字和点击回调。
     *
     * @param retryButtonName          重试按钮的名字。
     * @param retryButtonClickListener 重试按钮的点击回调，在点击按钮后触发。
     * @return 一个Builder。
     */
    public FailedBuilder retryButtonClick(String retryButtonName, View.OnClickListener retryButtonClickListener) {
      this.retryButtonName = retryButtonName;
      this.retryButtonClickListener = retryButtonClickListener;
      return this;
    }

    public FailedBuilder retryButtonClick(View.OnClickListener retryButtonClickListener) {
      // Uses the default reload label as the button text.
      this.retryButtonName = hintView.getResources().getString(R.string.hint_button_reload);
      this.retryButtonClickListener = retryButtonClickListener;
      return this;
    }

    /**
     * 设置透明背景。
     *
     * @return 一个Builder。
     */
    public FailedBuilder transparent() {
      transparent = true;
      return this;
    }

    /**
     * 显示页面。
     */
    public void show() {
      hintView.tryCancelDelayedHidden();
      hintView.initFailedViews();

      hintView.failedMessageTextView.setText(message);

      // The button appears only when both a name and a listener are set. Otherwise its text and
      // listener are cleared, so a button from an earlier show() does not linger.
      if (retryButtonClickListener != null && retryButtonName != null) {
        hintView.failedRetryButton.setText(retryButtonName);
        hintView.failedRetryButton.setOnClickListener(retryButtonClickListener);
        hintView.failedRetryButton.setVisibility(VISIBLE);
      } else {
        hintView.failedRetryButton.setText(null);
        hintView.failedRetryButton.setOnClickListener(null);
        hintView.failedRetryButton.setVisibility(GONE);
      }

      // The failed show() does not set loadingTime, so a later hidden(false) still measures from
      // the last loading show.
      if (hintView.loadingRootView != null && hintView.loadingRootView.getVisibility() != GONE) {
        hintView.loadingRootView.setVisibility(GONE);
      }
      if (hintView.emptyRootView != null && hintView.emptyRootView.getVisibility() != GONE) {
        hintView.emptyRootView.setVisibility(GONE);
      }

      if (transparent) {
        hintView.failedRootView.setBackgroundDrawable(null);
        hintView.failedRootView.setClickable(false);
      } else {
        hintView.failedRootView.setBackgroundColor(hintView.getResources().getColor(R.color.windowBackground));
        hintView.failedRootView.setClickable(true);
      }

      if (hintView.failedRootView.getVisibility() != VISIBLE) {
        hintView.failedRootView.setVisibility(VISIBLE);
      }
      if (hintView.getVisibility() != VISIBLE) {
        hintView.setVisibility(VISIBLE);
      }
    }

  }

  /**
   * 显示数据为空时的状态的页面。
   *
   * @param message 提示信息
   * @return 一个Builder。
   */
  public EmptyBuilder empty(String message) {
    // Unlike the other two builders, this one has no default message, so the caller must supply
    // it.
    return new EmptyBuilder(this, message);
  }

  public static class EmptyBuilder {

    private HintView hintView;
    private String message;
    private String actionButtonName;
    private View.OnClickListener actionButtonClickListener;
    private boolean transparent;

    private EmptyBuilder(HintView hintView, String message) {
      this.hintView = hintView;
      this.message = message;
    }

    /**
     * 设置透明背景。
     *
     * @return 一个Builder。
     */
    public EmptyBuilder transparent() {
      transparent = true;
      return this;
    }

    /**
     * @param actionButtonName          按钮的名字。
     * @param actionButtonClickListener 按钮的点击回调。
     * @return 一个Builder。
     */
    public EmptyBuilder actionButton(String actionButtonName, View.OnClickListener actionButtonClickListener) {
      this.actionButtonName = actionButtonName;
      this.actionButtonClickListener = actionButtonClickListener;
      return this;
    }

    /**
     * 添加一个重试按钮。
     *
     * @param actionButtonClickListener 重试按钮的点击回调，在点击按钮后触发。
     * @return 一个Builder。
     */
    public EmptyBuilder actionButton(View.OnClickListener actionButtonClickListener) {
      this.actionButtonName = hintView.getResources().getString(R.string.hint_button_reload);
      this.actionButtonClickListener = actionButtonClickListener;
      return this;
    }

    /**
     * 显示页面。
     */
    public void show() {
      hintView.tryCancelDelayedHidden();
      hintView.initEmptyViews();

      hintView.emptyMessageTextView.setText(message);

      // Same rule as the retry button: it shows only when both name and listener are set, and is
      // otherwise cleared and hidden.
      if (actionButtonClickListener != null && actionButtonName != null) {
        hintView.emptyActionButtonTextView.setText(actionButtonName);
        hintView.emptyActionButtonTextView.setOnClickListener(actionButtonClickListener);
        hintView.emptyActionButtonTextView.setVisibility(VISIBLE);
      } else {
        hintView.emptyActionButtonTextView.setText(null);
        hintView.emptyActionButtonTextView.setOnClickListener(null);
        hintView.emptyActionButtonTextView.setVisibility(GONE);
      }

      if (hintView.loadingRootView != null && hintView.loadingRootView.getVisibility() != GONE) {
        hintView.loadingRootView.setVisibility(GONE);
      }
      if (hintView.failedRootView != null && hintView.failedRootView.getVisibility() != GONE) {
        hintView.failedRootView.setVisibility(GONE);
      }

      if (transparent) {
        hintView.emptyRootView.setBackgroundDrawable(null);
        hintView.emptyRootView.setClickable(false);
      } else {
        hintView.emptyRootView.setBackgroundColor(hintView.getResources().getColor(R.color.windowBackground));
        hintView.emptyRootView.setClickable(true);
      }

      if (hintView.emptyRootView.getVisibility() != VISIBLE) {
        hintView.emptyRootView.setVisibility(VISIBLE);
      }
      if (hintView.getVisibility() != VISIBLE) {
        hintView.setVisibility(VISIBLE);
      }
    }

  }

  /**
   * 隐藏整个页面。
   */
  public void hidden() {
    this.hidden(false);
  }

  /**
   * 隐藏整个页面。
   *
   * @param fastHidden 是否立即隐藏页面，true立即隐藏，false则有个渐隐的动画。
   */
  public void hidden(boolean fastHidden) {
    // Clears any earlier queued or running fade, so repeated calls neither stack posts nor let an
    // old fade end first.
    tryCancelDelayedHidden();

    if (fastHidden) {
      fastHidden();
    } else {
      long currentTime = System.currentTimeMillis();

      // Example: loading shown at t=10000 and hidden(false) called at t=10300 gives an elapsed 300
      // < 1000, so the fade is posted to run 700 ms later.
      if (currentTime - loadingTime >= MINIMUM_DURATION) {
        animationHidden();
      } else {
        if (delayAnimationHiddenRunnable == null) {
          delayAnimationHiddenRunnable = new Runnable() {
            @Override
            public void run() {
              animationHidden();
            }
          };
        }

        // The delay is the time still missing from MINIMUM_DURATION, here 1000 - 300 = 700.
        this.postDelayed(delayAnimationHiddenRunnable, MINIMUM_DURATION - (currentTime - loadingTime));
      }
    }
  }

  /**
   * Hides every inflated panel and then the view itself, with no animation.
   */
  private void fastHidden() {
    if (failedRootView != null && failedRootView.getVisibility() != GONE) {
      failedRootView.setVisibility(GONE);
    }
    if (emptyRootView != null && emptyRootView.getVisibility() != GONE) {
      emptyRootView.setVisibility(GONE);
    }
    if (loadingRootView != null && loadingRootView.getVisibility() != GONE) {
      loadingRootView.setVisibility(GONE);
    }

    if (getVisibility() != GONE) {
      setVisibility(GONE);
    }
  }

  private void animationHidden() {
    // Fades the whole HintView from opaque to transparent over 400 ms.
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    alphaAnimation.setDuration(400L);
    alphaAnimation.setInterpolator(new DecelerateInterpolator());
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      // The panels become GONE only when the fade ends. tryCancelDelayedHidden removes this
      // listener, so a cancelled fade never reaches this point.
      @Override
      public void onAnimationEnd(Animation animation) {

        if (failedRootView != null && failedRootView.getVisibility() != GONE) {
          failedRootView.setVisibility(GONE);
        }
        if (emptyRootView != null && emptyRootView.getVisibility() != GONE) {
          emptyRootView.setVisibility(GONE);
        }
        if (loadingRootView != null && loadingRootView.getVisibility() != GONE) {
          loadingRootView.setVisibility(GONE);
        }

        if (getVisibility() != GONE) {
          setVisibility(GONE);
        }

      }
    });

    startAnimation(alphaAnimation);
  }

  /**
   * Removes a posted fade and stops one that has already started, whose end would hide everything.
   */
  private void tryCancelDelayedHidden() {
    if (delayAnimationHiddenRunnable != null) {
      removeCallbacks(delayAnimationHiddenRunnable);
    }
    // getAnimation() returns the fade started by animationHidden, if one is still attached.
    Animation animation = getAnimation();
    if (animation != null) {
      animation.setAnimationListener(null);
      clearAnimation();
    }
  }

}
