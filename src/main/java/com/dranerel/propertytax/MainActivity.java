/*
 * Builds the home screen: it prepares the database and ads, fills a list of four search menus, and
 * starts the matching search screen when a menu is tapped. A rectangle ad is loaded once at start
 * and reused inside the exit dialog shown on back press. An inner adapter draws each menu row from
 * its title, subtitle and icon.
 */
package com.dranerel.propertytax;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dranerel.propertytax.helper.ADHelper;
import com.dranerel.propertytax.helper.DatabaseHelper;
import com.dranerel.propertytax.vo.MenuVo;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    ListView lvMenu;
    /**
     * Loaded once in onCreate and reattached to every exit dialog, so it never has to load again.
     */
    AdView adRectangleView;
    /**
     * Menu rows in display order; the adapter reads this same list, so the position given to the
     * click listener indexes it directly.
     */
    ArrayList<MenuVo> mList = new ArrayList<>();

    public MainData mainData = new MainData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Database and ad setup run before the views are used, and the rectangle ad is kept for
        // the exit dialog.
        DatabaseHelper.createDatabase(this);
        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);
        adRectangleView = ADHelper.getRectangleAd(this);
        lvMenu = findViewById(R.id.lv_menu);

        // The first argument is the number the click listener switches on, not the row position;
        // each number opens one search screen.
        mList.add(new MenuVo(1, "현 위치 검색", "현재 위치의 아파트를 자동 검색합니다.", R.drawable.ic_menu_find_here));
        mList.add(new MenuVo(2, "지도에서 지정하여 검색", "지도에서 아파트 위치를 지정하여 검색합니다.", R.drawable.ic_menu_find_map));
        mList.add(new MenuVo(3, "지번 주소로 검색", "지번 주소를 입력하여 아파트를 검색합니다.", R.drawable.ic_menu_find_address));
        mList.add(new MenuVo(4, "아파트 이름으로 검색", "아파트 이름 등을 입력하여 검색합니다.", R.drawable.ic_menu_find_name));

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Switches on the row's own number rather than its position, so reordering the
                // rows keeps each one bound to its screen; a number outside 1 to 4 does nothing.
                switch (mList.get(i).number){
                    case 1:
                        Intent intent1 = new Intent(MainActivity.this, FindHereActivity.class);
                        startActivity(intent1);

                        break;
                    case 2:
                        Intent intent2 = new Intent(MainActivity.this, FindMapActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(MainActivity.this, FindAddressActivity.class);
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent = new Intent(MainActivity.this, FindNameActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Resource id 0 is passed because getView inflates its own row layout and never uses that
        // id.
        MenuListAdapter adapter = new MenuListAdapter(MainActivity.this, 0, mList);
        lvMenu.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.msg_exit));

        // An Android view may have only one parent, so the ad is detached from the last dialog
        // first; adding a view that still has a parent throws when it is attached again.
        ViewGroup vg = (ViewGroup)(adRectangleView.getParent());
        if(vg!=null) vg.removeView(adRectangleView);

        alertDialog.setView(adRectangleView);
        alertDialog.setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, and the screen stays open.
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // The window exists once create() returns, so its background can be set before show().
        AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
        alert.show();
    }

    /**
     * Draws each menu row, reusing a recycled row view when one is passed in and inflating the row
     * layout only when none is.
     */
    public class MenuListAdapter extends ArrayAdapter<MenuVo> {
        private ArrayList<MenuVo> items;
        public MenuListAdapter (Context context, int textViewResourceId, ArrayList<MenuVo> items) {
            super(context, textViewResourceId, items);
            this.items=items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_menu, null);
            }
            MenuVo mVo = items.get(position);
            TextView tv;

            tv = v.findViewById(R.id.tv_title);
            tv.setText(mVo.title);

            tv = v.findViewById(R.id.tv_sub_title);
            tv.setText(mVo.subTitle);

            ImageView iv = v.findViewById(R.id.iv_icon);
            iv.setImageResource(mVo.icon);

            return v;
        }
    }


}
