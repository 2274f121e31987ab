/*
 * Shows a popup list of the account names saved by AccountUtil, sized from the screen. Picking a
 * row hands the name to the OnItemChoose listener and closes the popup. Tapping a row's delete
 * icon tells the listener first, then drops the name from the popup's own list and redraws. The
 * list is read once, when the popup is built, and both the click handler and the adapter index
 * into it by position.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;

import java.util.ArrayList;

/**
 * 更多账号选择的pop
 */
public class AccountMorePopWindow extends PopupWindow {
    /**
     * Kept for the layout inflation and the by-name resource lookups done in initView and the
     * adapter.
     */
    private Context mContext;

    // region 宽高缩放比例
    private final float scaleRatioWidth = 0.86f;
    private final float scaleRatioHeight = 0.82f; // endregion

    /**
     * Read at click time, so it can be set after construction; while it is null, row taps do
     * nothing but delete taps still remove the row locally.
     */
    private OnItemChoose listener;
    /**
     * Snapshot of saved names taken in initView; deletes change this list in place, not the stored
     * data, which the listener must handle.
     */
    private ArrayList<String> accountList;

    public AccountMorePopWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void setListener(OnItemChoose listener) {
        this.listener = listener;
    }

    private void initView() {
        View contentView = View.inflate(mContext, CandyResourceUtils.getLayoutId(mContext, "pop_account_more"), null);
        setContentView(contentView);
        // An empty ColorDrawable background, together with focusable and outside-touchable below,
        // lets taps outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Width is 0.86 of the base size; for example, a 1080px-wide portrait screen gives
        // (int)(1080 × 0.86) = 928px.
        setWidth(getRootViewWidth());
        // Height comes from a fixed dimension resource, not from the screen ratio.
        int height = CandyResourceUtils.getDimensionPixelSize(mContext, "pop_account_more_height");
        setHeight(height);
        setOutsideTouchable(true);
        ListView listView = contentView.findViewById(CandyResourceUtils.getId(mContext, "lv_account_more"));
        // The cast holds because getAllAccountName builds a new ArrayList; its order follows
        // HashMap key order, not the order the accounts were saved in.
        accountList = (ArrayList<String>) AccountUtil.getAllAccountName(mContext);
        AccountMoreAdapter adapter = new AccountMoreAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal happens only when a listener is set, after it has received the chosen
                // name.
                if (listener != null) {
                    listener.onItemChoose(accountList.get(position));
                    dismiss();
                }
            }
        });
    }

    /**
     * Portrait uses the display width and landscape uses the height, so a 2340×1080 landscape
     * screen yields 1080.
     */
    private int getRootViewSize() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {// portrait
            return mContext.getResources().getDisplayMetrics().widthPixels;
        } else {// landscape
            return mContext.getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * 获取布局的高度
     */
    private int getRootViewHeight() {
        return (int) (getRootViewSize() * scaleRatioHeight);
    }

    /**
     * 获取布局的宽度
     */
    private int getRootViewWidth() {
        // The cast truncates toward zero, so fractional pixels are dropped.
        return (int) (getRootViewSize() * scaleRatioWidth);
    }

    /**
     * Callbacks for the owner: a chosen name, and a name the user asked to delete.
     */
    public interface OnItemChoose {
        void onItemChoose(String account);

        void onItemDelete(String account);
    }

    /**
     * 账号选择列表适配器
     */
    private final class AccountMoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count tracks accountList, so a removed entry disappears after
            // notifyDataSetChanged.
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            // Item lookups are not used; the click handlers read accountList by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row gets
            // fresh listeners bound to its current position.
            convertView = View.inflate(mContext, CandyResourceUtils.getLayoutId(mContext, "item_account_more"), null);
            TextView tvAccount = convertView.findViewById(CandyResourceUtils.getId(mContext, "tv_account_more"));
            ImageView deleteAccount = convertView.findViewById(CandyResourceUtils.getId(mContext, "ib_account_delete"));
            deleteAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before the removal, so position still points at the
                        // name being deleted.
                        listener.onItemDelete(accountList.get(position));
                    }
                    accountList.remove(position);
                    // Redrawing rebuilds the rows, so the positions captured by later rows match
                    // the shortened list.
                    notifyDataSetChanged();
                }
            });
            tvAccount.setText(accountList.get(position));
            return convertView;
        }
    }
}
