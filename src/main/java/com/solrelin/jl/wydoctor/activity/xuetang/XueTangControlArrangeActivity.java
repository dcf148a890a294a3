/*
 * Lets the user edit five blood glucose control ranges, each a start and end value shown in one of
 * ten text rows, and save them to the server for the customer passed in the intent. The rows start
 * at built-in defaults, and a list request then replaces them with stored values if any exist.
 * Tapping a row opens a number picker seeded from getNumber's split of the current text, and the
 * picker callback validates the choice against fixed bounds and the row's partner before writing
 * it back. The reset icon restores the defaults, and the save action sends all ten values and
 * closes the screen once the server accepts them. The row texts are the single source of truth:
 * every method reads them back with Float.valueOf instead of keeping a separate model.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridarix.utils.ToastUtil;
import com.bridarix.view.activity.BaseActivity;
import com.bridarix.view.widget.wheelview.NumberPicker;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.XtEntity;
import com.solrelin.jl.wydoctor.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖控制范围编辑
 */

public class XueTangControlArrangeActivity extends BaseActivity {
    /**
     * Customer id from the intent extra "cusId"; initData sends it under the key "id" and saveData
     * under the key "cusId".
     */
    private String cusId;
    private String name;
    private RelativeLayout mRlActionBar;
    private TextView mTvBarRight;
    private RelativeLayout mRlN1;
    private RelativeLayout mRlN2;
    private RelativeLayout mRlN3;
    private RelativeLayout mRlN4;
    private RelativeLayout mRlN5;
    private RelativeLayout mRlN6;
    private RelativeLayout mRlN7;
    private RelativeLayout mRlN8;
    private RelativeLayout mRlN9;
    private RelativeLayout mRlN10;
    private TextView mTvN1;
    private TextView mTvN2;
    private TextView mTvN3;
    private TextView mTvN4;
    private TextView mTvN5;
    private TextView mTvN6;
    private TextView mTvN7;
    private TextView mTvN8;
    private TextView mTvN9;
    private TextView mTvN10;
    private ImageView mIvAlter;
    /**
     * The ten value rows in screen order; index i is tv_n(i+1), and even indices hold a range
     * start while the next odd index holds its end.
     */
    private List<TextView> mList = new ArrayList<>();
    /**
     * Integer and decimal parts of each row's text, index-aligned with mList and rebuilt by
     * getNumber, used to seed the picker at the row's current value.
     */
    private List<Integer> roundData = new ArrayList<>();
    private List<Integer> decimalData = new ArrayList<>();
    private Float mN1;
    private Float mN2;
    private Float mN3;
    private Float mN4;
    private Float mN5;
    private Float mN6;
    private Float mN7;
    private Float mN8;
    private Float mN9;
    private Float mN10;

    List<XtEntity> datas = new ArrayList<>();
    List<XtEntity> datasNew = new ArrayList<>();
    /**
     * Default value for each of the ten rows, in mList order; used for the initial texts and by
     * recoverArrange.
     */
    private float arr[] = new float[]{3.3f, 5.3f, 3.3f, 6.7f, 3.3f, 5.3f, 3.3f, 5.3f, 3.3f, 5.3f};

