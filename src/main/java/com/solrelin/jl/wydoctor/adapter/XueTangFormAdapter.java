/*
 * Binds a list of daily blood-glucose style entries to list rows, each row showing a formatted
 * date plus eight value columns. For each position, getView reuses or inflates a row, clears all
 * eight columns, then walks the entry's measurement list and places each value in the column
 * picked by its jcsjd slot, tinting it by its status. Each filled column gets a click listener
 * that opens XuetangDataDetailActivity with that measurement's fields. The adapter shares the
 * caller's context and entity list, so the list must not change without the owner refreshing the
 * adapter.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.xuetang.XuetangDataDetailActivity;
import com.solrelin.jl.wydoctor.domain.XueTangFormEntity;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Row views are recycled through a HolderView stored as the view's tag, so the findViewById
 * lookups happen once per inflated row, not once per bind.
 */
public class XueTangFormAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and as the launching context for the detail screen, so it is held
     * for the adapter's whole life.
     */
    private Context context;

    /**
     * May be null, in which case getCount reports zero and getView is never asked for a row.
     */
    private List<XueTangFormEntity> datas;

    /**
     * The list reference is stored directly, so later changes to it by the caller show up here
     * after the list view is refreshed.
     */
    public XueTangFormAdapter(Context context, List<XueTangFormEntity> datas){

        this.context = context;
        this.datas = datas;

    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        // An index outside the list's range throws from List.get, as with any list.
        return datas == null ? null : datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HolderView holderView;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // nine TextViews are cached in a fresh holder.
        if(view == null) {
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.item_xuetang_form, null);
            holderView.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holderView.tv1 = (TextView) view.findViewById(R.id.tv_1);
            holderView.tv2 = (TextView) view.findViewById(R.id.tv_2);
            holderView.tv3 = (TextView) view.findViewById(R.id.tv_3);
            holderView.tv4 = (TextView) view.findViewById(R.id.tv_4);
            holderView.tv5 = (TextView) view.findViewById(R.id.tv_5);
            holderView.tv6 = (TextView) view.findViewById(R.id.tv_6);
            holderView.tv7 = (TextView) view.findViewById(R.id.tv_7);
            holderView.tv8 = (TextView) view.findViewById(R.id.tv_8);
            // Storing the holder as the tag is what lets the else branch recover it when this row
            // is recycled for another position.
            view.setTag(holderView);
        } else
            holderView = (HolderView) view.getTag();

        // Safe only because getCount returned this list's size; a null datas never reaches here.
        XueTangFormEntity entity = datas.get(i);

        final List<XueTangFormEntity.XtData> xtData = entity.xtData;
        // holderView is assigned in two branches and so cannot be captured by the anonymous
        // listeners; this final copy is what they read at click time.
        final HolderView rowHolder = holderView;

        // The entity date goes through the Date constructor and is formatted with the default
        // locale and time zone, giving a four-digit year, month and day separated by slashes.
        Date da = new Date(entity.date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String time = sdf.format(da);

        holderView.tvDate.setText(time);
        // Every column is emptied first because a recycled row still holds the previous entry's
        // values; a slot with no measurement this time must show blank.
        holderView.tv1.setText("");
        holderView.tv2.setText("");
        holderView.tv3.setText("");
        holderView.tv4.setText("");
        holderView.tv5.setText("");
        holderView.tv6.setText("");
        holderView.tv7.setText("");
        holderView.tv8.setText("");

        // measurement slot jcsjd 0..7 is shown in column tv1..tv8, colored by status
        for (int a = 0; a < xtData.size(); a++){
            // A measurement with jcsjd outside 0..7 matches no branch and is not shown; if two
            // measurements share a slot, the later one in the list overwrites the earlier one's
            // text, color and listener.
            if(xtData.get(a).jcsjd == 0){
                holderView.tv1.setText("" + xtData.get(a).data);

                // Status 0, 1 and 2 map to grey, amber and red text; any other status leaves the
                // color as it was.
                if(xtData.get(a).status == 0){
                    holderView.tv1.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv1.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv1.setTextColor(Color.parseColor("#FF0000"));
                }
                // The loop index is copied into a final local so the listener can capture it; the
                // listener re-reads xtData at click time using that index.
                final int finalA = a;
                holderView.tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The launch is guarded by the column's current text, not by the captured
                        // measurement, so a listener left on a column that was later cleared for
                        // another row does nothing when tapped.
                        if(!TextUtil.isEmpty(rowHolder.tv1.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class, xtData.get(finalA).data, entity.date, xtData.get(finalA).jcsjd, xtData.get(finalA).memo, xtData.get(finalA).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 1){
                holderView.tv2.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv2.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv2.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv2.setTextColor(Color.parseColor("#FF0000"));
                }

                // Same capture pattern as slot 0: the index and the list are captured, and the
                // click passes value, entry date, slot, memo and dateTime to the detail screen.
                final int finalA1 = a;
                holderView.tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv2.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class, xtData.get(finalA1).data, entity.date, xtData.get(finalA1).jcsjd, xtData.get(finalA1).memo, xtData.get(finalA1).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 2){
                holderView.tv3.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv3.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv3.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv3.setTextColor(Color.parseColor("#FF0000"));
                }

                final int finalA2 = a;
                holderView.tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv3.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class, xtData.get(finalA2).data, entity.date, xtData.get(finalA2).jcsjd, xtData.get(finalA2).memo, xtData.get(finalA2).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 3){
                holderView.tv4.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv4.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv4.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv4.setTextColor(Color.parseColor("#FF0000"));
                }

                final int finalA3 = a;
                holderView.tv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv4.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class,xtData.get(finalA3).data, entity.date, xtData.get(finalA3).jcsjd, xtData.get(finalA3).memo, xtData.get(finalA3).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 4){
                holderView.tv5.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv5.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv5.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv5.setTextColor(Color.parseColor("#FF0000"));
                }

                final int finalA4 = a;
                holderView.tv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv5.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class,  xtData.get(finalA4).data, entity.date, xtData.get(finalA4).jcsjd, xtData.get(finalA4).memo, xtData.get(finalA4).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 5){
                holderView.tv6.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv6.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv6.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv6.setTextColor(Color.parseColor("#FF0000"));
                }

                final int finalA5 = a;
                holderView.tv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv6.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class, xtData.get(finalA5).data, entity.date, xtData.get(finalA5).jcsjd, xtData.get(finalA5).memo, xtData.get(finalA5).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 6){
                holderView.tv7.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv7.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv7.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv7.setTextColor(Color.parseColor("#FF0000"));
                }

                final int finalA6 = a;
                holderView.tv7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv7.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class, xtData.get(finalA6).data, entity.date, xtData.get(finalA6).jcsjd, xtData.get(finalA6).memo, xtData.get(finalA6).dateTime);
                    }
                });
            }else if(xtData.get(a).jcsjd == 7){
                // Slot 7 is the last column handled; the eight branches differ only in which
                // TextView they write and guard on.
                holderView.tv8.setText("" + xtData.get(a).data);

                if(xtData.get(a).status == 0){
                    holderView.tv8.setTextColor(Color.parseColor("#767676"));
                }else if(xtData.get(a).status == 1){
                    holderView.tv8.setTextColor(Color.parseColor("#FFCC00"));
                }else if(xtData.get(a).status == 2){
                    holderView.tv8.setTextColor(Color.parseColor("#FF0000"));
                }

                final int finalA7 = a;
                holderView.tv8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtil.isEmpty(rowHolder.tv8.getText().toString().trim()))
                            ActivitySwitcher.getInstance().gotoActivity(context, XuetangDataDetailActivity.class, xtData.get(finalA7).data, entity.date, xtData.get(finalA7).jcsjd, xtData.get(finalA7).memo, xtData.get(finalA7).dateTime);
                    }
                });
            }
        }

        // The same view object, new or recycled, is returned so the list can reuse it for later
        // positions.
        return view;
    }

    /**
     * Plain holder for the date view and the eight slot columns; it is created only in getView and
     * travels with its row through the view tag.
     */
    class HolderView{
        TextView tvDate, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    }
}
