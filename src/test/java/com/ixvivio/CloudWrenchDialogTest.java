/*
 * Exercises CloudWrenchDialog and its Builder on a LoginActivity host. It covers title, message
 * and button text and visibility, the window width, and how button and item listeners decide
 * whether the dialog closes. It also covers the single and multiple modes of ChoiceAdapter and the
 * rules for body, sub-body and full custom content. Each builder chain ends with show(), which
 * returns the dialog so its views can be looked up by id; the last test calls show() off the main
 * thread.
 */
package com.ixvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudWrenchDialogTest {
    private Activity activity;

    /**
     * Resets app state and gives each test a resumed LoginActivity as the context its dialogs are
     * built on.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(CloudWrenchDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The icon glyph a row's marker draws.
     */
    private static String marker(ListView list, int position) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable where the row's choice marker sits.
        View row = list.getAdapter().getView(position, null, list);
        Drawable drawable = ((TextView) row).getCompoundDrawables()[2];
        // Drawing onto a 40-by-40 bitmap lets the shadow canvas record the text drawn; the first
        // text event is the glyph compared against FontDrawable's constants.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        drawable.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void buttonsDismissUnlessTheirListenerKeepsTheDialogOpen() {
        // The positive listener returns true, which keeps the dialog open after its button is
        // clicked; no negative button is set, so the cancel button is hidden.
        CloudWrenchDialog dialog = new CloudWrenchDialog.Builder(activity)
                .setTitle("标题").setMessage("内容")
                .setPositiveButton("保持", (d, v) -> true)
                .setCancelable(false)
                .show();
        assertEquals("标题", text(dialog, R.id.text_dialog_title));
        assertEquals("内容", text(dialog, R.id.text_dialogContent_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.button_dialog_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // The window width is 90% of the screen width cast down to int; for example, a 480-pixel
        // screen gives 432.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f), dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.button_dialog_confirm).performClick();
        assertTrue(dialog.isShowing());

        // Here the listener returns false and no title is set, so the title bar is hidden and the
        // cancel button closes the dialog.
        CloudWrenchDialog closing = new CloudWrenchDialog.Builder(activity).setMessage("内容")
                .setPositiveButton("好", (d, v) -> false).setNegativeButton("取消").show();
        assertEquals(View.GONE, closing.findViewById(R.id.layout_dialog_title).getVisibility());
        closing.findViewById(R.id.button_dialog_cancel).performClick();
        assertFalse(closing.isShowing());

        // showAlertDialog fills in a default title and button text, and its button closes the
        // dialog.
        CloudWrenchDialog alert = CloudWrenchDialog.showAlertDialog(activity, "出错了");
        assertEquals("提示", text(alert, R.id.text_dialog_title));
        assertEquals("我知道了", text(alert, R.id.button_dialog_confirm));
        alert.findViewById(R.id.button_dialog_confirm).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void itemsDismissWhenTheirListenerSaysSo() {
        // The item listener's return value decides dismissal and is true only for position 1, so
        // tapping row 0 leaves the dialog up and row 1 closes it.
        CloudWrenchDialog dialog = new CloudWrenchDialog.Builder(activity)
                .setItems(new String[]{"拍照", "相册"}, (parent, view, position, id) -> position == 1).show();
        ListView list = dialog.findViewById(R.id.list_dialogContent_list);
        assertEquals("相册", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertTrue(dialog.isShowing());
        list.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choiceAdapterChecksOneOrToggles() {
        // In single mode, checking row 2 unchecks row 0, leaving one checked item and drawing
        // SELECTED on row 2 and UNSELECTED on row 0.
        CloudWrenchDialog.ChoiceAdapter single = new CloudWrenchDialog.ChoiceAdapter(activity, new String[]{"a", "b", "c"}, false);
        CloudWrenchDialog dialog = new CloudWrenchDialog.Builder(activity).setAdapter(single, null).show();
        ListView list = dialog.findViewById(R.id.list_dialogContent_list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        List<CloudWrenchDialog.ChoiceAdapter.ChoiceItem> checked = single.getCheckedItems();
        assertEquals(1, checked.size());
        assertEquals("c", checked.get(0).object);
        assertEquals(com.ixvivio.widget.FontDrawable.SELECTED, marker(list, 2));
        assertEquals(com.ixvivio.widget.FontDrawable.UNSELECTED, marker(list, 0));

        // Multiple mode toggles: row 1 is clicked twice and ends unchecked, so getCheckedItems
        // returns a and c in row order.
        CloudWrenchDialog.ChoiceAdapter multiple = new CloudWrenchDialog.ChoiceAdapter(activity, new String[]{"a", "b", "c"}, true);
        ListView multipleList = new CloudWrenchDialog.Builder(activity).setAdapter(multiple, null).show()
                .findViewById(R.id.list_dialogContent_list);
        multipleList.performItemClick(null, 0, 0);
        multipleList.performItemClick(null, 1, 1);
        multipleList.performItemClick(null, 2, 2);
        multipleList.performItemClick(null, 1, 1);
        checked = multiple.getCheckedItems();
        assertEquals(2, checked.size());
        assertEquals("a", checked.get(0).object);
        assertEquals("c", checked.get(1).object);
        assertEquals(com.ixvivio.widget.FontDrawable.CHECKED, marker(multipleList, 2));
        assertEquals(com.ixvivio.widget.FontDrawable.UNCHECKED, marker(multipleList, 1));
    }

    @Test
    public void contentLayoutsAndTheirRules() {
        View[] inits = new View[3];
        // Body and sub-body views replace the message, so the content layout holds exactly those
        // two children in that order and has no message view; each init callback receives the view
        // it placed.
        CloudWrenchDialog dialog = new CloudWrenchDialog.Builder(activity).setTitle("标题").setMessage("不显示")
                .setBodyView(R.layout.view_hint_stub_empty, view -> inits[0] = view)
                .setSubBodyView(R.layout.list_item_dialog_item, view -> inits[1] = view)
                .show();
        ViewGroup content = dialog.findViewById(R.id.layout_dialog_content);
        assertEquals(2, content.getChildCount());
        assertSame(inits[0], content.getChildAt(0));
        assertSame(inits[1], content.getChildAt(1));
        assertEquals(null, dialog.findViewById(R.id.text_dialogContent_message));

        // setContentView takes over the whole window: its callback is handed the decor view, and
        // the standard title view is absent even though a title was set.
        CloudWrenchDialog custom = new CloudWrenchDialog.Builder(activity).setTitle("不显示")
                .setContentView(R.layout.view_hint_stub_loading, view -> inits[2] = view).show();
        assertSame(custom.getWindow().getDecorView(), inits[2]);
        assertEquals(null, custom.findViewById(R.id.text_dialog_title));

        // A builder with a title but no content of any kind throws when shown.
        CloudWrenchDialog.Builder empty = new CloudWrenchDialog.Builder(activity).setTitle("没有内容");
        assertThrows(IllegalArgumentException.class, empty::show);
    }

    @Test
    public void aBackgroundThreadCanBuildAndShowIt() throws Exception {
        CloudWrenchDialog[] shown = new CloudWrenchDialog[1];
        Thread thread = new Thread(() -> shown[0] = new CloudWrenchDialog.Builder(activity).setMessage("后台").show());
        thread.start();
        // Idling the main looper between 10-millisecond joins runs whatever the dialog posts to
        // the main thread; a plain join could wait on a thread that is itself waiting for that
        // work.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        assertTrue(shown[0].isShowing());
        assertSame(shown[0], ShadowDialog.getLatestDialog());
    }
}
