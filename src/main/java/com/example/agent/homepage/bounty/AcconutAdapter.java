/*
 * Binds a list of account summary maps to rows of the account_item layout for a list view. The
 * list passed in is kept by reference, so the caller can add or clear entries and then call
 * notifyDataSetChanged to redraw. Each row shows two amounts and a name taken from its map. The
 * map's pos value picks the labels and text colour: pos 0 gets the totals labels, 1 the
 * credited/pending pair, and anything else the withdrawn/pending pair. A view holder cached in the
 * row's tag sizes each row to a quarter of the screen height.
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

public class AcconutAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list instance; getCount and getView read it live, so changes should be
     * followed by notifyDataSetChanged on the UI thread.
     */
    private List<Map<String, Object>> lists;

    public AcconutAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.lists = list;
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
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        AccountViewHodler viewHodler;
        // Recycled rows already carry their holder in the tag; new rows are inflated without
        // attaching to the parent, because the list view attaches them itself.
        if (convertView != null) {
            viewHodler = (AccountViewHodler) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_item, parent, false);
            viewHodler = new AccountViewHodler(convertView);
            convertView.setTag(viewHodler);
        }
        // Each map must hold rewardName, rewardMoney, alreadyName and alreadyWithdraw, plus an
        // Integer under pos; toString and the int cast fail on a missing key or a wrong type.
        Map<String, Object> map = lists.get(i);
        String store_name = map.get("rewardName").toString();
        String store_count = map.get("rewardMoney").toString();

        String status = map.get("alreadyName").toString();
        String statu_count = map.get("alreadyWithdraw").toString();
        viewHodler.income.setText(statu_count);
        viewHodler.account.setText(store_count);
        viewHodler.account_name.setText(status);
        int pos = (int) map.get("pos");
        // Every branch sets both colours and both labels, because a recycled row still shows
        // whatever the previous row set.
        if (pos == 0) {
            viewHodler.income.setTextColor(context.getResources().getColor(R.color.c11));
            viewHodler.account.setTextColor(context.getResources().getColor(R.color.c11));
            viewHodler.count_income.setText("代理商总收益");
            viewHodler.count_account.setText("账户总余额");
        } else if (pos == 1) {
            viewHodler.income.setTextColor(context.getResources().getColor(R.color.c12));
            viewHodler.account.setTextColor(context.getResources().getColor(R.color.c12));
            viewHodler.count_income.setText("已到账");
            viewHodler.count_account.setText("待到账");
        } else {
            viewHodler.income.setTextColor(context.getResources().getColor(R.color.c12));
            viewHodler.account.setTextColor(context.getResources().getColor(R.color.c12));
            viewHodler.count_income.setText("已提现");
            viewHodler.count_account.setText("待提现");
        }
        return convertView;
    }

    class AccountViewHodler {
        TextView count_income, income;
        TextView count_account, account;
        TextView account_name;
        PercentLinearLayout account_item;
        public AccountViewHodler(View itemView) {
            count_income = itemView.findViewById(R.id.count_income);
            income = itemView.findViewById(R.id.income);
            count_account = itemView.findViewById(R.id.count_account);
            account = itemView.findViewById(R.id.account);
            account_item = itemView.findViewById(R.id.account_item);
            account_name = itemView.findViewById(R.id.account_name);
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = manager.getDefaultDisplay().getWidth();
            int heiht = manager.getDefaultDisplay().getHeight();
            // Width is the full display width and height a quarter of the display height,
            // truncated: a 1920-pixel-high screen gives 480-pixel rows.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, (int) (heiht * 0.25));
            account_item.setLayoutParams(params);
        }
    }

}
