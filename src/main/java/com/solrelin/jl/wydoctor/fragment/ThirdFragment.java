/*
 * Prepares one curve and its ranges for the chart view mXtcv from base-fragment data. Only type-0
 * ranges are kept, and the default range here ends at 5.3 instead of 6.7. Only readings whose
 * jcsjd is 2 are kept. initData applies xDatas and type and then redraws.
 */
package com.solrelin.jl.wydoctor.fragment;

import com.solrelin.jl.wydoctor.domain.XueTangArrangeEntity;
import com.solrelin.jl.wydoctor.domain.XueTangDataEntity;
import com.solrelin.jl.wydoctor.domain.XueTangTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class ThirdFragment extends NewBaseFragment {

    /**
     * Cleared and refilled on each loadArrangeData call with copies of the type-0 ranges.
     */
    public ArrayList<XueTangArrangeEntity.Data> argData = new ArrayList<>();

    /**
     * 加载曲线数据
     */
    @Override
    protected void loadArrangeData() {
        argData.clear();
        // With no type-0 range stored (or none at all), argData falls back to one type-0 range from
        // 3.3 to 5.3.
        if (arrangeData != null && arrangeData.size() > 0) {
            for (XueTangArrangeEntity.Data dataBean : arrangeData) {
                XueTangArrangeEntity.Data entity = new XueTangArrangeEntity.Data();
                // Type 0 is matched exactly, so entries of any other type are skipped.
                if (dataBean.type == 0) {
                    entity.type = dataBean.type;
                    entity.start = dataBean.start;
                    entity.end = dataBean.end;
                    argData.add(entity);
                }
            }
        }
        if (argData.isEmpty()) {
            XueTangArrangeEntity.Data entity = new XueTangArrangeEntity.Data();
            entity.type = 0;
            entity.start = 3.3f;
            entity.end = 5.3f;
            argData.add(entity);
        }
        if (argData != null && argData.size() > 0) {
            mXtcv.setArrangeData(argData);
        }
    }




    /**
     * Readings with jcsjd 2. For example, with jcsjd values 2, 2, 4 the chart gets two points.
     */
    private List<XueTangTypeEntity.XTypeData> data = new ArrayList<>();


    @Override
    protected void loadData() {
        data.clear();
        if (datas != null && datas.size() > 0) {
            for (XueTangDataEntity.DataBean dataBean : datas) {
                XueTangTypeEntity.XTypeData entity = new XueTangTypeEntity.XTypeData();
                if (dataBean.jcsjd == 2) {
                    entity.date = dataBean.date;
                    entity.data = dataBean.data;
                    data.add(entity);
                }
            }
        }
        // If nothing matched, the chart keeps whatever it last received and is not redrawn from
        // here.
        if (data != null && data.size() > 0) {
            mXtcv.setDataList(data);
            mXtcv.invalidate();
        }
    }



    @Override
    protected void initData() {
        // initData only configures the axis and the type; the data lists come from loadData and
        // loadArrangeData.
        mXtcv.setXdata(xDatas);
        mXtcv.setType(type);
        mXtcv.invalidate();

    }
}
