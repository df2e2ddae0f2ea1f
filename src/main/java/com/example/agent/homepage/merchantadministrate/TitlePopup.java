/*
 * A popup window that lists ActionItem titles and icons and opens just below an anchor view, near
 * the right edge of the screen. addAction and cleanAction only change mActionItems and mark it
 * dirty. show rebuilds the ListView adapter only when the list is dirty, then displays the window.
 * A tap dismisses the popup and passes the tapped item and its index to the registered
 * OnItemOnClickListener.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {

    private Context mContext;
    /**屏幕的宽和高*/
    private int mScreenWidth;
    private int mScreenHeight;
    /**得到的标题文件实例化数组*/
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    /**
     * True when mActionItems has changed since the adapter was last built; it starts false, so no
     * adapter is set until an item is added.
     */
    private boolean mIsDirty;
    protected final int LIST_PADDING = 10;
    /**测量View*/
    private Rect mRect = new Rect();
    /**
     * Reused buffer for the anchor's on-screen x and y.
     */
    private final int[] mLocation = new int[2];

    private OnItemOnClickListener mItemOnClickListener;
    /**
     * With NO_GRAVITY, the offsets given to showAtLocation are measured from the top-left of the
     * screen.
     */
    private int popupGravity = Gravity.NO_GRAVITY;
    /**标题列表*/
    private ListView mListView;

    public TitlePopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitlePopup(Context context, int width, int height) {
        this.mContext = context;

        // 设置可以获得焦点
        setFocusable(true);
        // 设置弹窗内可点击
        setTouchable(true);
        // 设置弹窗外可点击
        setOutsideTouchable(true);

        // 设置弹窗的宽度和高度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = windowManager.getDefaultDisplay().getWidth();
        mScreenHeight = windowManager.getDefaultDisplay().getHeight();
        setWidth(width);
        setHeight(height);

        // A non-null background lets touches outside the popup dismiss it on older platform
        // versions.
        setBackgroundDrawable(new BitmapDrawable());

        View view = LayoutInflater.from(mContext).inflate(R.layout.title_popup, null);
        setContentView(view);

        setAnimationStyle(R.style.AnimHead);

        // Must follow setContentView, because it looks up the list inside the content view.
        initUI();
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the callback runs; the position indexes mActionItems
                // directly because no header views are added.
                dismiss();
                if (mItemOnClickListener != null){
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    /**
     * 显示弹窗
     *
     * @param view
     */
    public void show(View view) {
        view.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1]
                + view.getHeight());

        if (mIsDirty){
            populateActions();
        }

        // With a 1080 px screen and a 400 px width, x = 1080 - 10 - 200 = 870; with WRAP_CONTENT,
        // getWidth() is -2, so x = 1080 - 10 + 1 = 1071. The y value is the anchor's bottom edge.
        showAtLocation(view, popupGravity, mScreenWidth - LIST_PADDING - (getWidth() / 2),
                mRect.bottom);
    }

    private void populateActions() {
        // The flag is cleared first, so the next show skips the rebuild unless items change again.
        mIsDirty = false;

        mListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null){
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.layout_item_pop, parent, false);
                }

                TextView title = ViewHolder.get(convertView, R.id.txt_title);
                ImageView image = ViewHolder.get(convertView, org.devio.takephoto.R.id.image);
                title.setTextSize(14);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setSingleLine(true);

                ActionItem item = mActionItems.get(position);
                title.setText(item.mTitle);
                // A zero drawable means no icon, and the image view is left as it is.
                if (item.mDrawable != 0){
                    image.setImageResource(item.mDrawable);
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        });
    }

    /**
     * 按id缓存查找子View
     */
    static class ViewHolder {

        @SuppressWarnings("unchecked")

        public static <T extends View> T get(View convertView, int id) {

            // The row's tag must be unset or hold this SparseArray; any other tag makes the cast
            // fail.
            SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                convertView.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);
            // A null lookup result is stored too, so a missing id is looked up again on every
            // call.
            if (childView == null) {
                childView = convertView.findViewById(id);
                viewHolder.put(id, childView);
            }

            return (T) childView;
        }

    }

    public void addAction(ActionItem action) {
        if (action != null){
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    /**
     * 清除所有标题
     */
    public void cleanAction(){
        // Only marks the list dirty when something was actually removed.
        if (!mActionItems.isEmpty()){
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * 根据位置找标题
     * @param position
     * @return
     */
    public ActionItem getAction(int position) {
        // Returns null for an out-of-range index instead of throwing.
        if (position < 0 || position >= mActionItems.size()){
            return null;
        }
        return mActionItems.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener){
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener{
        public void onItemClick(ActionItem item, int position);
    }

}
