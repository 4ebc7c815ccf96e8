package com.evlalor.common.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalor.common.R;

/**
 * 底部弹出菜单：addItem 添加菜单项，showMenu 展示；点击菜单项回调其 id，点击取消回调 -1，随后关闭。
 */
public class BottomPopupMenu {
    protected PopupWindow mPopupMenu;
    protected Activity mContext;
    private LinearLayout mListView;
    private MenuClickListener mMenuClickListener;

    public BottomPopupMenu(Activity context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.widget_bottom_popup_menu, null);
        mListView = (LinearLayout) view.findViewById(R.id.layout_bottom_popup_menu_list);
        view.findViewById(R.id.layout_bottom_popup_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, -1);
            }
        });
        mPopupMenu = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setAnimationStyle(R.style.bottom_menu_animstyle);
    }

    public void setOnMenuClickListener(MenuClickListener menuClickListener) {
        this.mMenuClickListener = menuClickListener;
    }

    public void addItem(final int id, String title) {
        TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_bottom_menu, mListView, false);
        item.setText(title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, id);
            }
        });
        mListView.addView(item);
    }

    private void onItemClick(View v, int id) {
        if (mMenuClickListener != null) {
            mMenuClickListener.onMenuItemClick(v, id);
        }
        dismiss();
    }

    public void showMenu() {
        mPopupMenu.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupMenu != null && mPopupMenu.isShowing();
    }

    public interface MenuClickListener {
        void onMenuItemClick(View v, int id);
    }
}
