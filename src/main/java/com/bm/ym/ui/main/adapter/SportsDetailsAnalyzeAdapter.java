/*
 * Shows run statistics as square grid cells, each one a third of the screen wide. Each cell pairs
 * a fixed caption, chosen by its position, with the value string from the data list.
 */
package com.bm.ym.ui.main.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.base.util.ScreenUtil;
import com.bm.ym.ui.base.adapter.CommonAdapter;
import com.bm.ym.ui.base.adapter.ViewHolder;

import java.util.List;

/**
 * 运动分析
 *
 */
public class SportsDetailsAnalyzeAdapter extends CommonAdapter<String> {

    public SportsDetailsAnalyzeAdapter(Context context, List<String> datas, int mLayoutResId) {
        super(context, datas, mLayoutResId);
    }

    @Override
    public void convert(ViewHolder helper , String item) {

        // The cell's own layout params are set on every bind so each item stays square. For
        // example, on a screen 1080 pixels wide each cell is 360 by 360.
        int viewWidth = ScreenUtil.getScreenWidth(mContext) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth,viewWidth);
        helper.getConvertView().setLayoutParams(params);

        TextView tv_result = helper.getView(R.id.tv_result);
        TextView tv_analyze = helper.getView(R.id.tv_analyze);

        // The data list order must match these captions: average speed, calories, duration,
        // slowest pace, fastest pace, and then a sixth cell with no caption.
        if (helper.getPosition()==0){
            tv_analyze.setText("平均时速（km/h）");
        }else if (helper.getPosition()==1){
            tv_analyze.setText("卡路里（焦）");
        }else if (helper.getPosition()==2){
            tv_analyze.setText("时长");
        }else if (helper.getPosition()==3){
            tv_analyze.setText("最慢配速（km/h）");
        }else if (helper.getPosition()==4){
            tv_analyze.setText("最快配速（km/h）");
        }else if (helper.getPosition()==5){
            tv_analyze.setText("");
        }

        tv_result.setText(item);


    }


}
