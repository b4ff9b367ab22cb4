/*
 * Searches buildings by lot-number (jibun) address and opens a note screen for the chosen one.
 * Three chained autocomplete fields pick province, district and town from DatabaseHelper lists,
 * and each pick refills the adapter of the next field and clears the fields below it. Two edit
 * texts give the main and sub lot numbers. The run button checks and parses that input, getAddress
 * joins it into one string, and searchJuso fetches matches on a worker thread that posts them to
 * handler, which fills mList and the list view on the UI thread. Tapping a row passes its name,
 * address and lot address code to NoteActivity.
 */
package com.dranerel.propertytax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dranerel.propertytax.helper.ADHelper;
import com.dranerel.propertytax.helper.DatabaseHelper;
import com.dranerel.propertytax.helper.JusoOpenApiHelper;
import com.dranerel.propertytax.vo.JusoVo;

import java.util.ArrayList;
import java.util.Locale;

public class FindAddressActivity extends AppCompatActivity {
    AutoCompleteTextView autoCompleteTextView1;
    AutoCompleteTextView autoCompleteTextView2;
    AutoCompleteTextView autoCompleteTextView3;
    EditText etBonbun;
    EditText etBubun;
    Button btnRun;
    ListView lvJuso;
    LinearLayout llProgress;

    /**
     * Refilled by the handler on the UI thread with the rows that the background search fetched,
     * and read by the list adapter there.
     */
    ArrayList<JusoVo> mList = new ArrayList<>();

    /**
     * Current selections and inputs, where an empty string means not given; getAddress skips empty
     * parts, and picking a higher level resets the lower ones to empty.
     */
    String mSido = "";
    String mSigungu = "";
    String mDong = "";
    String mBonbun = "";
    String mBubun = "";

