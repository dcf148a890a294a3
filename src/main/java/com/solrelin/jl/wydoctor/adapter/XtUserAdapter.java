/*
 * Shows UserEntity.Data users as an avatar and a name, followed by either their latest reading
 * with its time or a count of untested days. Unlike the warning adapters, it keeps the caller's
 * list itself rather than copying it, so a caller that changes that list must call
 * notifyDataSetChanged before the change shows. getView reuses row views through a HolderView tag
 * and picks the text by status and by jcsjd. A row tap stores cusId in WYSp, then opens
 * XuetangUserDetailActivity through ActivitySwitcher with the id and the name.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridarix.utils.ImageUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.xuetang.XuetangUserDetailActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.domain.UserEntity;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;

import java.text.DecimalFormat;
import java.util.List;

public class XtUserAdapter extends BaseAdapter {

  private Context context;
  private List<UserEntity.Data> mDatas;

  public XtUserAdapter(Context context, List<UserEntity.Data> mDatas) {
    this.context = context;
    // The list is kept by reference, not copied; null is allowed and counts as zero rows.
    this.mDatas = mDatas;
  }

  @Override public int getCount() {
    return mDatas == null ? 0 : mDatas.size();
  }

  @Override public Object getItem(int position) {
    return mDatas == null ? null : mDatas.get(position);
  }

  @Override public long getItemId(int position) {
    // Positions double as ids, so an id follows the position in the caller's list.
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    HolderView holderView;
    // With no view to recycle, the layout is inflated with a null parent, so its root layout
    // params are not applied, and the child views are cached on the tag.
    if (convertView == null) {
      holderView = new HolderView();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_xt_user, null);
      holderView.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
      holderView.ivTop = (ImageView) convertView.findViewById(R.id.iv_top);
      holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
      holderView.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
      holderView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
      holderView.llText = (LinearLayout) convertView.findViewById(R.id.ll_text);
      holderView.tvUnchecked = (TextView) convertView.findViewById(R.id.tv_unchecked);
      convertView.setTag(holderView);
    } else {
      holderView = (HolderView) convertView.getTag();
    }
    final UserEntity.Data entity = mDatas.get(position);
    // A null headerSmall falls back to icon_img_top, so a recycled row does not keep the previous
    // user's avatar.
    if (entity.headerSmall != null) {
      ImageUtil.setImage(entity.headerSmall, holderView.ivTop);
    } else {
      holderView.ivTop.setImageResource(R.drawable.icon_img_top);
    }
    holderView.tvName.setText(entity.name);
    // Status 1 or 2 shows the reading block and hides the unchecked text, and any other status
    // does the reverse; both branches set both visibilities, so a recycled row switches cleanly.
    if (entity.status == 1 || entity.status == 2) {
      holderView.llText.setVisibility(View.VISIBLE);
      holderView.tvUnchecked.setVisibility(View.GONE);
      // "#.#" keeps at most one decimal and drops a trailing zero: 7.0 shows "7" and 6.38 shows
      // "6.4".
      DecimalFormat df = new DecimalFormat("#.#");
      // lastData must be non-null whenever status is 1 or 2, since its fields are read here with
      // no check.
      String value = df.format(entity.lastData.value);
      // jcsjd picks one of the format strings xt_0 to xt_7.
      if (entity.lastData.jcsjd == 0) {
        // Each xt_N resource is a format string; value is already a String, so its placeholder
        // receives the formatted number.
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_0), value));
      } else if (entity.lastData.jcsjd == 1) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_1), value));
      } else if (entity.lastData.jcsjd == 2) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_2), value));
      } else if (entity.lastData.jcsjd == 3) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_3), value));
      } else if (entity.lastData.jcsjd == 4) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_4), value));
      } else if (entity.lastData.jcsjd == 5) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_5), value));
      } else if (entity.lastData.jcsjd == 6) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_6), value));
      } else if (entity.lastData.jcsjd == 7) {
        holderView.tvValue.setText(String.format(context.getResources().getString(R.string.xt_7), value));
      }
      holderView.tvTime.setText(
          String.format(context.getResources().getString(R.string.xt_recent_record), entity.lastData.jcsj));
    } else {
      holderView.llText.setVisibility(View.GONE);
      holderView.tvUnchecked.setVisibility(View.VISIBLE);
      // untestDays is filled into the recently_record format string, which is the only text shown
      // for users whose status is not 1 or 2.
      holderView.tvUnchecked.setText(
          String.format(context.getResources().getString(R.string.recently_record), entity.untestDays));
    }
    holderView.llItem.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // cusId is written to WYSp before the switch, so it is already stored when
        // XuetangUserDetailActivity starts.
        WYSp.putString("cusId",entity.cusId);
        ActivitySwitcher.getInstance().gotoActivity(context, XuetangUserDetailActivity.class, entity.cusId, entity.name);
      }
    });
    return convertView;
  }

  /**
   * As a non-static inner class, each holder keeps a reference to its adapter; it caches the seven
   * child views on the row's tag.
   */
  class HolderView {
    public LinearLayout llItem;
    public ImageView ivTop;
    public TextView tvName;
    public TextView tvValue;
    public TextView tvTime;
    public LinearLayout llText;
    public TextView tvUnchecked;
  }
}
