/*
 * Builds and shows a themed dialog from settings that are collected first and applied only when
 * the dialog's window is created. A Builder gathers the title, message, buttons, list adapter,
 * custom layout ids, listeners and theme. Its create() copies them into a new dialog on the main
 * thread; when called from another thread it posts to the main looper and blocks the caller. On
 * creation the dialog either inflates one fully custom layout, or fills a default layout with a
 * title, one body (a body view, a list or a message), an optional sub-body and up to two buttons.
 * It then sets the window width to 90 percent of the screen. A nested adapter keeps single- or
 * multiple-choice state for list rows and updates it before the dialog's item listener runs.
 */
package com.ixvivio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.widget.FontDrawable;
import com.ixvivio.widget.TextDrawable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Every setter only stores a value in a field, and nothing reaches the views until onCreate runs.
 * Dialog runs onCreate once, before the first show, so setters called after the dialog has been
 * shown do not change what is displayed.
 */
@SuppressWarnings("unused")
public class CloudWrenchDialog extends Dialog {
    /**
     * Null hides the whole title row, and in that case no sub-title view is added either.
     */
    private CharSequence title;
    private CharSequence message;
    /**
     * A null name hides the matching button; the listener fields decide only whether a click also
     * dismisses the dialog.
     */
    private CharSequence positiveButtonName;
    private CharSequence negativeButtonName;
    /**
     * A null listener means every click on that button dismisses the dialog.
     */
    private OnClickListener positiveButtonClickListener;
    private OnClickListener negativeButtonClickListener;
    /**
     * Shown as the body only when no body view id is set, and it takes priority over the message.
     */
    private BaseAdapter listAdapter;
    private OnItemClickListener onItemClickListener;
    /**
     * The layout ids below use 0 to mean not set. Each paired listener, if present, receives the
     * inflated view before it is attached.
     */
    private int subTitleViewId;
    private ViewInitListener subTitleViewInitListener;
    /**
     * A nonzero value replaces the whole default layout in onCreate, so the title, message, list,
     * buttons and the other view ids are then ignored.
     */
    private int contentViewId;
    private ViewInitListener contentViewInitListener;
    private int bodyViewId;
    private ViewInitListener bodyViewInitListener;
    private int subBodyViewId;
    private ViewInitListener subBodyViewInitListener;