    /**
     * Rebuilt by setAdapter1, setAdapter2 and setAdapter3 whenever the level above changes; the
     * item click listeners read the picked text from them by click position.
     */
    ArrayAdapter<String> adapter1;
    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_address);
        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("지번 주소로 검색");
            actionBar.setSubtitle("지번 주소를 입력하여 아파트를 검색합니다.");
        }

        autoCompleteTextView1 = findViewById(R.id.auto_complete_text_view1);
        autoCompleteTextView2 = findViewById(R.id.auto_complete_text_view2);
        autoCompleteTextView3 = findViewById(R.id.auto_complete_text_view3);
        etBonbun = findViewById(R.id.et_bonbun);
        etBubun = findViewById(R.id.et_bubun);
        btnRun  = findViewById(R.id.btn_run);
        lvJuso  = findViewById(R.id.lv_juso);
        llProgress = findViewById(R.id.ll_progress);

        setAdapter1();

        autoCompleteTextView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a province loads its districts and clears the district and town, so a
                // district chosen under another province can't carry over.
                mSido = adapter1.getItem(i);
                setAdapter2(mSido);
                mSigungu = "";
                mDong = "";
                autoCompleteTextView2.setText("");
                autoCompleteTextView3.setText("");
            }
        });

        autoCompleteTextView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a district loads the towns for the stored province and district pair and
                // clears the town.
                mSigungu = adapter2.getItem(i);
                setAdapter3(mSido, mSigungu);
                mDong = "";
                autoCompleteTextView3.setText("");
            }
        });

        autoCompleteTextView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mDong = adapter3.getItem(i);
            }
        });

        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the lot numbers are read from the text here; the district and town are
                // stored only by picking from a dropdown, so text typed there without a pick
                // leaves the stored value empty.
                mBonbun = etBonbun.getText().toString();
                mBubun = etBubun.getText().toString();

                // The search stops here when the district, the town or the main lot number is
                // empty; the sub lot number may be left empty.
                if (mDong.isEmpty() || mSigungu.isEmpty() || mDong.isEmpty() || mBonbun.isEmpty()) {
                    Toast.makeText(FindAddressActivity.this, "주소를 확인하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                DatabaseHelper.getDongCode(mSido, mSigungu, mDong);

                // Parsing rejects input such as "12a", or a number too large for an int, with a
                // toast before any search; an empty sub number counts as 0, and a main number of 7
                // formats as "0007".
                try {
                    int bonbun = "".equals(mBonbun) ? 0 : Integer.parseInt(mBonbun);
                    String strBunji = String.format(Locale.KOREA, "%04d", bonbun);
                    int bubun = "".equals(mBubun) ? 0 : Integer.parseInt(mBubun);
                    String strBuyuk = String.format(Locale.KOREA, "%04d", bubun);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FindAddressActivity.this, "번지가 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Returns at once; the result reaches the list later through handler.
                searchJuso(getAddress());
            }
        });

        lvJuso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList, the same list the adapter was built over, so the tapped
                // row and vo match.
                JusoVo vo = mList.get(position);

                Intent intent = new Intent(FindAddressActivity.this, NoteActivity.class);
                intent.putExtra("Name", vo.bdNm);
                intent.putExtra("Address", vo.jibunAddr);
                intent.putExtra("JibunAddressCode", vo.getJibunAddressCode());
                System.out.print("vo.getJibunAddressCode(): " + vo.getJibunAddressCode());
                startActivity(intent);
            }
        });
    }

    /**
     * Called once from onCreate, since the province list doesn't depend on any other choice.
     */
    private void setAdapter1() {
        adapter1 = new ArrayAdapter<>(this, R.layout.items_sido, DatabaseHelper.getSidoList());
        autoCompleteTextView1.setAdapter(adapter1);
    }

    private void setAdapter2(String sido) {
        adapter2 = new ArrayAdapter<>(this, R.layout.items_sido, DatabaseHelper.getSigunguList(sido));
        autoCompleteTextView2.setAdapter(adapter2);
    }

    private void setAdapter3(String sido, String sigungu) {
        adapter3 = new ArrayAdapter<>(this, R.layout.items_sido, DatabaseHelper.getEmdList(sido, sigungu));
        autoCompleteTextView3.setAdapter(adapter3);
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * views. Message 100 carries the result list in obj and -1 marks a failure; both paths hide
     * the progress panel.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Clearing before adding makes a new search replace the rows of the last one.
                mList.clear();
                mList.addAll((ArrayList<JusoVo>) msg.obj);
                if (mList.size() == 0) {
                    lvJuso.setEmptyView(findViewById(R.id.emptyElement));
                } else {
                    // A new adapter is made over mList for each search; the resource id 0 goes
                    // unused because getView inflates items_apart itself.
                    JusoListAdapter adapter = new JusoListAdapter(FindAddressActivity.this, 0, mList);
                    lvJuso.setAdapter(adapter);
                }
            } else if (msg.what == -1) {
                Toast.makeText(FindAddressActivity.this, "데이터를 가져올 수 없습니다. 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
            }
            llProgress.setVisibility(View.GONE);
        }
    };

    /**
     * Runs the keyword search off the UI thread, because getJusoListFromKeyword is a network call.
     * It only fetches; the handler replaces the rows of an earlier search in mList.
     */
    public void searchJuso(final String addr) {
        // Any exception, including a failed request, becomes message -1, so the UI still hides the
        // progress panel.
        Thread thread = new Thread(){
            public void run() {
                try {
                    // obtainMessage takes a pooled message already targeted at handler.
                    Message msg = handler.obtainMessage();
                    msg.obj = JusoOpenApiHelper.getJusoListFromKeyword(addr);
                    msg.what = 100;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * The up arrow in the action bar (android.R.id.home) goes back as the back key would; the
     * superclass then handles the item as well.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); //statusBar에 있는 back button 클릭시;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows each JusoVo as an items_apart row with its building name, lot address and a fixed
     * icon.
     */
    public class JusoListAdapter extends ArrayAdapter<JusoVo> {
        private ArrayList<JusoVo> items;
        public JusoListAdapter(Context context, int textViewResourceId, ArrayList<JusoVo> object) {
            super(context, textViewResourceId, object);
            items = object;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // convertView is a recycled row when the list scrolls; inflating only when it is null
            // avoids a new view for every row.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_apart, null);
            }
            JusoVo item = items.get(position);

            ((TextView) v.findViewById(R.id.tv_name)).setText(item.bdNm);
            ((TextView) v.findViewById(R.id.tv_address)).setText(item.jibunAddr);
            ((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(R.drawable.ic_menu_find_name);
            return v;
        }
    }

    /**
     * Joins the non-empty parts with a space before district, town and main number and a hyphen
     * before the sub number. For example "A", "B", "C", "12", "3" gives "A B C 12-3"; with no sub
     * number it ends at "A B C 12", and an empty province leaves a leading space.
     */
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        if (!"".equals(mSido))
            sb.append(mSido);
        if (!"".equals(mSigungu))
            sb.append(" ").append(mSigungu);
        if (!"".equals(mDong))
            sb.append(" ").append(mDong);
        if (!"".equals(mBonbun))
            sb.append(" ").append(mBonbun);
        if (!"".equals(mBubun))
            sb.append("-").append(mBubun);
        return sb.toString();
    }
}
