package com.elmelia.smarthome.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout 和setadapter方法来模拟实现ListView
 * 
 */

public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;
	private OnClickListener onClickListener = null;
	private boolean addFooterFlag;
	private int viewNumber;
	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
    /**
     * 初始化布局
     */
	public void bindLinearLayout(){
		 // Every row is built fresh with no recycled view and no parent, and the count is kept so
		 // a footer added later sits at index viewNumber.
		 viewNumber=adapter.getCount();
		for(int i=0;i<viewNumber;i++){
			View v=adapter.getView(i, null, null);
			// The same listener goes on every row, so it must be set before setAdapter to take
			// effect.
			v.setOnClickListener(onClickListener);
			this.addView(v,i);
		}
		Log.v("countTAG",viewNumber+"");
	}
	/**
	 * 得到设配器
	 * @return
	 */
	public BaseAdapter getAdpater(){
		return adapter;
	}
    /**
     * 设置设配器
     * @param adpater
     */
    public void setAdapter(BaseAdapter adpater){
    	// Rows from a previous adapter are dropped first; a footer added earlier is removed too.
    	removeAllViews();
    	addFooterFlag=false;
    	this.adapter=adpater;
    	bindLinearLayout();
    }
    /**
     * 获得监听
     * @return
     */
    public OnClickListener getOnclickListner(){
    	return onClickListener;
    }
    public void setOnclickLinstener(OnClickListener onClickListener){
    	this.onClickListener=onClickListener;
    }
    /**
     * 往线性布局中添加底部的一项
     * @param v  要加入的View
     */
    public void addFooterView(View v){
    	this.addView(v);
    	addFooterFlag=true;
    }
    
    public void removeFooterView(){
    	// The footer is assumed to sit right after the adapter rows; the flag is cleared once it is
    	// removed (or dropped by setAdapter), so a second call removes nothing.
    	if(addFooterFlag){
    	   this.removeViewAt(viewNumber);
    	   addFooterFlag=false;
    	}
    	
    }
  
  

}