    int slot = 0;
    private XtEntity entity = new XtEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_control);
        Intent intent = getIntent();
        if (intent != null) {
            cusId = intent.getStringExtra("cusId");
            name = intent.getStringExtra("name");
        }
        // initUI must run first, because the listeners, the request callbacks and getNumber all
        // use the views and mList it sets up.
        initUI();
        initListener();
        initData();
        // Splits the default texts right away so a row tapped before the server replies can still
        // seed its picker; the server reply calls getNumber again.
        getNumber();
    }

    private void initUI() {
        initActionBar("血糖控制范围", 0);
        setRight("保存");
        mRlActionBar = findViewById(R.id.llayout_actionbar);
        mTvBarRight = findViewById(R.id.action_bar_tv_right);
        mRlN1 = findViewById(R.id.rl_n1);
        mRlN2 = findViewById(R.id.rl_n2);
        mRlN3 = findViewById(R.id.rl_n3);
        mRlN4 = findViewById(R.id.rl_n4);
        mRlN5 = findViewById(R.id.rl_n5);
        mRlN6 = findViewById(R.id.rl_n6);
        mRlN7 = findViewById(R.id.rl_n7);
        mRlN8 = findViewById(R.id.rl_n8);
        mRlN9 = findViewById(R.id.rl_n9);
        mRlN10 = findViewById(R.id.rl_n10);
        mTvN1 = findViewById(R.id.tv_n1);
        mTvN2 = findViewById(R.id.tv_n2);
        mTvN3 = findViewById(R.id.tv_n3);
        mTvN4 = findViewById(R.id.tv_n4);
        mTvN5 = findViewById(R.id.tv_n5);
        mTvN6 = findViewById(R.id.tv_n6);
        mTvN7 = findViewById(R.id.tv_n7);
        mTvN8 = findViewById(R.id.tv_n8);
        mTvN9 = findViewById(R.id.tv_n9);
        mTvN10 = findViewById(R.id.tv_n10);
        mIvAlter = findViewById(R.id.iv_alter);

        // Clearing first keeps mList at exactly ten entries, so positions line up with arr and the
        // slot indices.
        mList.clear();
        mList.add(mTvN1);
        mList.add(mTvN2);
        mList.add(mTvN3);
        mList.add(mTvN4);
        mList.add(mTvN5);
        mList.add(mTvN6);
        mList.add(mTvN7);
        mList.add(mTvN8);
        mList.add(mTvN9);
        mList.add(mTvN10);

        for (int i = 0; i < mList.size(); i++) {
            // Float-to-string concatenation always gives text with a decimal point, such as "3.3",
            // which getNumber's split relies on.
            mList.get(i).setText(arr[i] + "");
        }

        datas.clear();
        entity.type = 0;
        entity.start = arr[0];
        entity.end = arr[1];
        datas.add(entity);

        entity.type = 1;
        entity.start = arr[2];
        entity.end = arr[3];
        datas.add(entity);

        entity.type = 2;
        entity.start = arr[4];
        entity.end = arr[5];
        datas.add(entity);

        entity.type = 4;
        entity.start = arr[6];
        entity.end = arr[7];
        datas.add(entity);

        entity.type = 3;
        entity.start = arr[8];
        entity.end = arr[9];
        datas.add(entity);

    }

    private void initListener() {
        mTvBarRight.setOnClickListener(this);
        mRlN1.setOnClickListener(this);
        mRlN2.setOnClickListener(this);
        mRlN3.setOnClickListener(this);
        mRlN4.setOnClickListener(this);
        mRlN5.setOnClickListener(this);
        mRlN6.setOnClickListener(this);
        mRlN7.setOnClickListener(this);
        mRlN8.setOnClickListener(this);
        mRlN9.setOnClickListener(this);
        mRlN10.setOnClickListener(this);
        mIvAlter.setOnClickListener(this);
    }

    /**
     * Loads the stored ranges for cusId and overwrites the default texts with them; when the
     * request fails, the defaults stay on screen.
     */
    private void initData() {

        JSONObject jo = new JSONObject();
        try {
            jo.put("id", cusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RequestTask(ct, "/test/xt/control/list", jo,
                new RequestTask.RequestListener() {

                    @Override
                    public void responseResult(JSONObject jsonObject) {
                        JSONArray ja = jsonObject.optJSONArray("data");
                        // A missing or empty "data" array leaves the default texts and the split
                        // made in onCreate unchanged.
                        if (ja != null && ja.length() > 0) {

                            for (int i = 0; i < ja.length(); i++) {
                                try {
                                    JSONObject jo = (JSONObject) ja.get(i);
                                    // Missing "start" or "end" keys come back from optDouble as
                                    // NaN rather than throwing.
                                    float start = (float) jo.optDouble("start");
                                    float end = (float) jo.optDouble("end");
                                    int type = jo.optInt("type");

                                    // Server type codes map to row pairs in the order 0, 1, 2, 4,
                                    // 3: type 4 fills slots 6 and 7, and type 3 fills slots 8 and
                                    // 9. saveData writes the same mapping back, so change both
                                    // together. Items with any other type are ignored.
                                    if (type == 0) {
                                        mList.get(0).setText(start + "");
                                        mList.get(1).setText(end + "");
                                    } else if (type == 1) {
                                        mList.get(2).setText(start + "");
                                        mList.get(3).setText(end + "");
                                    } else if (type == 2) {
                                        mList.get(4).setText(start + "");
                                        mList.get(5).setText(end + "");
                                    } else if (type == 4) {
                                        mList.get(6).setText(start + "");
                                        mList.get(7).setText(end + "");
                                    } else if (type == 3) {
                                        mList.get(8).setText(start + "");
                                        mList.get(9).setText(end + "");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Re-reads all ten rows after the loop, so rows the response did not
                            // cover keep their default values here.
                            mN1 = Float.valueOf(mList.get(0).getText()
                                    .toString().trim());
                            mN2 = Float.valueOf(mList.get(1).getText()
                                    .toString().trim());
                            mN3 = Float.valueOf(mList.get(2).getText()
                                    .toString().trim());
                            mN4 = Float.valueOf(mList.get(3).getText()
                                    .toString().trim());
                            mN5 = Float.valueOf(mList.get(4).getText()
                                    .toString().trim());
                            mN6 = Float.valueOf(mList.get(5).getText()
                                    .toString().trim());
                            mN7 = Float.valueOf(mList.get(6).getText()
                                    .toString().trim());
                            mN8 = Float.valueOf(mList.get(7).getText()
                                    .toString().trim());
                            mN9 = Float.valueOf(mList.get(8).getText()
                                    .toString().trim());
                            mN10 = Float.valueOf(mList.get(9).getText()
                                    .toString().trim());
                            // Rebuilds the integer and decimal split so later pickers open at the
                            // server values, not the defaults.
                            getNumber();
                        }

                    }

                    @Override
                    public void responseException(String errorMessage) {
                        ToastUtil.showMessage(ct, errorMessage);
                        // On failure the texts still hold the defaults, so these fields are filled
                        // from those.
                        mN1 = Float.valueOf(mList.get(0).getText()
                                .toString().trim());
                        mN2 = Float.valueOf(mList.get(1).getText()
                                .toString().trim());
                        mN3 = Float.valueOf(mList.get(2).getText()
                                .toString().trim());
                        mN4 = Float.valueOf(mList.get(3).getText()
                                .toString().trim());
                        mN5 = Float.valueOf(mList.get(4).getText()
                                .toString().trim());
                        mN6 = Float.valueOf(mList.get(5).getText()
                                .toString().trim());
                        mN7 = Float.valueOf(mList.get(6).getText()
                                .toString().trim());
                        mN8 = Float.valueOf(mList.get(7).getText()
                                .toString().trim());
                        mN9 = Float.valueOf(mList.get(8).getText()
                                .toString().trim());
                        mN10 = Float.valueOf(mList.get(9).getText()
                                .toString().trim());
                    }
                }, true, null).execute();
    }

    @Override
    public void onClick(View view) {
         super.onClick(view);
        switch (view.getId()) {
            // slot is the index 0 to 9 in mList, not the range type code sent to the
            // server. The picker listener reads it to decide which slot to check and update.
            case R.id.rl_n1:
                slot = 0;
                // Opens the picker at the row's current value; for a text of "5.3" this passes 5
                // and 3.
                showPopupWindow(roundData.get(0), decimalData.get(0));
                break;
            case R.id.rl_n2:
                slot = 1;
                showPopupWindow(roundData.get(1), decimalData.get(1));
                break;
            case R.id.rl_n3:
                slot = 2;
                showPopupWindow(roundData.get(2), decimalData.get(2));
                break;
            case R.id.rl_n4:
                slot = 3;
                showPopupWindow(roundData.get(3), decimalData.get(3));
                break;
            case R.id.rl_n5:
                slot = 4;
                showPopupWindow(roundData.get(4), decimalData.get(4));
                break;
            case R.id.rl_n6:
                slot = 5;
                showPopupWindow(roundData.get(5), decimalData.get(5));
                break;
            case R.id.rl_n7:
                slot = 6;
                showPopupWindow(roundData.get(6), decimalData.get(6));
                break;
            case R.id.rl_n8:
                slot = 7;
                showPopupWindow(roundData.get(7), decimalData.get(7));
                break;
            case R.id.rl_n9:
                slot = 8;
                showPopupWindow(roundData.get(8), decimalData.get(8));
                break;
            case R.id.rl_n10:
                slot = 9;
                showPopupWindow(roundData.get(9), decimalData.get(9));
                break;
            case R.id.iv_alter:
                recoverArrange();
                break;
            case R.id.action_bar_tv_right:
                // The activity finishes once the server has saved; on failure it stays open with
                // the edits and shows the server's message.
                saveData();
                break;
            default:
                break;
        }
    }

    /**
     * Puts every row back to its default from arr and re-splits the values; nothing is sent to the
     * server until the user saves.
     */
    private void recoverArrange() {

        mList.get(0).setText(arr[0] + "");
        mList.get(1).setText(arr[1] + "");
        mList.get(2).setText(arr[2] + "");
        mList.get(3).setText(arr[3] + "");
        mList.get(4).setText(arr[4] + "");
        mList.get(5).setText(arr[5] + "");
        mList.get(6).setText(arr[6] + "");
        mList.get(7).setText(arr[7] + "");
        mList.get(8).setText(arr[8] + "");
        mList.get(9).setText(arr[9] + "");
        getNumber();

        Toast.makeText(ct,"已恢复",Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the ten row texts, pairs them as start and end per range type, and posts them to the
     * save endpoint.
     */
    private void saveData() {
        // 获取最新的五组数据  组装数据
        Float n1 = Float.valueOf(mList.get(0).getText().toString().trim());
        Float n2 = Float.valueOf(mList.get(1).getText().toString().trim());
        Float n3 = Float.valueOf(mList.get(2).getText().toString().trim());
        Float n4 = Float.valueOf(mList.get(3).getText().toString().trim());
        Float n5 = Float.valueOf(mList.get(4).getText().toString().trim());
        Float n6 = Float.valueOf(mList.get(5).getText().toString().trim());
        Float n7 = Float.valueOf(mList.get(6).getText().toString().trim());
        Float n8 = Float.valueOf(mList.get(7).getText().toString().trim());
        Float n9 = Float.valueOf(mList.get(8).getText().toString().trim());
        Float n10 = Float.valueOf(mList.get(9).getText().toString().trim());

        // A new XtEntity per range, so each of the five entries in datasNew is a separate object
        // with its own values.
        entity = new XtEntity();
        entity.type = 0;
        entity.start = n1;
        entity.end = n2;
        datasNew.add(entity);

        entity = new XtEntity();
        entity.type = 1;
        entity.start = n3;
        entity.end = n4;
        datasNew.add(entity);

        entity = new XtEntity();
        entity.type = 2;
        entity.start = n5;
        entity.end = n6;
        datasNew.add(entity);

        entity = new XtEntity();
        entity.type = 4;
        entity.start = n7;
        entity.end = n8;
        datasNew.add(entity);

        entity = new XtEntity();
        entity.type = 3;
        entity.start = n9;
        entity.end = n10;
        datasNew.add(entity);

        // Payload shape: {"cusId": id, "datas": [{"type", "start", "end"}, ...]}, with the ranges
        // in type order 0, 1, 2, 4, 3.
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            jo.put("cusId", cusId);
            for (XtEntity entity : datasNew) {
                JSONObject item = new JSONObject();
                item.put("type", entity.type);
                item.put("start", entity.start);
                item.put("end", entity.end);
                ja.put(item);
            }

            jo.put("datas", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new RequestTask(ct, "/test/xt/control/save", jo,
                new RequestTask.RequestListener() {

                    @Override
                    public void responseResult(JSONObject jsonObject) {
                        finish();
                    }

                    @Override
                    public void responseException(String errorMessage) {
                        ToastUtil.showMessage(ct, errorMessage);
                    }
                }, false, null).execute();
    }

    /**
     * Opens a number picker for the current slot and writes the value back only if it passes
     * the range and ordering checks.
     */
    private void showPopupWindow(int round, int decimal) {
        final NumberPicker dlgPicker = new NumberPicker(ct);
        // Seeds the picker with the integer and decimal parts taken from roundData and decimalData
        // for this slot.
        dlgPicker.initNumberPicker(round, decimal);

        // All ten values are captured once, when the picker opens, and the callback compares the
        // choice against this captured state.
        Float n0 = Float.valueOf(mList.get(0).getText().toString().trim());
        Float n1 = Float.valueOf(mList.get(1).getText().toString().trim());
        Float n2 = Float.valueOf(mList.get(2).getText().toString().trim());
        Float n3 = Float.valueOf(mList.get(3).getText().toString().trim());
        Float n4 = Float.valueOf(mList.get(4).getText().toString().trim());
        Float n5 = Float.valueOf(mList.get(5).getText().toString().trim());
        Float n6 = Float.valueOf(mList.get(6).getText().toString().trim());
        Float n7 = Float.valueOf(mList.get(7).getText().toString().trim());
        Float n8 = Float.valueOf(mList.get(8).getText().toString().trim());
        Float n9 = Float.valueOf(mList.get(9).getText().toString().trim());

        dlgPicker.show(new NumberPicker.NumberPickerListener() {
            @Override
            public void dataPick(float data) {
                // Bounds are checked before the pair rule, so any value below 3.3 or above 25 is
                // rejected whichever slot is open; for example, 3.2 shows the minimum message and
                // changes nothing.
                if (data < 3.3f) {
                    Toast.makeText(ct, "血糖控制范围值最低值不能小于3.3", Toast.LENGTH_SHORT)
                            .show();
                } else if (data > 25) {
                    Toast.makeText(ct, "血糖控制范围值最大值不能大于25.0", Toast.LENGTH_SHORT).show();
                } else {

                    // Even slots are a range start and must be strictly below their end; odd slots
                    // are an end and must be strictly above their start. With the default pair 3.3
                    // to 5.3 in slots 0 and 1, picking 5.3 for slot 0 is rejected and 5.2 is
                    // accepted.
                    if (slot == 0) {

                        if (data >= n1) {
                            Toast.makeText(ct,
                                    "你选的值应小于" + String.valueOf(n1),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // On acceptance only this row's text changes, and getNumber re-splits
                            // all rows so the next picker for this row opens at the new value.
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }

                    } else if (slot == 1) {
                        // Slot 1 is the end of the first pair, so it is compared with slot 0's
                        // start as captured when the picker opened.
                        if (data <= n0) {
                            Toast.makeText(ct,
                                    "你选的值应大于" + String.valueOf(n0),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 2) {
                        // Slots 2 and 3 form the second pair and follow the same rule as slots 0
                        // and 1.
                        if (data >= n3) {
                            Toast.makeText(ct,
                                    "你选的值应小于" + String.valueOf(n3),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 3) {
                        if (data <= n2) {
                            Toast.makeText(ct,
                                    "你选的值应大于" + String.valueOf(n2),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 4) {
                        // Slots 4 and 5 form the third pair.
                        if (data >= n5) {
                            Toast.makeText(ct,
                                    "你选的值应小于" + String.valueOf(n5),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 5) {
                        if (data <= n4) {
                            Toast.makeText(ct,
                                    "你选的值应大于" + String.valueOf(n4),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                           getNumber();
                        }
                    } else if (slot == 6) {
                        // Slots 6 and 7 form the fourth pair, which saveData sends as type 4.
                        if (data >= n7) {
                            Toast.makeText(ct,
                                    "你选的值应小于" + String.valueOf(n7),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 7) {
                        if (data <= n6) {
                            Toast.makeText(ct,
                                    "你选的值应大于" + String.valueOf(n6),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 8) {
                        // Slots 8 and 9 form the last pair, which saveData sends as type 3.
                        if (data >= n9) {
                            Toast.makeText(ct,
                                    "你选的值应小于" + String.valueOf(n9),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    } else if (slot == 9) {
                        if (data <= n8) {
                            Toast.makeText(ct,
                                    "你选的值应大于" + String.valueOf(n8),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mList.get(slot).setText(data + "");
                            getNumber();
                        }
                    }
                }
            }
        });
    }

    // 将每个值拆成整数部分和小数部分，供数字选择器初始化
    public void getNumber() {
        // Both lists are cleared before refilling so that index i again matches mList index i
        // after each rebuild.
        roundData.clear();
        decimalData.clear();
        for (int i = 0; i < mList.size(); i++) {
            // split takes a regular expression, so the dot is escaped; "6.7" splits into "6" and
            // "7", and "25.0" into "25" and "0".
            String[] s = mList.get(i).getText().toString().trim().split("\\.");
            roundData.add(Integer.valueOf(s[0]));
            // The decimal digits are parsed as an integer, so the picker receives the digits after
            // the point as written: 7 for "6.7" and 0 for "25.0".
            decimalData.add(Integer.valueOf(s[1]));
        }
    }

}
