/*
 * Feeds mXtcv from the fields of NewBaseFragment for ranges of type 1 and readings with jcsjd 3.
 * loadArrangeData copies the type-1 ranges into argData and hands them to mXtcv. loadData copies
 * matching readings' date and value into data and redraws only if any matched, and initData passes
 * xDatas and type and redraws.
 */
package com.solrelin.jl.wydoctor.fragment;

import com.solrelin.jl.wydoctor.domain.XueTangArrangeEntity;
import com.solrelin.jl.wydoctor.domain.XueTangDataEntity;
import com.solrelin.jl.wydoctor.domain.XueTangTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class FourthFragment extends NewBaseFragment {
    public ArrayList<XueTangArrangeEntity.Data> argData=new ArrayList<>();
    private List<XueTangTypeEntity.XTypeData> data=new ArrayList<>();

    @Override
    protected void loadArrangeData() {
        // Cleared up front so repeat calls don't stack copies of the same ranges.
        argData.clear();
        // The for loop is this if's whole then-branch. With no range of type 1, stored or not,
        // the fallback below is used.
        if(arrangeData!=null&&arrangeData.size()>0)
        for (XueTangArrangeEntity.Data dataBean : arrangeData) {
            // Each entry gets a fresh copy, kept only for type 1, so argData and arrangeData share
            // no objects.
            XueTangArrangeEntity.Data entity=new XueTangArrangeEntity.Data();
            if (dataBean.type==1){
                entity.type=dataBean.type;
                entity.start=dataBean.start;
                entity.end=dataBean.end;
                argData.add(entity);
            }
        }
        if (argData.isEmpty()) {
            // The fallback range of 3.3 to 6.7 is used when no range of type 1 is stored.
            XueTangArrangeEntity.Data entity=new XueTangArrangeEntity.Data();
            entity.type=1;
            entity.start=3.3f;
            entity.end=6.7f;
            argData.add(entity);
        }
        if(argData!=null&&argData.size()>0)mXtcv.setArrangeData(argData);
    }

    @Override
    protected void loadData() {
        // Cleared so points from a previous call are dropped.
        data.clear();
        if (datas!=null&&datas.size()>0){
            for (XueTangDataEntity.DataBean dataBean : datas) {
                XueTangTypeEntity.XTypeData entity=new XueTangTypeEntity.XTypeData();
                // For example, beans with jcsjd 3, 4 and 3 yield two points here.
                if (dataBean.jcsjd==3){
                    entity.date = dataBean.date;
                    entity.data = dataBean.data;
                    data.add(entity);
                }
            }
        }
        // No match means no setDataList call, so mXtcv keeps its previous list.
        if (data!=null&&data.size()>0) {
            mXtcv.setDataList(data);
            mXtcv.invalidate();
        }
    }

    @Override
    protected void initData() {
        mXtcv.setXdata(xDatas);
        mXtcv.setType(type);
        mXtcv.invalidate();
    }
}
