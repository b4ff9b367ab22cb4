/*
 * Tests the apartment-name search screen. A keyword typed into et_keyword and sent with btn_run
 * lists the matching rows, and a row opens the note with the name, address and lot code. Empty or
 * one-letter keywords get a toast instead of rows, and repeated searches on one screen replace the
 * rows or switch to the empty element.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindNameActivityTest extends AppTest {

    /**
     * Builds a new screen and runs one search on it, already waited for.
     */
    private FindNameActivity search(String keyword) throws Exception {
        FindNameActivity activity = Robolectric.buildActivity(FindNameActivity.class).setup().get();
        again(activity, keyword);
        return activity;
    }

    @Test
    public void nameSearchListsRowsAndARowOpensItsNote() throws Exception {
        FindNameActivity activity = search("파크뷰");
        ListView list = activity.findViewById(R.id.lv_juso);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("사직파크뷰", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("사직파크뷰", note.getStringExtra("Name"));
        // The note's address is the lot address followed by the apartment name.
        assertEquals("서울특별시 종로구 사직동 9 사직파크뷰", note.getStringExtra("Address"));
        // Lot 9 has no sub number: the service's "0" pads to 0000.
        assertEquals("1111011500" + "1" + "0009" + "0000", note.getStringExtra("JibunAddressCode"));
    }

    @Test
    public void emptyAndOneLetterKeywordsAskAgain() throws Exception {
        FindNameActivity activity = search("");
        // The empty keyword is refused first, before the length check.
        assertEquals("아파트를 입력하세요", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_keyword)).setText("사");
        activity.findViewById(R.id.btn_run).performClick();
        // A one-letter keyword gets its own toast.
        assertEquals("2글자 이상을 입력하세요", ShadowToast.getTextOfLatestToast());
        // The progress overlay stays hidden after a refused keyword.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
    }

    @Test
    public void laterSearchesOnOneScreenReplaceTheRowsOrShowTheEmptyElement() throws Exception {
        FindNameActivity activity = search("종로구");
        ListView list = activity.findViewById(R.id.lv_juso);
        View empty = activity.findViewById(R.id.emptyElement);
        // No waitFor is needed here, because again already waited for the overlay to hide.
        assertEquals(4, list.getAdapter().getCount());

        again(activity, "정자");
        // The second search on the same screen replaces the four rows with one instead of adding
        // to them.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("정자느티마을", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        again(activity, "없는아파트");
        // When nothing matches, the empty element shows and the list hides.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    private void again(FindNameActivity activity, String keyword) throws Exception {
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
        activity.findViewById(R.id.btn_run).performClick();
        // The overlay hiding marks the end of a search, whether it found rows or none.
        waitFor(() -> activity.llProgress.getVisibility() == View.GONE);
    }
}
