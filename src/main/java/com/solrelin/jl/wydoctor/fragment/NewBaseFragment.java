/*
 * Loads the current user's rows from the local xuetang and xuetang_control tables into two lists,
 * for a subclass that draws them on a XueTangChartView. onCreateView fills both lists and then
 * calls loadArrangeData and loadData. While the fragment is resumed, a broadcast receiver either
 * refills one list and calls the matching hook again, or stores new x labels and type and calls
 * initData. The fields are public, so subclasses read the lists and settings directly.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.cache.WYDbHelper;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.domain.XueTangArrangeEntity;
import com.solrelin.jl.wydoctor.domain.XueTangDataEntity;
import com.solrelin.jl.wydoctor.view.widget.xuetang.XueTangChartView;

import java.util.ArrayList;

public abstract class NewBaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The chart from the inflated layout; its axes are set from the arguments before any rows are
     * read.
     */
    public XueTangChartView mXtcv;
    public ArrayList<XueTangDataEntity.DataBean> datas;
    public ArrayList<XueTangArrangeEntity.Data> arrangeData;
    /**
     * Stays 0, and xDatas stays null, until the first "solrelin.fragment.msg" broadcast arrives.
     */
    public int type = 0;
    public String[] xDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_one, null);
        mXtcv = (XueTangChartView) v.findViewById(R.id.xtcv);
        Bundle args = getArguments();
        // Bundle getters return null for a missing key, so an argument bundle without xData or
        // yData passes null to that setter.
        if (args != null) {
            mXtcv.setXdata(args.getStringArray("xData"));
            mXtcv.setYData(args.getFloatArray("yData"));
        }
        datas = new ArrayList<>();
        arrangeData = new ArrayList<>();
        datas.clear();
        arrangeData.clear();
        // Both queries run before either hook, so each hook can already read both lists.
        getData();
        getArrangeData();
        loadArrangeData();
        loadData();
        return v;
    }

    /**
     * Appends one Data per xuetang_control row of the user stored as cusId, in ascending type
     * order, copying start, end and type. It does not clear arrangeData, so callers that reload
     * must clear it first. The read runs inside a transaction that is marked successful, and the
     * database is closed afterwards.
     */
    private void getArrangeData() {
        WYDbHelper dbHelper = WYDbHelper.getInstance(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select * from xuetang_control where user = ? order by type",
                    new String[]{WYSp.getString("cusId", "")});
            while (cursor != null && cursor.moveToNext()) {
                XueTangArrangeEntity.Data data = new XueTangArrangeEntity.Data();
                data.start = cursor.getFloat(cursor.getColumnIndex("start"));
                data.end = cursor.getFloat(cursor.getColumnIndex("end"));
                data.type = cursor.getInt(cursor.getColumnIndex("type"));
                arrangeData.add(data);
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Appends one DataBean per xuetang row of the same user, oldest date first, copying id, date,
     * data, jcsjd and status. Like getArrangeData, it appends without clearing.
     */
    private void getData() {
        WYDbHelper dbHelper = WYDbHelper.getInstance(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select * from xuetang where user = ? order by date",
                    new String[]{WYSp.getString("cusId", "")});
            while (cursor != null && cursor.moveToNext()) {
                XueTangDataEntity.DataBean data = new XueTangDataEntity.DataBean();
                data.id = cursor.getString(cursor.getColumnIndex("id"));
                data.date = cursor.getLong(cursor.getColumnIndex("date"));
                data.data = cursor.getFloat(cursor.getColumnIndex("data"));
                data.jcsjd = cursor.getInt(cursor.getColumnIndex("jcsjd"));
                data.status = cursor.getInt(cursor.getColumnIndex("status"));
                datas.add(data);
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Called once arrangeData has been filled, both on creation and after each
     * "solrelin.xt.arrange" broadcast.
     */
    protected abstract void loadArrangeData();

    /**
     * Called once datas has been filled, both on creation and after each "solrelin.xt.msg"
     * broadcast.
     */
    protected abstract void loadData();

    /**
     * Called only from the receiver, after xDatas and type have been replaced.
     */
    protected abstract void initData();

    @Override
    public void onClick(View v) {

    }

    /**
     * The "solrelin.fragment.msg" action replaces the x labels and type, with type -1 when the extra
     * is missing, then calls initData. The other two actions clear and reload only the matching
     * list before notifying the subclass.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("solrelin.fragment.msg")) {
                xDatas = intent.getStringArrayExtra("xData");
                type = intent.getIntExtra("type", -1);
                initData();
            } else if (action.equals("solrelin.xt.arrange")) {
                arrangeData.clear();
                getArrangeData();
                loadArrangeData();
            } else if (action.equals("solrelin.xt.msg")) {
                datas.clear();
                getData();
                loadData();
            }
        }
    };

    /**
     * Called from onResume and paired with the unregister in onPause, so the receiver is
     * registered once per resume and broadcasts are handled only while the fragment is resumed.
     */
    private void initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("solrelin.fragment.msg");
        filter.addAction("solrelin.xt.arrange");
        filter.addAction("solrelin.xt.msg");
        getActivity().registerReceiver(mBroadcastReceiver,
                filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initFilter();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
