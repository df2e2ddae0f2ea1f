/*
 * Builds a two-page tabbed screen: a ViewPager holds a RedBFragment page and a ShopFragment page,
 * driven by a NavitationFollowScrollLayout title bar. onCreateView inflates the layout, looks up
 * the bar and the pager, creates both child fragments and the adapter, and then wires the bar to
 * the pager. The redBFragment and shopFragment fields track the fragment instances the pager
 * actually shows. That lets a tab selection, or this fragment becoming visible again, call
 * refreshPullRefreshAdapter on them.
 */
package com.example.agent.agentPage.wait;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.agent.homepage.waitdo.RedBFragment;
import com.example.agent.homepage.waitdo.ShopFragment;
import com.example.fubaagent.MyBaseFragment;
import com.example.fubaagent.R;
import com.example.util.navigationBar.NavitationFollowScrollLayout;

import java.util.ArrayList;
import java.util.List;

public class WaitFragment extends MyBaseFragment {

    private View view;

    private NavitationFollowScrollLayout wait_bar;
    private ViewPager pager;

    private RedBFragment redBFragment;
    private ShopFragment shopFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wait, container, false);

        initView();
        setView();
        initData();
        setData();
        setListener();
        return view;
    }

    private void initView() {
        wait_bar=(NavitationFollowScrollLayout) view.findViewById(R.id.wait_bar);
        pager=(ViewPager) view.findViewById(R.id.wait_viewPager);

    }

    private void setView() {

    }

    private void initData() {
        redBFragment = new RedBFragment();
        shopFragment = new ShopFragment();

        pager.setCurrentItem(0);

        mDatas = new ArrayList<>();
        mDatas.add(redBFragment);
        mDatas.add(shopFragment);
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter may return a fragment restored by the child FragmentManager
                // instead of calling getItem. The list entry and the matching field are therefore
                // replaced with the returned instance, so that refresh calls reach the fragment on
                // screen.
                Fragment f = (Fragment) super.instantiateItem(container, position);
                mDatas.set(position, f);
                if (position == 0) {
                    redBFragment = (RedBFragment) f;
                } else if (position == 1) {
                    shopFragment = (ShopFragment) f;
                }
                return f;
            }

            @Override
            public Fragment getItem(int arg0) {
                return mDatas.get(arg0);
            }
        };
        pager.setAdapter(mAdapter);
    }


    private void setData() {
        setNavitationBar();
    }

    private void setListener() {

    }

    /**
     * Set in initData and used by the adapter.
     */
    private FragmentPagerAdapter mAdapter;
    /**
     * Holds the pages in tab order, with index 0 for redBFragment and index 1 for shopFragment;
     * the titles and the position checks below rely on this order.
     */
    private List<Fragment> mDatas;

    /**
     * 设置导航条
     */
    private void setNavitationBar() {
        // One title per page, in the same order as mDatas.
        String[] strs = {"红包审核","商品审核"};
        // With two pages, a limit of 2 keeps both fragments alive instead of destroying the
        // off-screen one.
        pager.setOffscreenPageLimit(2);
        //默认第一个导航条红色
        wait_bar.setViewPager(getContext(), strs, pager, R.color.black, R.color.fuba_red, 16, 18, 12, true, R.color.fuba_red, 0f, 15f, 15f,180);
        wait_bar.setBgLine(getActivity(), 1, R.color.colorAccent);
        wait_bar.setNavLine(getActivity(), 2, R.color.viewfinder_laser);
        wait_bar.setOnTitleClickListener(new NavitationFollowScrollLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {

            }
        });
        wait_bar.setOnNaPageChangeListener(new NavitationFollowScrollLayout.OnNaPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the newly selected page is refreshed; the null checks skip a field that has
                // not been set.
                if (position==0){

                    if (redBFragment!=null){
                        redBFragment.refreshPullRefreshAdapter();
                    }
                }else if (position==1){

                    if (shopFragment!=null){
                        shopFragment.refreshPullRefreshAdapter();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment becomes visible again, both pages are refreshed, not only the current
        // one.
        if (!hidden){

            if (redBFragment!=null){
                redBFragment.refreshPullRefreshAdapter();
            }
            if (shopFragment!=null){
                shopFragment.refreshPullRefreshAdapter();
            }


        }
    }
}