    protected CloudWrenchDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * Stores the text for the default layout's title view only; super is not called, so the
     * framework's own window title is not set.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessage(int messageId) {
        this.message = getContext().getString(messageId);
    }

    public void setPositiveButton(CharSequence name) {
        this.positiveButtonName = name;
    }

    public void setPositiveButton(CharSequence name,
                                  OnClickListener clickListener) {
        this.positiveButtonName = name;
        this.positiveButtonClickListener = clickListener;
    }

    /**
     * Adapts a platform listener: it is called with the value 1 as its which argument, and because
     * the wrapper returns false the click always dismisses afterwards. A null listener leaves any
     * listener set earlier in place.
     */
    public void setPositiveButton(CharSequence name,
                                  DialogInterface.OnClickListener clickListener) {
        this.positiveButtonName = name;
        if (clickListener != null) {
            this.positiveButtonClickListener = new OnClickListener() {
                @Override
                public boolean onClick(CloudWrenchDialog dialog, View view) {
                    clickListener.onClick(dialog, 1);
                    return false;
                }
            };
        }
    }

    public void setPositiveButton(int nameId) {
        this.positiveButtonName = getContext().getString(nameId);
    }

    public void setPositiveButton(int nameId, OnClickListener clickListener) {
        this.positiveButtonName = getContext().getString(nameId);
        this.positiveButtonClickListener = clickListener;
    }

    /**
     * Same adaptation as the CharSequence form, with the name first resolved from a string
     * resource.
     */
    public void setPositiveButton(int nameId,
                                  final DialogInterface.OnClickListener clickListener) {
        this.positiveButtonName = getContext().getString(nameId);
        if (clickListener != null) {
            this.positiveButtonClickListener = new OnClickListener() {
                @Override
                public boolean onClick(CloudWrenchDialog dialog, View view) {
                    clickListener.onClick(dialog, 1);
                    return false;
                }
            };
        }
    }

    public void setNegativeButton(CharSequence name) {
        this.negativeButtonName = name;
    }

    public void setNegativeButton(CharSequence name,
                                  OnClickListener clickListener) {
        this.negativeButtonName = name;
        this.negativeButtonClickListener = clickListener;
    }

    /**
     * Negative counterpart: the platform listener receives the value 0, and the click always
     * dismisses afterwards. A null listener leaves any listener set earlier unchanged.
     */
    public void setNegativeButton(CharSequence name,
                                  final DialogInterface.OnClickListener clickListener) {
        this.negativeButtonName = name;
        if (clickListener != null) {
            this.negativeButtonClickListener = new OnClickListener() {
                @Override
                public boolean onClick(CloudWrenchDialog dialog, View view) {
                    clickListener.onClick(dialog, 0);
                    return false;
                }
            };
        }
    }

    public void setNegativeButton(int nameId) {
        this.negativeButtonName = getContext().getString(nameId);
    }

    public void setNegativeButton(int nameId, OnClickListener clickListener) {
        this.negativeButtonName = getContext().getString(nameId);
        this.negativeButtonClickListener = clickListener;
    }

    public void setNegativeButton(int nameId,
                                  final DialogInterface.OnClickListener clickListener) {
        this.negativeButtonName = getContext().getString(nameId);
        if (clickListener != null) {
            this.negativeButtonClickListener = new OnClickListener() {
                @Override
                public boolean onClick(CloudWrenchDialog dialog, View view) {
                    clickListener.onClick(dialog, 0);
                    return false;
                }
            };
        }
    }

    /**
     * Wraps the strings in an ArrayAdapter over the same row layout that ChoiceAdapter inflates.
     * The list appears only when no body view id is set.
     */
    public void setItems(String[] items, OnItemClickListener onItemClickListener) {
        listAdapter = new ArrayAdapter<>(getContext(),
                R.layout.list_item_dialog_item, items);
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Passing a ChoiceAdapter makes each row click update its checked state before the item
     * listener runs.
     */
    public void setAdapter(BaseAdapter listAdapter, OnItemClickListener onItemClickListener) {
        this.listAdapter = listAdapter;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the default layout entirely. The listener receives the window's decor view and must
     * find its own child views there.
     */
    public void setContentView(int viewId, ViewInitListener viewInitListener) {
        this.contentViewId = viewId;
        this.contentViewInitListener = viewInitListener;
    }

    public void setSubTitleView(int viewId, ViewInitListener viewInitListener) {
        this.subTitleViewId = viewId;
        this.subTitleViewInitListener = viewInitListener;
    }

    public void setBodyView(int viewId, ViewInitListener viewInitListener) {
        this.bodyViewId = viewId;
        this.bodyViewInitListener = viewInitListener;
    }

    /**
     * The sub-body is added below the main body in the content area. With no body view, list or
     * message it is the only content.
     */
    public void setSuBodyView(int viewId, ViewInitListener viewInitListener) {
        this.subBodyViewId = viewId;
        this.subBodyViewInitListener = viewInitListener;
    }

    /**
     * Runs once, before the first show. The default layout must be inflated before the setup
     * steps, because each of them looks up its views in the decor view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentViewId == 0) {
            // Default layout; the setup steps below look up views by ids that must exist in it.
            getWindow().setContentView(R.layout.dialog_clude_wrench);
            setupTitle();
            setupContent();
            setupButtons();
            setupDecor();
        } else {
            // Custom layout: only the content listener runs, and it receives the decor view.
            getWindow().setContentView(contentViewId);
            if (contentViewInitListener != null) {
                contentViewInitListener.onInitView(getWindow().getDecorView());
            }
        }
        // The width is set after the content in both branches; for example, a screen 1080 pixels
        // wide gives a width of 972 pixels. The height is left as the theme defines it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getDialogWidth(getContext());
        getWindow().setAttributes(lp);
    }

    /**
     * Fills in the title text, or hides the title container when the title is null. A sub-title
     * layout is inflated against the container so it gets layout parameters, but it is not
     * attached at inflation. It is passed to its listener and then appended after the existing
     * title children.
     */
    private void setupTitle() {
        View decorView = getWindow().getDecorView();
        if (title != null) {
            TextView titleTextView = decorView.findViewById(R.id.text_dialog_title);
            titleTextView.setText(title);
            if (subTitleViewId != 0) {
                ViewGroup titleViewContainer = decorView.findViewById(R.id.layout_dialog_title);
                View subTitleView = LayoutInflater.from(getContext()).inflate(subTitleViewId,
                        titleViewContainer, false);
                if (subTitleViewInitListener != null) {
                    subTitleViewInitListener.onInitView(subTitleView);
                }
                titleViewContainer.addView(subTitleView);
            }
        } else {
            decorView.findViewById(R.id.layout_dialog_title).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the main body from getContentView, then the optional sub-body after it. If neither
     * exists, it throws IllegalArgumentException from inside onCreate, so the error surfaces while
     * the dialog is first being shown.
     */
    private void setupContent() {
        boolean contentViewIsNull = false;
        ViewGroup content = getWindow().getDecorView().findViewById(R.id.layout_dialog_content);
        View contentView = getContentView(content);
        if (contentView != null) {
            content.addView(contentView);
        } else {
            contentViewIsNull = true;
        }
        if (subBodyViewId != 0) {
            View childView = LayoutInflater.from(getContext()).inflate(subBodyViewId,
                    content, false);
            if (subBodyViewInitListener != null) {
                subBodyViewInitListener.onInitView(childView);
            }
            content.addView(childView);
        } else if (contentViewIsNull) {
            throw new IllegalArgumentException("content view and sub view is null");
        }
    }

    /**
     * Both buttons get the same text color from a resource. A visible button dismisses on click
     * unless its listener returns true. A button whose name is null is hidden with GONE and gets
     * no click handler.
     */
    private void setupButtons() {
        View decorView = getWindow().getDecorView();
        final TextView cancelButton = decorView.findViewById(R.id.button_dialog_cancel);
        final TextView confirmButton = decorView.findViewById(R.id.button_dialog_confirm);
        cancelButton.setTextColor(cancelButton.getContext().getResources().getColor(R.color.textColor_tabSelected));
        confirmButton.setTextColor(confirmButton.getContext().getResources().getColor(R.color.textColor_tabSelected));
        if (positiveButtonName != null) {
            confirmButton.setText(positiveButtonName);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean dismiss = true;
                    if (positiveButtonClickListener != null) {
                        // Inverted because the listener's contract is that true keeps the dialog
                        // open.
                        dismiss = !positiveButtonClickListener.onClick
                                (CloudWrenchDialog.this, confirmButton);
                    }
                    if (dismiss) {
                        // dismiss() also fires any dismiss listener that was set through the
                        // Builder.
                        dismiss();
                    }
                }
            });
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        if (negativeButtonName != null) {
            cancelButton.setText(negativeButtonName);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean dismiss = true;
                    if (negativeButtonClickListener != null) {
                        dismiss = !negativeButtonClickListener.onClick
                                (CloudWrenchDialog.this, cancelButton);
                    }
                    if (dismiss) {
                        dismiss();
                    }
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * On API 20 and above the decor view consumes the system window insets itself and fits system
     * windows, so the insets are not passed on to the dialog's child views. requestApplyInsets
     * asks the framework to dispatch the insets again with this listener in place.
     */
    @SuppressLint("NewApi")
    private void setupDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {// need fit system window
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        if (insets.isRound()) {
                        }
                        return insets.consumeSystemWindowInsets();
                    }
                });
                decorView.setFitsSystemWindows(true);
                decorView.requestApplyInsets();
            }
        }
    }

    /**
     * Picks one main body by priority: a custom body layout first, then the list adapter, then the
     * message; it returns null if none is set. Views are inflated with the parent only for layout
     * parameters, and the caller attaches them.
     */
    private View getContentView(ViewGroup parent) {
        View contentView;
        if (bodyViewId != 0) {
            contentView = LayoutInflater.from(getContext()).inflate(bodyViewId,
                    parent, false);
            if (bodyViewInitListener != null) {
                bodyViewInitListener.onInitView(contentView);
            }
        } else if (listAdapter != null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cloud_wrench_content_list,
                    parent, false);
            ListView listView = contentView.findViewById(R.id.list_dialogContent_list);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice state is updated before the listener runs, so a listener calling
                    // getCheckedItems already sees this click.
                    if (listAdapter instanceof ChoiceAdapter) {
                        ChoiceAdapter choiceAdapter = (ChoiceAdapter) listAdapter;
                        choiceAdapter.clickItem(position);
                    }
                    // Unlike the button listener, true here means dismiss. With a null listener
                    // the dialog stays open after any row click.
                    if (onItemClickListener != null && onItemClickListener.onItemClick(parent,
                            view, position, id)) {
                        dismiss();
                    }
                }
            });

        } else if (message != null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cloud_wrench_content_text,
                    parent, false);
            TextView textView = contentView.findViewById(R.id.text_dialogContent_message);
            textView.setText(message);
            // The 80 dp minimum height applies only when no sub-body follows the message. At
            // density 2.75, 80 * 2.75 + 0.5 = 220.5, which truncates to 220 pixels; the added 0.5
            // rounds to the nearest pixel.
            if (subBodyViewId == 0) {
                int minHeight = (int) (80 * getContext().getResources().getDisplayMetrics().density + 0.5f);
                textView.setMinHeight(minHeight);
            }
        } else {
            contentView = null;
        }
        return contentView;
    }

    /**
     * Called with a freshly inflated view, or with the decor view for a full custom layout, before
     * the dialog appears, so the caller can bind data and listeners.
     */
    public interface ViewInitListener {
        void onInitView(View view);
    }

    public interface OnClickListener {
        /**
         * @return true to keep the dialog open, false to dismiss it.
         */
        boolean onClick(CloudWrenchDialog dialog, View view);
    }

    public interface OnItemClickListener {
        /**
         * @return this dialog is dismiss,true if need dismiss.
         */
        boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Collects the same settings as the dialog, plus cancel, dismiss, show and key listeners, the
     * cancelable flag and the theme. It keeps no reference to the dialogs it makes, so each
     * create() builds a new dialog from the current values.
     */
    public static class Builder {
        /**
         * Defaults to true, which in create() also makes a touch outside the dialog cancel it.
         */
        private boolean cancelable = true;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveButtonName;
        private CharSequence negativeButtonName;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private BaseAdapter listAdapter;
        private OnItemClickListener onItemClickListener;
        private int subTitleViewId;
        private ViewInitListener subTitleViewInitListener;
        private int contentViewId;
        private ViewInitListener contentViewInitListener;
        private int bodyViewId;
        private ViewInitListener bodyViewInitListener;
        private int subBodyViewId;
        private ViewInitListener subBodyViewInitListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnShowListener onShowListener;
        private DialogInterface.OnKeyListener onKeyListener;
        private Activity activity;
        private int theme;

        public Builder(Activity activity) {
            this.activity = activity;
            // Default theme. setWindowBackgroundTransparent and setTheme both replace it, and the
            // last call wins.
            this.theme = R.style.AppTheme_Dialog;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = activity.getString(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = activity.getString(messageId);
            return this;
        }

        public Builder setPositiveButton(CharSequence name) {
            this.positiveButtonName = name;
            return this;
        }

        public Builder setPositiveButton(CharSequence name,
                                         OnClickListener clickListener) {
            this.positiveButtonName = name;
            this.positiveButtonClickListener = clickListener;
            return this;
        }

        /**
         * Same wrapping as the dialog's own overload: the platform listener receives 1 and the
         * click then always dismisses; a null listener keeps the previous one.
         */
        public Builder setPositiveButton(CharSequence name,
                                         final DialogInterface.OnClickListener clickListener) {
            this.positiveButtonName = name;
            if (clickListener != null) {
                this.positiveButtonClickListener = new OnClickListener() {
                    @Override
                    public boolean onClick(CloudWrenchDialog dialog, View view) {
                        clickListener.onClick(dialog, 1);
                        return false;
                    }
                };
            }
            return this;
        }

        public Builder setPositiveButton(int nameId) {
            this.positiveButtonName = activity.getString(nameId);
            return this;
        }

        public Builder setPositiveButton(int nameId, OnClickListener clickListener) {
            this.positiveButtonName = activity.getString(nameId);
            this.positiveButtonClickListener = clickListener;
            return this;
        }

        public Builder setPositiveButton(int nameId, final DialogInterface.OnClickListener clickListener) {
            this.positiveButtonName = activity.getString(nameId);
            if (clickListener != null) {
                this.positiveButtonClickListener = new OnClickListener() {
                    @Override
                    public boolean onClick(CloudWrenchDialog dialog, View view) {
                        clickListener.onClick(dialog, 1);
                        return false;
                    }
                };
            }
            return this;
        }

        public Builder setNegativeButton(CharSequence name) {
            this.negativeButtonName = name;
            return this;
        }

        public Builder setNegativeButton(CharSequence name,
                                         OnClickListener clickListener) {
            this.negativeButtonName = name;
            this.negativeButtonClickListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence name,
                                         final DialogInterface.OnClickListener clickListener) {
            this.negativeButtonName = name;
            if (clickListener != null) {
                this.negativeButtonClickListener = new OnClickListener() {
                    @Override
                    public boolean onClick(CloudWrenchDialog dialog, View view) {
                        clickListener.onClick(dialog, 0);
                        return false;
                    }
                };
            }
            return this;
        }

        public Builder setNegativeButton(int nameId) {
            this.negativeButtonName = activity.getString(nameId);
            return this;
        }

        public Builder setNegativeButton(int nameId, OnClickListener clickListener) {
            this.negativeButtonName = activity.getString(nameId);
            this.negativeButtonClickListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(int nameId,
                                         final DialogInterface.OnClickListener clickListener) {
            this.negativeButtonName = activity.getString(nameId);
            if (clickListener != null) {
                this.negativeButtonClickListener = new OnClickListener() {
                    @Override
                    public boolean onClick(CloudWrenchDialog dialog, View view) {
                        clickListener.onClick(dialog, 0);
                        return false;
                    }
                };
            }
            return this;
        }


        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }


        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }


        public Builder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Uses the activity as the adapter's context. Like the dialog's setItems, it replaces any
         * adapter set earlier.
         */
        public Builder setItems(String[] items, OnItemClickListener onItemClickListener) {
            this.listAdapter = new ArrayAdapter<>(activity,
                    R.layout.list_item_dialog_item, items);
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public Builder setAdapter(BaseAdapter listAdapter, OnItemClickListener onItemClickListener) {
            this.listAdapter = listAdapter;
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public Builder setContentView(int viewId, ViewInitListener viewInitListener) {
            this.contentViewId = viewId;
            this.contentViewInitListener = viewInitListener;
            return this;
        }

        public Builder setSubTitleView(int viewId, ViewInitListener viewInitListener) {
            this.subTitleViewId = viewId;
            this.subTitleViewInitListener = viewInitListener;
            return this;
        }

        public Builder setBodyView(int viewId, ViewInitListener viewInitListener) {
            this.bodyViewId = viewId;
            this.bodyViewInitListener = viewInitListener;
            return this;
        }

        public Builder setSubBodyView(int viewId, ViewInitListener viewInitListener) {
            this.subBodyViewId = viewId;
            this.subBodyViewInitListener = viewInitListener;
            return this;
        }

        /**
         * @param windowBackgroundTransparent set window background transparent.
         */
        public Builder setWindowBackgroundTransparent(boolean windowBackgroundTransparent) {
            this.theme = windowBackgroundTransparent ?
                    R.style.AppTheme_Dialog_Translucent : R.style.AppTheme_Dialog;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Logs and returns null when the activity is finishing. Off the main thread it posts a
         * call to itself to the main looper, blocks on a latch until that call has run, then
         * returns the stored result. On the main thread it builds the dialog directly from the
         * collected fields.
         */
        @SuppressLint("NewApi")
        public CloudWrenchDialog create() {
            CloudWrenchDialog cloudWrenchDialog;
            if (activity.isFinishing()) {
                Log.e("CloudWrenchDialog", "activity is finished");
                cloudWrenchDialog = null;
            } else if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                // A one-element array lets the posted runnable hand its result back, because local
                // variables captured by an anonymous class must be effectively final.
                final CloudWrenchDialog[] dialogHolder = new CloudWrenchDialog[1];
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        dialogHolder[0] = create();
                        countDownLatch.countDown();
                    }
                };
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
                // If the wait is interrupted, the still-pending runnable is removed so that no
                // dialog is built for a caller that has stopped waiting. If the runnable already
                // ran, removal has no effect, and the holder may or may not be filled.
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.removeCallbacks(runnable);
                }
                cloudWrenchDialog = dialogHolder[0];
            } else {
                cloudWrenchDialog = new CloudWrenchDialog(activity, theme);
                cloudWrenchDialog.setTitle(title);
                cloudWrenchDialog.setSubTitleView(subTitleViewId, subTitleViewInitListener);
                cloudWrenchDialog.setMessage(message);
                cloudWrenchDialog.setContentView(contentViewId, contentViewInitListener);
                cloudWrenchDialog.setBodyView(bodyViewId, bodyViewInitListener);
                cloudWrenchDialog.setSuBodyView(subBodyViewId, subBodyViewInitListener);
                // The adapter is copied even when null. Both button setters resolve to the
                // dialog's own listener overloads, so wrapped platform listeners keep their
                // always-dismiss behavior.
                cloudWrenchDialog.setAdapter(listAdapter, onItemClickListener);
                cloudWrenchDialog.setPositiveButton(positiveButtonName,
                        positiveButtonClickListener);
                cloudWrenchDialog.setNegativeButton(negativeButtonName,
                        negativeButtonClickListener);
                // When cancelable is false, setCanceledOnTouchOutside is not called here.
                cloudWrenchDialog.setCancelable(cancelable);
                if (cancelable) {
                    cloudWrenchDialog.setCanceledOnTouchOutside(true);
                }
                cloudWrenchDialog.setOnCancelListener(onCancelListener);
                cloudWrenchDialog.setOnDismissListener(onDismissListener);
                cloudWrenchDialog.setOnKeyListener(onKeyListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // The show listener is attached only when one was given.
                    if (onShowListener != null) {
                        cloudWrenchDialog.setOnShowListener(onShowListener);
                    }
                }
            }
            return cloudWrenchDialog;
        }

        /**
         * Uses the same thread handling as create(). Off the main thread it posts create() and
         * show() together and waits for both, so the returned dialog is already showing. It
         * returns null when the activity is finishing, and the result may be null if the wait is
         * interrupted.
         */
        public CloudWrenchDialog show() {
            CloudWrenchDialog cloudWrenchDialog;
            if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                final CloudWrenchDialog[] dialogHolder = new CloudWrenchDialog[1];
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, so create() takes its direct branch.
                        final CloudWrenchDialog dialog = create();
                        if (dialog != null) {
                            dialog.show();
                        }
                        dialogHolder[0] = dialog;
                        countDownLatch.countDown();
                    }
                };
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.removeCallbacks(runnable);
                }
                cloudWrenchDialog = dialogHolder[0];
            } else {
                cloudWrenchDialog = create();
                if (cloudWrenchDialog != null) {
                    cloudWrenchDialog.show();
                }
            }
            return cloudWrenchDialog;
        }
    }

    /**
     * Shows a dialog with a fixed title, the given message and a single confirm button. No
     * negative button is set, so that button is hidden. A null listener makes the confirm button
     * simply dismiss the dialog, which stays cancelable by the Builder's default.
     */
    public static CloudWrenchDialog showAlertDialog(Activity activity, String message,
                                                    OnClickListener confirmButtonClickListener) {
        Builder builder = new Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("我知道了", confirmButtonClickListener);
        return builder.show();
    }

    /**
     * Resolves the string resource through the activity and then delegates to the String form.
     */
    public static CloudWrenchDialog showAlertDialog(Activity activity, int message,
                                                    OnClickListener confirmButtonClickListener) {
        return showAlertDialog(activity, activity.getString(message),
                confirmButtonClickListener);
    }

    public static CloudWrenchDialog showAlertDialog(Activity activity, String message) {
        return showAlertDialog(activity, message, null);
    }

    public static CloudWrenchDialog showAlertDialog(Activity activity, int message) {
        return showAlertDialog(activity, activity.getString(message), null);
    }


    /**
     * 90 percent of the current display width in pixels, truncated; for example, 720 * 0.9 = 648.
     */
    public static int getDialogWidth(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
    }

    /**
     * The same 90 percent rule applied to the display height; for example, a height of 1920 pixels
     * gives 1728.
     */
    public static int getDialogMaxHeight(Context context) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9f);
    }

    /**
     * Wraps each string in a ChoiceItem that holds its index and a checked flag. In single-choice
     * mode currentCheckedItem tracks the one checked row; in multiple-choice mode each item's flag
     * is independent. Each row shows a right-hand icon that reflects its flag.
     */
    public static class ChoiceAdapter extends BaseAdapter {
        private List<ChoiceItem> choiceItemList;
        private ChoiceItem currentCheckedItem;
        private boolean multipleChoice;
        private Context context;

        /**
         * items must not be null, because its length sizes the list. Every item starts unchecked.
         */
        public ChoiceAdapter(Context context, String[] items, boolean multipleChoice) {
            this.choiceItemList = new ArrayList<>(items.length);
            int i = 0;
            for (String item : items) {
                ChoiceItem choiceItem = new ChoiceItem();
                choiceItem.object = item;
                choiceItem.position = i++;
                this.choiceItemList.add(choiceItem);
            }
            this.multipleChoice = multipleChoice;
            this.context = context;
        }

        @Override
        public int getCount() {
            return choiceItemList != null ? choiceItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return choiceItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, the same value stored in each ChoiceItem's position
            // field.
            return position;
        }

        /**
         * Positions at or beyond the list size are ignored. In single choice the previously
         * clicked item is unchecked before the new one is checked; in multiple choice a click
         * toggles its item. The list then redraws.
         */
        public void clickItem(int position) {
            if (choiceItemList != null && position < choiceItemList.size()) {
                if (this.currentCheckedItem != null && !multipleChoice) {
                    this.currentCheckedItem.checked = false;
                }
                this.currentCheckedItem = choiceItemList.get(position);
                // In single choice this is always true, so clicking the checked row again keeps it
                // checked. In multiple choice the flag flips: the first click on a row sets it to
                // true and a second click sets it back to false.
                this.currentCheckedItem.checked = !multipleChoice || !this.currentCheckedItem.checked;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Returns null rather than an empty list when nothing is checked. In multiple-choice mode
         * the items come back in list order; in single-choice mode the list holds only the last
         * clicked item.
         */
        public List<ChoiceItem> getCheckedItems() {
            List<ChoiceItem> checkedItemList;
            if (this.choiceItemList == null) {
                checkedItemList = null;
            } else if (multipleChoice) {
                checkedItemList = null;
                for (ChoiceItem item : choiceItemList) {
                    if (item.checked) {
                        if (checkedItemList == null) {
                            checkedItemList = new LinkedList<>();
                        }
                        checkedItemList.add(item);
                    }
                }
            } else if (currentCheckedItem != null) {
                checkedItemList = new LinkedList<>();
                checkedItemList.add(currentCheckedItem);
            } else {
                checkedItemList = null;
            }
            return checkedItemList;
        }

        /**
         * Reuses convertView when one is given and reads its TextView from the ViewHolder tag set
         * at inflation, so a recycled view must come from this adapter. The text comes from the
         * item's toString. The right-hand drawable is rebuilt on every call: check icons for
         * multiple choice, selection icons for single choice, each in the selected or the normal
         * color at 18 dp.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            if (convertView == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.list_item_dialog_item,
                        parent, false);
                ViewHolder viewHolder = new ViewHolder();
                // Expects the row layout to contain a TextView with the platform id text1.
                viewHolder.textView = rootView.findViewById(android.R.id.text1);
                rootView.setTag(viewHolder);
            } else {
                rootView = convertView;
            }
            ViewHolder viewHolder = (ViewHolder) rootView.getTag();
            ChoiceItem item = choiceItemList.get(position);
            viewHolder.textView.setText(item.object.toString());
            if (multipleChoice) {
                TextDrawable rightDrawableChecked = new FontDrawable(context, FontDrawable.CHECKED)
                        .setTextColor(context.getResources().getColor(R.color.textColor_tabSelected))
                        .setTextSizeDp(18f);
                TextDrawable rightDrawableNormal = new FontDrawable(context, FontDrawable.UNCHECKED)
                        .setTextColor(context.getResources().getColor(R.color.gross_tx_))
                        .setTextSizeDp(18f);
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        item.checked ? rightDrawableChecked : rightDrawableNormal, null);
            } else {
                TextDrawable rightDrawableChecked = new FontDrawable(context, FontDrawable.SELECTED)
                        .setTextColor(context.getResources().getColor(R.color.textColor_tabSelected))
                        .setTextSizeDp(18f);
                TextDrawable rightDrawableNormal = new FontDrawable(context, FontDrawable.UNSELECTED)
                        .setTextColor(context.getResources().getColor(R.color.gross_tx_))
                        .setTextSizeDp(18f);
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        item.checked ? rightDrawableChecked : rightDrawableNormal, null);
            }

            return rootView;
        }

        private static class ViewHolder {
            TextView textView;
        }

        /**
         * checked is private, yet the adapter reads and writes it, which Java allows between
         * classes nested in the same top-level class. Code outside that class has no way to read
         * the flag.
         */
        public static class ChoiceItem {
            /**
             * The string passed to the adapter's constructor; position is its index in that array.
             */
            public Object object;
            public int position;
            private boolean checked;
        }
    }
}
