/*
 * Wires up a toolbar laid out in the activity's content view. contentChanged() must run after the
 * content is set. It looks up the title, right-button and back views by id, sets the title, routes
 * back to onBackPressed and hides the right button. setTitle and setRightButton only affect those
 * cached views, and do nothing when the layout lacks them.
 */
package com.ixvivio.widget;

import android.view.View;
import android.widget.TextView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;

public class CloudWrenchActivityToolbarHelper {

  private CloudWrenchActivity activity;

  private TextView titleTextView;
  private TextView rightButtonTextView;

  public CloudWrenchActivityToolbarHelper(CloudWrenchActivity activity) {
    this.activity = activity;
  }

  /**
   * Call this again whenever the content view changes, since the view references are re-read here.
   */
  public void contentChanged() {
    titleTextView = (TextView) activity.findViewById(R.id.text_toolbar_title);
    rightButtonTextView = (TextView) activity.findViewById(R.id.text_toolbar_right);
    View backButton = activity.findViewById(R.id.text_toolbar_back);

    if (titleTextView != null) {
      titleTextView.setText(activity.getTitle());
    }

    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.onBackPressed();
        }
      });
    }

    if (rightButtonTextView != null) {
      // The right button starts hidden until setRightButton shows it.
      rightButtonTextView.setVisibility(View.GONE);
    }
  }

  public void setTitle(CharSequence title) {
    if (titleTextView != null) {
      titleTextView.setText(title);
    }
  }

  public void setRightButton(String text, View.OnClickListener clickListener) {
    if (rightButtonTextView != null) {
      rightButtonTextView.setText(text);
      rightButtonTextView.setOnClickListener(clickListener);
      rightButtonTextView.setVisibility(View.VISIBLE);
    }
  }

}
