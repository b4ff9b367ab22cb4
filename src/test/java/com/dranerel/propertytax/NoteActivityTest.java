/*
 * Robolectric tests of the price-and-tax note screen run against a local OpenApiServer that serves
 * TSV files written to a temporary folder before each test. Both API helpers' static URLs point at
 * it, and it is stopped after each test. The tests follow a name search into the note and check
 * the yearly prices, per-area means and tax breakdown. They also check that recreating a note, or
 * leaving one, never duplicates or mixes rows in the shared MainData.apartPriceManager list.
 * Finally, a multi-page lot must arrive whole, and a lot with no rows must show a toast and the
 * empty view.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.propertytax.helper.ApartPriceOpenApiHelper;
import com.dranerel.propertytax.helper.JusoOpenApiHelper;
import com.dranerel.propertytax.host.OpenApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

public class NoteActivityTest extends AppTest {
    /**
     * This lot spans dongs 101-110 by 1-30 by 1-20, so 10 × 30 × 20 = 6,000 units. Its code
     * follows the layout JusoVoTest checks: area code, land type 1, main number 0072, sub number
     * 0001.
     */
    static final String PAGED_CODE = "1111011800100720001";
    /**
     * Read once from the clock, so the expected prices and rates follow the parity of the current
     * year.
     */
    static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    OpenApiServer testServer;

    /**
     * Serves a lot whose 59.92 ㎡ units cost 500,000,000 won in even years and 400,000,000 in odd
     * ones, beside fixed-price units, and a lot of 6,000 units a year.
     */
    @Before
    public void serveTestData() throws Exception {
        Path data = folder.getRoot().toPath();
        Files.writeString(data.resolve("parcels.tsv"),
                "1111011500\t서울특별시\t종로구\t사직동\t9\t0\t사직로8길\t4\t사직테스트\t03169\t37.578221\t126.976763\n"
                        + "1111011800\t서울특별시\t종로구\t내수동\t72\t1\t새문안로3길\t12\t내수테스트\t03173\t37.577143\t126.977669\n");
        // Holds one leading 500000000 plus one value for each year from 2019 to THIS_YEAR: 5억 for
        // even years and 4억 for odd ones.
        StringBuilder alternating = new StringBuilder("500000000");
        for (int year = 2019; year <= THIS_YEAR; year++) {
            alternating.append(year % 2 == 0 ? ",500000000" : ",400000000");
        }
        // Lot 9-0 of 1111011500 (code 1111011500 1 0009 0000) is the one 사직테스트 names in
        // parcels.tsv. At 59.92 ㎡, dongs 101-102 by 1-2 by 1-2 give eight units at the alternating
        // price, and dong 101 floor 3 gives two more at 6억. The replaceAll calls keep the count of
        // years but fix every price.
        Files.writeString(data.resolve("prices.tsv"),
                "1111011500100090000\t101-102\t1-2\t1-2\t59.92\t" + alternating + "\n"
                        + "1111011500100090000\t101\t3\t1-2\t59.92\t" + alternating.toString().replaceAll("\\d+", "600000000") + "\n"
                        + "1111011500100090000\t102\t3\t1\t84.97\t" + alternating.toString().replaceAll("\\d+", "800000000") + "\n"
                        + PAGED_CODE + "\t101-110\t1-30\t1-20\t84.97\t" + alternating + "\n");
        // Port 0 lets the server take a free port, which url() then reports.
        testServer = OpenApiServer.start(0, data);
        // The helpers' URLs are static, so they are set again before every test.
        JusoOpenApiHelper.apiUrl = testServer.url() + OpenApiServer.JUSO_PATH;
        ApartPriceOpenApiHelper.apiUrl = testServer.url() + OpenApiServer.PRICE_PATH;
    }

    @After
    public void stopTestServer() {
        testServer.stop();
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static NoteActivity open(Intent intent) throws InterruptedException {
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        waitFor(() -> activity.llProgress.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void aUnitShowsItsPricesByYearMeansAndTax() throws Exception {
        FindNameActivity search = Robolectric.buildActivity(FindNameActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("사직테스트");
        search.findViewById(R.id.btn_run).performClick();
        ListView rows = search.findViewById(R.id.lv_juso);
        waitFor(() -> rows.getAdapter() != null);
        rows.performItemClick(null, 0, 0);
        NoteActivity activity = open(shadowOf(search).getNextStartedActivity());
        assertEquals("사직테스트", activity.getSupportActionBar().getTitle());

        pick(activity.findViewById(R.id.auto_complete_text_view1), "101");
        pick(activity.findViewById(R.id.auto_complete_text_view2), "101");

        boolean even = THIS_YEAR % 2 == 0;
        ListView prices = activity.findViewById(R.id.lv_price);
        assertEquals(6, prices.getAdapter().getCount());
        assertEquals(String.valueOf(THIS_YEAR), text(prices, 0, R.id.tv_item1));
        assertEquals(even ? "5억" : "4억", text(prices, 0, R.id.tv_item2));
        // Year-on-year rise: in an even year, 4억 to 5억 is +25.0, and the year before, 5억 to 4억, is
        // -20.0. The oldest of the six rows has no earlier year and reads as the base.
        assertEquals(even ? "25.0" : "-20.0", text(prices, 0, R.id.tv_rise_rate));
        assertEquals(even ? "-20.0" : "25.0", text(prices, 1, R.id.tv_rise_rate));
        assertEquals(" 기준", text(prices, 5, R.id.tv_rise_rate));
        assertEquals(String.valueOf(THIS_YEAR - 5), text(prices, 5, R.id.tv_item1));

        ListView means = activity.findViewById(R.id.lv_mean_price);
        assertEquals(2, means.getAdapter().getCount());
        assertEquals("59.92", text(means, 0, R.id.tv_item1));
        // Per-unit mean at 59.92 ㎡ in an even year: (8 × 5억 + 2 × 6억) / 10 = 5억 2,000 만원. In an
        // odd year: (8 × 4억 + 2 × 6억) / 10 = 4억 4,000.
        assertEquals(even ? "5억 2,000" : "4억 4,000", text(means, 0, R.id.tv_item2));
        assertEquals("8억", text(means, 1, R.id.tv_item2));

        ListView tax = activity.findViewById(R.id.lv_tax_detail);
        String[] keys = {"공시가격", "과세표준 (공시가격 X 60%)", "재산세액 (19만5천원+1억5천만원 초과분x0.25%)",
                "지방교육세 (재산세액x20%)", "도시지역분 (과세표준x0.14%)", "합계"};
        // Even year: base 5억 × 60% = 3억; tax 195,000 + (3억 − 1.5억) × 0.25% = 570,000; education
        // 20% = 114,000; city 3억 × 0.14% = 420,000; total 1,104,000. Odd year: base 2.4억 gives
        // 420,000, 84,000, 336,000 and 840,000. Both fall in the same bracket, hence the same
        // labels.
        String[] values = even
                ? new String[]{"5억만원", "3억만원", "570,000원", "114,000원", "420,000원", "1,104,000원"}
                : new String[]{"4억만원", "2억 4,000만원", "420,000원", "84,000원", "336,000원", "840,000원"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], text(tax, i, R.id.tv_key));
            assertEquals(values[i], text(tax, i, R.id.tv_value));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tax_detail).getVisibility());

        // Choosing another first value hides both panels and clears the second choice.
        pick(activity.findViewById(R.id.auto_complete_text_view1), "102");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_price).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tax_detail).getVisibility());
        assertEquals("", ((AutoCompleteTextView) activity.findViewById(R.id.auto_complete_text_view2)).getText().toString());

        activity.onBackPressed();
        // Leaving the screen empties the shared row list.
        assertEquals(0, MainData.apartPriceManager.mList.size());
    }

    @Test
    public void aRecreatedOrANewNoteHoldsOnlyItsOwnRowsOnce() throws Exception {
        Intent sajik = new Intent().putExtra("JibunAddressCode", "1111011500100090000");
        ActivityController<NoteActivity> rotated = Robolectric.buildActivity(NoteActivity.class, sajik).setup();
        waitFor(() -> rotated.get().llProgress.getVisibility() == View.GONE);
        // This is the row count of the 사직 lot alone, which each later step must match.
        int rows = MainData.apartPriceManager.mList.size();
        rotated.recreate();
        waitFor(() -> rotated.get().llProgress.getVisibility() == View.GONE);
        assertEquals(rows, MainData.apartPriceManager.mList.size());

        // The lock holds the paged lot's fetches back until its screen is left and the next opened.
        NoteActivity left;
        NoteActivity next;
        synchronized (MainData.apartPriceManager.mList) {
            left = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("JibunAddressCode", PAGED_CODE)).setup().get();
            left.onBackPressed();
            next = Robolectric.buildActivity(NoteActivity.class, sajik).setup().get();
        }
        // Waits until no fetch thread of either screen is running, so any late rows from the left
        // paged lot would show in the count.
        waitFor(() -> left.mThreadCount == 0 && next.mThreadCount == 0);
        assertEquals(rows, MainData.apartPriceManager.mList.size());
        // Only dongs 101 and 102 of the 사직 lot.
        assertEquals(2, MainData.apartPriceManager.getDongList().size());
    }

    @Test
    public void aLotOfMoreThanOnePageIsFetchedWhole() throws Exception {
        open(new Intent().putExtra("JibunAddressCode", PAGED_CODE));
        // Six rows for each of the 6,000 units, all pages together.
        assertEquals(6 * 6000, MainData.apartPriceManager.mList.size());
        assertEquals(10, MainData.apartPriceManager.getDongList().size());
    }

    @Test
    public void aLotWithNoRowsSaysSo() throws Exception {
        // Main number 0099 has no row in prices.tsv.
        NoteActivity activity = open(new Intent().putExtra("JibunAddressCode", "1111011500100990000"));
        assertEquals("데이터를 가져올 수 없습니다. 다시 시도해 주세요 ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
    }
}
