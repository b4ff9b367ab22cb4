/*
 * Shows the posted prices for one apartment complex, whose address code arrives in the starting
 * intent. onCreate clears the shared row list in the global price manager and starts one
 * background thread per year. Each thread pages through the open API, appends rows to that list
 * under a lock, then posts a message to a handler on the main thread. When every thread has
 * reported, the handler fills the dong picker. Picking a dong fills the ho picker, and picking a
 * ho builds the yearly prices, mean prices by area and tax detail lists from the manager. Leaving
 * the screen clears the shared list again.
 */
package com.dranerel.propertytax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dranerel.propertytax.helper.ADHelper;
import com.dranerel.propertytax.helper.ApartPriceOpenApiHelper;
import com.dranerel.propertytax.vo.ApartPriceRestData;
import com.dranerel.propertytax.vo.ApartPriceVo;
import com.dranerel.propertytax.vo.KeyValueVo;
import com.dranerel.propertytax.vo.MeanPriceVo;

import java.util.ArrayList;
import java.util.Locale;

public class NoteActivity extends AppCompatActivity {
    ActionBar actionBar;

    AutoCompleteTextView autoCompleteTextView1;
    ArrayAdapter<String> adapter1;

    AutoCompleteTextView autoCompleteTextView2;
    ArrayAdapter<String> adapter2;

    ListView lvPrice;
    ListView lvMeanPrice;
    ListView lvTaxDetail;
    LinearLayout llPrice;
    LinearLayout llMeanPrice;
    LinearLayout llTaxDetail;
    LinearLayout llProgress;

    TextView tvTitleMeanPrice;
    TextView tvTitlePrice;
    TextView tvTaxDetail;

    /**
     * Search threads still to report: the same value sets how many years searchApartPriceList asks
     * for, and the handler lowers it by one per message.
     */
    int mThreadCount = 6;
    /**
     * Dong and ho the user picked; both feed the manager lookups once a ho is chosen.
     */
    String mDong = "";
    String mHo = "";

