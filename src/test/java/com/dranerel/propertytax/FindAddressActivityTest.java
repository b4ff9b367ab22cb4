/*
 * Drives the lot-number search screen through its three town dropdowns and the main and sub number
 * fields, against the server AppTest starts. The tests check the rows a search lists and the note
 * a row opens. They also check the toasts for an incomplete town or a lot number that is not an
 * integer, and that picking another province or district drops the town chosen under it.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.propertytax.helper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FindAddressActivityTest extends AppTest {

    private FindAddressActivity open() {
        // The dropdowns are filled from the dong database, so it must be open before the activity
        // is built.
        DatabaseHelper.createDatabase(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(FindAddressActivity.class).setup().get();
    }

    private static void pickTown(FindAddressActivity activity, String sido, String sigungu, String emd) {
        pick(activity.findViewById(R.id.auto_complete_text_view1), sido);
        pick(activity.findViewById(R.id.auto_complete_text_view2), sigungu);
        pick(activity.findViewById(R.id.auto_complete_text_view3), emd);
    }

    private static void search(FindAddressActivity activity, String bonbun, String bubun) {
        ((EditText) activity.findViewById(R.id.et_bonbun)).setText(bonbun);
        ((EditText) activity.findViewById(R.id.et_bubun)).setText(bubun);
        // The answer comes back on a worker thread, so callers that expect rows must wait for it.
        activity.findViewById(R.id.btn_run).performClick();
    }

    @Test
    public void lotSearchThroughTheDropdownsListsRowsAndARowOpensItsNote() throws Exception {
        FindAddressActivity activity = open();
        pickTown(activity, "서울특별시", "종로구", "내수동");
        search(activity, "72", "1");
        ListView list = activity.findViewById(R.id.lv_juso);
        // The adapter is set only once the search answers, so a non-null adapter means the rows
        // are in.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("내수센트럴", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("서울특별시 종로구 내수동 72-1 내수센트럴", note.getStringExtra("Address"));
        // The code is the 10-digit dong code, then 1, then the main and sub numbers padded to four
        // digits: 72 becomes 0072 and 1 becomes 0001.
        assertEquals("1111011800" + "1" + "0072" + "0001", note.getStringExtra("JibunAddressCode"));
    }

    @Test
    public void aMissingPartOrANonIntegerLotAsksAgain() {
        FindAddressActivity activity = open();
        // With no town picked, the search stops at the address check.
        search(activity, "72", "");
        assertEquals("주소를 확인하세요", ShadowToast.getTextOfLatestToast());

        pickTown(activity, "서울특별시", "종로구", "내수동");
        // Eleven digits exceed the int maximum of 2147483647, so the main number cannot be parsed
        // as an integer. The progress overlay must not be left showing.
        search(activity, "99999999999", "");
        assertEquals("번지가 올바르지 않습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
    }

    @Test
    public void anotherProvinceOrDistrictClearsTheTownBelowIt() {
        FindAddressActivity activity = open();
        pickTown(activity, "서울특별시", "종로구", "내수동");
        // A new province clears the district and town below it, so the same lot no longer has a
        // full address.
        pick(activity.findViewById(R.id.auto_complete_text_view1), "부산광역시");
        search(activity, "72", "1");
        assertEquals("주소를 확인하세요", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        pickTown(activity, "서울특별시", "종로구", "내수동");
        // Changing only the district also clears the town.
        pick(activity.findViewById(R.id.auto_complete_text_view2), "강남구");
        search(activity, "72", "1");
        assertEquals("주소를 확인하세요", ShadowToast.getTextOfLatestToast());
    }
}
