/*
 * Order page holding a two-tab pager of not-finished and finished order lists, with TabController
 * tying the two tab buttons to the pager. The page itself loads nothing: isReadyData always
 * returns true, so the base class calls the empty onShowData and never calls onLoadData.
 */
package com.ixvivio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvivio.CloudWrenchFragment;
import com.ixvivio.R;
import com.ixvivio.adapter.MyFragmentPagerAdapter;
import com.ixvivio.controller.PageName;
import com.ixvivio.controller.TabController;

/**
 * 订单页，未完成和已完成两个列表
 */
@PageName("Order")
public class OrderFragment extends CloudWrenchFragment {
    private ViewPager contentViewPager;
    private View notFinishTab;
    private View hasFinishTab;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void findViews() {
        contentViewPager = (ViewPager) findViewById(R.id.pager_orderFragment_content);
        notFinishTab = findViewById(R.id.button_orderFragment_notFinish);
        hasFinishTab = findViewById(R.id.button_orderFragment_hasFinish);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        TabController tabController = new TabController(contentViewPager, notFinishTab, hasFinishTab);
        Fragment[] fragments = new Fragment[]{
                new NotFinishOrderListFragment(),
                new HasFinishOrderListFragment()};
        // Child fragment manager, so the list pages follow this fragment's lifecycle rather than
        // the activity's.
        contentViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // A limit of 2 with only 2 pages keeps both list fragments alive while switching tabs.
        contentViewPager.setOffscreenPageLimit(fragments.length);
        // Called once the pager already has its adapter and pages.
        tabController.initTabs();
    }

    @Override
    public boolean isReadyData() {
        return true;
    }

    @Override
    public void onShowData() {
    }

    @Override
    public void onLoadData() {
    }
}
