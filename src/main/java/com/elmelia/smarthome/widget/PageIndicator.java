package com.elmelia.smarthome.widget;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPager。
     * 
     * @param view
     * @param initialPosition 初始选择项
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 绑定ViewPager。
     * 
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * 设置ViewPager页变化监听器。
     * 
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 设置当前指示项。
     * 
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * 通知指示器数据更新。
     */
    public void notifyDataSetChanged();

}