    /**
     * Backing lists for the three adapters; each is cleared and refilled in place before a new
     * adapter is set on it.
     */
    ArrayList<ApartPriceVo> priceList = new ArrayList<>();
    ArrayList<MeanPriceVo> meanPriceList = new ArrayList<>();
    ArrayList<KeyValueVo> taxDetailList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);

        Intent intent = getIntent();
        // Name and address only label the action bar; the code alone selects which rows the API
        // returns.
        String name = intent.getStringExtra("Name");
        String address = intent.getStringExtra("Address");
        String code = intent.getStringExtra("JibunAddressCode");

        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(name);
            actionBar.setSubtitle(address);
        }

        autoCompleteTextView1 = findViewById(R.id.auto_complete_text_view1);
        autoCompleteTextView2 = findViewById(R.id.auto_complete_text_view2);
        lvPrice = findViewById(R.id.lv_price);
        lvMeanPrice = findViewById(R.id.lv_mean_price);
        lvTaxDetail = findViewById(R.id.lv_tax_detail);
        tvTitleMeanPrice = findViewById(R.id.tv_title_mean_price);
        tvTitlePrice = findViewById(R.id.tv_title_price);
        tvTaxDetail = findViewById(R.id.tv_tax_detail);
        llPrice = findViewById(R.id.ll_price);
        llMeanPrice = findViewById(R.id.ll_mean_price);
        llTaxDetail = findViewById(R.id.ll_tax_detail);

        autoCompleteTextView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new dong invalidates any ho choice, so the ho box, the price rows and all
                // three result sections are reset until a ho is picked.
                mDong = adapter1.getItem(position);
                setAdapter2(mDong);

                autoCompleteTextView2.setText("");
                priceList.clear();
                // Setting an adapter over the now empty list and then resizing makes the price
                // list collapse to no rows.
                lvPrice.setAdapter(new PriceListAdapter(NoteActivity.this, 0, priceList));
                setListViewHeightBasedOnChildren(lvPrice);
                tvTitlePrice.setText("");
                llPrice.setVisibility(View.GONE);
                llMeanPrice.setVisibility(View.GONE);
                llTaxDetail.setVisibility(View.GONE);
            }
        });

        autoCompleteTextView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHo = adapter2.getItem(position);

                priceList.clear();
                // Price rows for the picked dong and ho, taken from the manager's filled list.
                priceList.addAll(MainData.apartPriceManager.getYearPriceList(mDong, mHo));
                lvPrice.setAdapter(new PriceListAdapter(NoteActivity.this, 0, priceList));
                setListViewHeightBasedOnChildren(lvPrice);
                // The area in the title comes from the first row; with no rows the title stays
                // blank, as the dong pick cleared it.
                if(priceList.size() > 0){
                    String title = "공시가격 (전용면적: " + priceList.get(0).prvuseAr +"㎡)";
                    tvTitlePrice.setText(title);
                }

                meanPriceList.clear();
                // Mean prices and tax detail come from the same manager, which the handler has
                // already seen completed.
                meanPriceList.addAll(MainData.apartPriceManager.getMeanPriceList());
                lvMeanPrice.setAdapter(new MeanPriceListAdapter(NoteActivity.this, 0, meanPriceList));
                setListViewHeightBasedOnChildren(lvMeanPrice);
                String title1 = MainData.apartPriceManager.getThisYear() + "년 전용면적별 평균 공시가격";
                tvTitleMeanPrice.setText(title1);

                taxDetailList.clear();
                taxDetailList.addAll(MainData.apartPriceManager.getTaxDetailList(mDong, mHo));
                lvTaxDetail.setAdapter(new TaxDetailAdapter(NoteActivity.this, 0, taxDetailList));
                setListViewHeightBasedOnChildren(lvTaxDetail);
                String title2 = MainData.apartPriceManager.getThisYear() + "년 재산세";
                tvTaxDetail.setText(title2);

                // All three sections are shown together, only after their lists and titles are
                // set.
                llPrice.setVisibility(View.VISIBLE);
                llMeanPrice.setVisibility(View.VISIBLE);
                llTaxDetail.setVisibility(View.VISIBLE);
            }
        });

        llProgress = findViewById(R.id.ll_progress);
        // The progress view stays until the handler sees every thread report, and the result
        // sections stay hidden until a ho is picked.
        llProgress.setVisibility(View.VISIBLE);
        llPrice.setVisibility(View.GONE);
        llMeanPrice.setVisibility(View.GONE);
        llTaxDetail.setVisibility(View.GONE);

        // A recreated screen loads again, so the rows of the one before it go first.
        synchronized(MainData.apartPriceManager.mList) {
            MainData.apartPriceManager.mList.clear();
        }
        searchApartPriceList(code);
    }

    public void searchApartPriceList(String code){
        // Starts one thread per year; the threads run at once, so rows from different years reach
        // the shared list in any order.
        ArrayList<String> yearList = Utils.getYearList(mThreadCount);

        for(String year : yearList){
            searchApartPrice(code, year);
        }
    }

    public void searchApartPrice(String code, String year){
        new Thread(){
            public void run(){
                try{
                    // The first page is read on its own because its total count decides how many
                    // more pages to request.
                    int pageIndex = 1;
                    ApartPriceRestData rdo = ApartPriceOpenApiHelper.getApartPriceRestData(pageIndex, code, year);

                    // A screen that has been left or recreated adds nothing to the shared list.
                    synchronized(MainData.apartPriceManager.mList) {
                        if(!isFinishing() && !isDestroyed())
                            MainData.apartPriceManager.mList.addAll(rdo.getList());
                    }

                    // Integer division by 5000: a total of 12,000 gives 2, so the loop requests
                    // pages 2 and 3; a total of 3,000 gives 0, so only page 1 is read.
                    int maxRequestCount = rdo.getTotalCount() / 5000;

                    for(int i=0; i<maxRequestCount; i++){
                        // Page numbers start at i + 2 because page 1 was already read.
                        ApartPriceRestData rdo2 = ApartPriceOpenApiHelper.getApartPriceRestData(i + 2, code, year);

                        synchronized(MainData.apartPriceManager.mList) {
                            if(!isFinishing() && !isDestroyed())
                                MainData.apartPriceManager.mList.addAll(rdo2.getList());
                        }
                    }

                    // Views may be touched only on the main thread, so the thread reports through
                    // the handler instead of updating the screen.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                catch(Exception ex){
                    // A failure on any page still posts one message, so the countdown can reach
                    // zero; rows already added stay in the list.
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so with no looper given it delivers
     * to the main thread's queue.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                // Success and failure lower the count alike, and nothing here tells them apart.
                mThreadCount -= 1;
            } else if(msg.what == -1) {
                mThreadCount -= 1;
            }

            // A screen that has been left or recreated reads nothing, as the next one may be
            // filling the list.
            if(mThreadCount == 0 && !isFinishing() && !isDestroyed()) {
                // 모든 스레드 완료 시 동 리스트 업데이트
                if(MainData.apartPriceManager.mList.size() == 0) {
                    // With no rows at all, an empty view and a toast ask the user to retry, and
                    // the pickers get no adapters.
                    lvPrice.setEmptyView(findViewById(R.id.emptyElement));
                    Toast.makeText(NoteActivity.this, "데이터를 가져올 수 없습니다. 다시 시도해 주세요 ", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("ttt", "complete: " + MainData.apartPriceManager.mList.size());
                    // The dong list is built only now, since every thread has finished adding
                    // rows.
                    setAdapter1();
                }

                // The progress view is hidden on both outcomes.
                llProgress.setVisibility(View.GONE);
            }
        }
    };

    private void setAdapter1(){
        // Each dong picker entry is one dong name from the manager; the ho picker uses the same
        // item layout.
        adapter1 = new ArrayAdapter<String>(this, R.layout.items_sido, MainData.apartPriceManager.getDongList());
        autoCompleteTextView1.setAdapter(adapter1);
    }

    private void setAdapter2(String dong){
        // Ho choices are read for mDong, which the caller has just set to the same dong.
        adapter2 = new ArrayAdapter<String>(this, R.layout.items_sido, MainData.apartPriceManager.getHoList(mDong));
        autoCompleteTextView2.setAdapter(adapter2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow takes the same path as the back key, so the shared list is
        // cleared there too.
        if( id == android.R.id.home ) {
            // action bar 의 back button 클릭 이벤트 핸들링
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Clears the shared rows before leaving so the next screen starts from an empty list; it
        // takes the same lock the search threads add under.
        synchronized(MainData.apartPriceManager.mList) {
            MainData.apartPriceManager.mList.clear();
        }
        super.onBackPressed();
    }

    /**
     * Draws one row per area with its mean price, which Utils turns from won into manwon and then
     * into short Korean text.
     */
    public class MeanPriceListAdapter extends ArrayAdapter<MeanPriceVo> {
        private ArrayList<MeanPriceVo> items;
        public MeanPriceListAdapter (Context context, int textViewResourceId, ArrayList<MeanPriceVo> items) {
            super(context, textViewResourceId, items);
            this.items=items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_mean_price, null);
            }
            MeanPriceVo vo = items.get(position);

            TextView tv = v.findViewById(R.id.tv_item1);
            tv.setText(vo.area);

            TextView tv2 = v.findViewById(R.id.tv_item2);
            tv2.setText(Utils.manwonToSimpleHangul(Utils.wonToManwon(vo.price)));

            return v;
        }
    }

    /**
     * Draws one row per year with the posted price, a change arrow and the rise rate.
     */
    public class PriceListAdapter extends ArrayAdapter<ApartPriceVo> {
        private ArrayList<ApartPriceVo> items;
        public PriceListAdapter (Context context, int textViewResourceId, ArrayList<ApartPriceVo> items) {
            super(context, textViewResourceId, items);
            this.items=items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_price, null);
            }
            ApartPriceVo vo = items.get(position);

            TextView tv = v.findViewById(R.id.tv_item1);
            tv.setText(vo.stdrYear);

            TextView tv2 = v.findViewById(R.id.tv_item2);
            tv2.setText(Utils.manwonToSimpleHangul(Utils.wonToManwon(vo.pblntfPc)));

            ImageView iv = v.findViewById(R.id.iv_up_down_arrow);
            // The arrow follows the sign of the rise rate: up above zero, down below zero, and a
            // flat mark at exactly zero.
            if(vo.mRiseRate > 0) {
                iv.setImageResource(R.drawable.ic_arrowup);
            } else if(vo.mRiseRate <0) {
                iv.setImageResource(R.drawable.ic_arrowdown);
            } else{
                iv.setImageResource(R.drawable.ic_arrow_none);
            }

            TextView tv3 = v.findViewById(R.id.tv_rise_rate);
            // A non-zero rate shows with one decimal, so 3.46 shows as 3.5; a rate of exactly zero
            // shows a fixed label instead of a number.
            if(vo.mRiseRate > 0 || vo.mRiseRate < 0) {
                tv3.setText(String.format(Locale.KOREA, "%.1f", vo.mRiseRate));
            } else{
                tv3.setText(" 기준");
            }

            return v;
        }
    }

    /**
     * Draws each tax detail as a key text beside a value text.
     */
    public class TaxDetailAdapter extends ArrayAdapter<KeyValueVo> {
        private ArrayList<KeyValueVo> items;
        public TaxDetailAdapter (Context context, int textViewResourceId, ArrayList<KeyValueVo> items) {
            super(context, textViewResourceId, items);
            this.items=items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_tax_detail, null);
            }
            KeyValueVo vo = items.get(position);

            TextView tv = v.findViewById(R.id.tv_key);
            tv.setText(vo.key);

            TextView tv2 = v.findViewById(R.id.tv_value);
            tv2.setText(vo.value);

            return v;
        }
    }

    /**
     * Sets a list view's height to fit all its rows at once; it does nothing when no adapter is
     * set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh and measured with no height limit; the views are only
            // measured, not kept.
            view = listAdapter.getView(i, null, listView);

            view.measure(100, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights, plus one divider between each pair, plus 10 pixels: three rows of 50 with
        // 2-pixel dividers give 150 + 4 + 10 = 164.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
