/*
 * Feeds mXtcv from the fields of NewBaseFragment, keeping only ranges of type 3 and readings with
 * jcsjd 7. loadArrangeData rebuilds argData from the matching ranges, with a single default entry
 * when none match, and passes it to mXtcv. loadData collects the date and value of each matching
 * reading and redraws only if any matched; initData hands over xDatas and type and redraws.
 */
package com.solrelin.jl.wydoctor.fragment;

import com.solrelin.jl.wydoctor.domain.XueTangArrangeEntity;
import com.solrelin.jl.wydoctor.domain.XueTangDataEntity;
import com.solrelin.jl.wydoctor.domain.XueTangTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class EighthFragment extends NewBaseFragment {
    private List<XueTangTypeEntity.XTypeData> data=new ArrayList<>();
    public ArrayList<XueTangArrangeEntity.Data> argData=new ArrayList<>();

    @Override
    protected void loadArrangeData() {
        // Cleared first, so a repeat call rebuilds the ranges instead of appending to the old
        // ones.
        argData.clear();
        // hasTypeThreeRange makes the fallback also apply when arrangeData has entries but none of type
        // 3, so argData is never empty after this block.
        if(arrangeData!=null&&arrangeData.size()>0&&hasTypeThreeRange(arrangeData)){
            for (XueTangArrangeEntity.Data dataBean : arrangeData) {
                // A new Data is made for every entry but kept only for type 3, so argData never
                // shares objects with arrangeData.
                XueTangArrangeEntity.Data entity=new XueTangArrangeEntity.Data();
                if (dataBean.type==3){
                    entity.type=dataBean.type;
                    entity.start=dataBean.start;
                    entity.end=dataBean.end;
                    argData.add(entity);
                }
            }
        }else {
            XueTangArrangeEntity.Data entity=new XueTangArrangeEntity.Data();
            entity.type=3;
            entity.start=3.3f;
            entity.end=5.3f;
            argData.add(entity);
        }
        if(argData!=null&&argData.size()>0)mXtcv.setArrangeData(argData);
    }

    /**
     * Stops at the first type-3 entry, and an empty list gives false. It expects a non-null list,
     * which the caller's earlier null check provides.
     */
    private boolean hasTypeThreeRange(ArrayList<XueTangArrangeEntity.Data> arrangeData) {
        boolean isHave=false;
        for (XueTangArrangeEntity.Data arrangeDatum : arrangeData) {
            if (arrangeDatum.type==3){
                isHave=true;
                break;
            }
        }
        return isHave;
    }

    @Override
    protected void loadData() {
        // Cleared so points from an earlier call don't carry over.
        data.clear();
        if (datas!=null&&datas.size()>0){
            for (XueTangDataEntity.DataBean dataBean : datas) {
                XueTangTypeEntity.XTypeData entity=new XueTangTypeEntity.XTypeData();
                if (dataBean.jcsjd==7){
                    entity.date = dataBean.date;
                    entity.data = dataBean.data;
                    data.add(entity);
                }
            }
        }
        // When nothing matched, mXtcv keeps the list it was given before and isn't redrawn here.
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
