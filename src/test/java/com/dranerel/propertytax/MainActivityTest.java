/*
 * Robolectric tests of the main screen check two things. Each row of its menu list must start its
 * own search screen, in a fixed order. A back press must ask before leaving, with the ad rectangle
 * attached while it asks; cancelling leaves the activity running and confirming finishes it.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranerel.propertytax.helper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void eachMenuRowOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the activity must leave the region list from DatabaseHelper non-empty.
        assertFalse(DatabaseHelper.getSidoList().isEmpty());
        ListView menu = activity.findViewById(R.id.lv_menu);
        Class<?>[] screens = {FindHereActivity.class, FindMapActivity.class, FindAddressActivity.class, FindNameActivity.class};
        // The row count must equal the screen table, so row i is checked against screens[i], and
        // an added or dropped row fails here before any click.
        assertEquals(screens.length, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // getNextStartedActivity takes the intent off the queue, so each click is matched only
            // with the start it caused.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        TextView title = menu.getAdapter().getView(3, null, menu).findViewById(R.id.tv_title);
        assertEquals("아파트 이름으로 검색", title.getText().toString());
    }

    @Test
    public void backAsksBeforeExitShowingTheAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_exit), message.getText().toString());
        // A parent shows the ad view was attached to a layout when the dialog opened.
        assertNotNull(activity.adRectangleView.getParent());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click posted, so the dismissal has happened before isShowing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
