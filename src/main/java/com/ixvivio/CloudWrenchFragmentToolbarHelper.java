/*
 * Sets up a fragment's toolbar once its views exist: it shows the title and hides the back and
 * right buttons. A title set before viewCreated is kept in a field and applied when viewCreated
 * finds the title view. setRightButton later fills in the right button, attaches its listener and
 * shows it.
 */
package com.ixvivio;

import android.view.View;
import android.widget.TextView;

/**
 * toolbar相关处理，隐藏返回和右侧按钮，预留修改标题、右侧和返回按钮方法。
 */
public class CloudWrenchFragmentToolbarHelper {

    private CloudWrenchFragment fragment;
    private TextView titleTextView;
    private TextView rightButtonTextView;
    private CharSequence title;

    CloudWrenchFragmentToolbarHelper(CloudWrenchFragment fragment) {
        this.fragment = fragment;
    }

    void viewCreated() {
        titleTextView = (TextView) fragment.findViewById(R.id.text_toolbar_title);
        rightButtonTextView = (TextView) fragment.findViewById(R.id.text_toolbar_right);
        View textViewToolbarBack = fragment.findViewById(R.id.text_toolbar_back);

        // Applies a title that was stored before the views were found.
        setTitle(title);

        if (textViewToolbarBack != null) {
            textViewToolbarBack.setVisibility(View.GONE);
        }
        if (rightButtonTextView != null) {
            rightButtonTextView.setVisibility(View.GONE);
        }

    }

    public void setTitle(CharSequence title) {
        // Null titles are ignored, so an earlier title stays in place.
        if (title != null) {
            this.title = title;
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }

    public void setRightButton(String buttonTitle, View.OnClickListener l) {
        // Does nothing before viewCreated runs or when the layout has no right button view.
        if (rightButtonTextView != null) {
            rightButtonTextView.setText(buttonTitle);
            rightButtonTextView.setOnClickListener(l);
            rightButtonTextView.setVisibility(View.VISIBLE);
        }
    }

}
