/*
 * Searches apartments by a typed keyword and opens the note screen for the one picked. The button
 * checks the keyword, shows a progress view and starts a worker thread that calls
 * JusoOpenApiHelper. The result or a failure is posted to handler, which refills mList on the UI
 * thread and binds it to a JusoListAdapter. Tapping a row sends that entry's name, jibun address
 * and code to NoteActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dranerel.propertytax.helper.ADHelper;
import com.dranerel.propertytax.helper.JusoOpenApiHelper;
import com.dranerel.propertytax.vo.JusoVo;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class FindNameActivity extends AppCompatActivity {

    ListView lvJuso;
    TextInputEditText etKeyword;
    Button btnRun;
    LinearLayout llProgress;

    /**
     * Set on the UI thread before each search and read by the worker thread in searchJuso.
     */
    String mKeyword;

    /**
     * Backing list for the adapter; row positions in the list view index it directly.
     */
    ArrayList<JusoVo> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_name);

        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("아파트 이름으로 검색");
            actionBar.setSubtitle("아파트 이름 등을 입력하여 검색합니다.");
        }

        lvJuso = findViewById(R.id.lv_juso);
        etKeyword = findViewById(R.id.et_keyword);
        btnRun = findViewById(R.id.btn_run);

        llProgress = findViewById(R.id.ll_progress);

        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeyword = etKeyword.getText().toString();

                // A keyword needs at least two characters. Empty text and a single character get
                // different toasts, and no search starts.
                if (mKeyword.isEmpty()) {
                    Toast.makeText(FindNameActivity.this, "아파트를 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (mKeyword.length() <= 1) {
                    Toast.makeText(FindNameActivity.this, "2글자 이상을 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                llProgress.setVisibility(View.VISIBLE);
                searchJuso();
            }
        });

        lvJuso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions match mList because the adapter is built over that same list.
                JusoVo vo = mList.get(position);

                Intent noteActivityIntent = new Intent(FindNameActivity.this, NoteActivity.class);
                noteActivityIntent.putExtra("Name", vo.bdNm);
                noteActivityIntent.putExtra("Address", vo.jibunAddr);
                noteActivityIntent.putExtra("JibunAddressCode", vo.getJibunAddressCode());
                startActivity(noteActivityIntent);
            }
        });
    }

    public void searchJuso() {
        Thread runThread = new Thread() {
            public void run() {
                try {
                    // The worker thread only fetches; the handler refills mList on the UI thread,
                    // so the adapter never reads it while it changes.
                    handler.sendMessage(handler.obtainMessage(100, JusoOpenApiHelper.getJusoListFromKeyword(mKeyword)));
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(-1));
                }
            }
        };
        runThread.start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // With no results the emptied list is hidden behind the empty view.
                    mList.clear();
                    // The cast relies on the helper returning an ArrayList of JusoVo. Clearing
                    // first means each search replaces the earlier results instead of appending to
                    // them.
                    mList.addAll((ArrayList<JusoVo>) msg.obj);
                    if (mList.size() == 0) {
                        lvJuso.setEmptyView(findViewById(R.id.emptyElement));
                    } else {
                        // A new adapter over mList is set after each non-empty search.
                        lvJuso.setAdapter(new JusoListAdapter(FindNameActivity.this, 0, mList));
                    }
                    break;
                // Any exception in the worker thread ends here with a toast.
                case -1:
                    Toast.makeText(FindNameActivity.this, "데이터를 가져올 수 없습니다. 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
                    break;
            }
            // The progress view is hidden for both message types, success or failure.
            llProgress.setVisibility(View.GONE);
        }
    };

    /**
     * 아답다 클래스
     */
    public class JusoListAdapter extends ArrayAdapter<JusoVo> {

        /**
         * Holds the list passed in, which the activity supplies as mList.
         */
        private ArrayList<JusoVo> items;

        /**
         * textViewResourceId goes only to the superclass; getView below inflates its own row
         * layout.
         */
        public JusoListAdapter(Context context, int textViewResourceId, ArrayList<JusoVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when the list view provides one and inflates items_apart only
            // when it does not.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_apart, null);
            }

            // Each row shows the building name, the jibun address and a fixed search icon.
            JusoVo p = items.get(position);
            TextView tv = v.findViewById(R.id.tv_name);
            String name = p.bdNm;
            tv.setText(name);

            TextView tv1 = v.findViewById(R.id.tv_address);
            name = p.jibunAddr;
            tv1.setText(name);

            ImageView iv = v.findViewById(R.id.iv_icon);
            iv.setImageResource(R.drawable.ic_menu_find_name);
            return v;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
