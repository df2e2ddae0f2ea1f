/*
 * Builds a two-page ViewPager of child fragments and ties a scrolling title bar to it. The pager
 * adapter stores back whichever fragment instance the FragmentManager actually attaches, so the
 * two typed fields point at the live pages even after they are restored. Those fields are then
 * used to refresh a page's list when its tab is selected, and both lists when this fragment is
 * shown again.
 */
package com.example.salesman.waitDo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.fubaagent.MyBaseFragment;
import com.example.fubaagent.R;
import com.example.util.navigationBar.NavitationFollowScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The salesman's to-do tab: red-packet audits and product audits in two pager tabs, as the
 * agent's WaitFragment. A tab's list reloads when it is selected, and both reload when this
 * fragment is shown again.
 */
public class WaitDoFragment extends MyBaseFragment {
    private View view;
    private NavitationFollowScrollLayout wait_bar;
    private ViewPager pager;
    private SalesmanwaitdoFragment salesmanwaitdoFragment;
    private SaleShopFragment saleShopFragment;
    private List<Fragment> mDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wait, container, false);
        wait_bar = (NavitationFollowScrollLayout) view.findViewById(R.id.wait_bar);
        pager = (ViewPager) view.findViewById(R.id.wait_viewPager);
        salesmanwaitdoFragment = new SalesmanwaitdoFragment();
        saleShopFragment = new SaleShopFragment();
        // New instances are made each time the view is built; instantiateItem swaps them out if
        // the manager already holds restored ones.
        mDatas = new ArrayList<>();
        mDatas.add(salesmanwaitdoFragment);
        mDatas.add(saleShopFragment);
        // The pages are children of this fragment, so they live and die with it.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mDatas.get(arg0);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem returns the fragment the manager already has for this
                // position when one exists, which may differ from getItem's. Storing it keeps
                // mDatas and the typed fields on the page that is really attached.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mDatas.set(position, fragment);
                if (position == 0) {
                    salesmanwaitdoFragment = (SalesmanwaitdoFragment) fragment;
                } else if (position == 1) {
                    saleShopFragment = (SaleShopFragment) fragment;
                }
                return fragment;
            }
        });
        setNavitationBar();
        return view;
    }

    /**
     * 设置导航条
     */
    private void setNavitationBar() {
        // Title order must match mDatas order.
        String[] strs = {"红包审核", "商品审核"};
        // A limit of 2 with two pages keeps both pages alive, so their fragments exist whichever
        // tab is selected.
        pager.setOffscreenPageLimit(2);
        wait_bar.setViewPager(getContext(), strs, pager, R.color.black, R.color.fuba_red, 16, 18, 12, true, R.color.fuba_red, 0f, 15f, 15f, 180);
        wait_bar.setBgLine(getActivity(), 1, R.color.colorAccent);
        wait_bar.setNavLine(getActivity(), 2, R.color.viewfinder_laser);
        wait_bar.setOnNaPageChangeListener(new NavitationFollowScrollLayout.OnNaPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 follow the order of mDatas, so each selection reloads only the
                // page it shows.
                if (position == 0) {
                    salesmanwaitdoFragment.refreshPullRefreshAdapter();
                } else if (position == 1) {
                    saleShopFragment.refreshPullRefreshAdapter();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check skips calls before onCreateView has built the pages. Both fields are set
        // together there, so checking one covers both.
        if (!hidden && salesmanwaitdoFragment != null) {
            salesmanwaitdoFragment.refreshPullRefreshAdapter();
            saleShopFragment.refreshPullRefreshAdapter();
        }
    }
}
