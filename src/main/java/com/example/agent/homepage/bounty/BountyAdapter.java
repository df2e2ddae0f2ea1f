/*
 * Binds store reward maps to rows of the bounty_item layout. A fixed tag chosen at construction
 * decides which three amounts each row shows and how they are labelled. The list is held by
 * reference, so the owner can change it and then call notifyDataSetChanged. Every row shows the
 * store name. Tags 1 and 2 add total, pending and withdrawn amounts; 3 adds deposit, reward and
 * withdrawn; 4 adds red packet, pending and withdrawn; and 5 adds total, credited and not yet
 * credited. A view holder in the row's tag sizes each row to 16% of the screen height.
 */
package com.example.agent.homepage.bounty;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class BountyAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> lists;
    /**
     * Fixed for the adapter's life, so every row uses the same key set and labels; values outside
     * 1 to 5 leave the three amount views untouched.
     */
    private int tag;

    public BountyAdapter(Context context, List<Map<String, Object>> list, int tag) {
        this.context = context;
        this.lists = list;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        BountyViewHolder viewHolder;
        // New rows are inflated without attaching to the parent; recycled rows reuse the holder
        // stored in their tag.
        if (convertView != null) {
            viewHolder = (BountyViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.bounty_item, parent, false);
            viewHolder = new BountyViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Each map needs a storeName and, for the current tag, amounts stored as Double; the
        // (double) casts unbox them and fail on a missing key or any other type.
        Map<String, Object> map = lists.get(i);
        String store_name = map.get("storeName").toString();
        viewHolder.store_name.setText(store_name);
        switch (tag) {
            case 1:
                double orderBackMoney1 = (double) map.get("orderBackMoney");
                double waitSignWithdraw1 = (double) map.get("waitSignWithdraw");
                double alreadySignWithdraw1 = (double) map.get("alreadySignWithdraw");
                // Amounts go through plain double-to-string conversion, so 12.5 shows as ￥12.5 and
                // 3 as ￥3.0, with no fixed number of decimals.
                viewHolder.count_money.setText("总金额:" + "￥" + orderBackMoney1);
                viewHolder.waitdo_money.setText("待提现:" + "￥" + waitSignWithdraw1);
                viewHolder.tixian_money.setText("已提现:" + "￥" + alreadySignWithdraw1);
                break;
            case 2:
                double orderBackMoney2 = (double) map.get("orderBackMoney");
                double waitSignWithdraw2 = (double) map.get("waitSignWithdraw");
                double alreadySignWithdraw2 = (double) map.get("alreadySignWithdraw");
                viewHolder.count_money.setText("总金额:" + "￥" + orderBackMoney2);
                viewHolder.waitdo_money.setText("待提现:" + "￥" + waitSignWithdraw2);
                viewHolder.tixian_money.setText("已提现:" + "￥" + alreadySignWithdraw2);
                break;

            case 3:
                // Here the first view shows the deposit amount and the second the reward amount,
                // in place of a total and a pending amount.
                double rewardMoney3 = (double) map.get("rewardMoney");
                double rechargeMoney3 = (double) map.get("rechargeMoney");
                double alreadyRewardMoney3 = (double) map.get("alreadyRewardMoney");
                viewHolder.count_money.setText("入驻金:" + "￥" + rechargeMoney3);
                viewHolder.waitdo_money.setText("奖励金:" + "￥" + rewardMoney3);
                viewHolder.tixian_money.setText("已提现:" + "￥" + alreadyRewardMoney3);
                break;  // 商户奖励
            case 4:
                double redbagMoney4 = (double) map.get("redbagMoney");
                double rewardMoney4 = (double) map.get("rewardMoney");
                double alreadyRewardMoney4 = (double) map.get("alreadyRewardMoney");
                viewHolder.count_money.setText("红包金额:" + "￥" + redbagMoney4);
                viewHolder.waitdo_money.setText("待提现:" + "￥" + rewardMoney4);
                viewHolder.tixian_money.setText("已提现:" + "￥" + alreadyRewardMoney4);
                break;//用户红包

            case 5:
                // Case 5 reads totalReward, alreadyReward and rewardMoney, and labels the second
                // and third views credited and not yet credited instead of pending and withdrawn.
                double totalReward5 = (double) map.get("totalReward");
                double alreadyReward5 = (double) map.get("alreadyReward");
                double rewardMoney5 = (double) map.get("rewardMoney");
                viewHolder.count_money.setText("总金额:" + "￥" + totalReward5);
                viewHolder.waitdo_money.setText("已到账:" + "￥" + alreadyReward5);
                viewHolder.tixian_money.setText("未到账:" + "￥" + rewardMoney5);
                break;
        }

        return convertView;
    }

    class BountyViewHolder {
        TextView store_name;
        TextView count_money;
        TextView waitdo_money;
        TextView tixian_money;
        PercentLinearLayout bounty_layout;

        public BountyViewHolder(View itemView) {
            store_name = itemView.findViewById(R.id.store_name);
            count_money = itemView.findViewById(R.id.count_money);
            waitdo_money = itemView.findViewById(R.id.waitdo_money);
            tixian_money = itemView.findViewById(R.id.tixian_money);
            bounty_layout = itemView.findViewById(R.id.bounty_layout);
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = manager.getDefaultDisplay().getWidth();
            int heiht = manager.getDefaultDisplay().getHeight();
            // Height is 16% of the display height, truncated: 1920 pixels gives 307.2, cut to
            // 307-pixel rows.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, (int) (heiht * 0.16));
            bounty_layout.setLayoutParams(params);
        }
    }

}
