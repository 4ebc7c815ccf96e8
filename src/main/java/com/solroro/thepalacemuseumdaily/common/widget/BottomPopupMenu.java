/*
 * Shows a full-width menu popup anchored to the bottom of an activity's window, with an optional
 * title, a list of items and a cancel view. The constructor inflates the layout and creates the
 * popup. addItem, removeItem and clearMenu edit an item list that is only copied into the adapter
 * when showMenu runs, so edits should come before showMenu. Tapping an item sends its id to the
 * listener and closes the popup. Tapping cancel sends -1.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.adapter.ArrayAdapter;

import java.util.ArrayList;

/**
 * @Description 自定义底部弹窗
 *          <p>
 *          使用示例：
 *          <p>
 *          <blockquote>
 * 
 *          <pre>
 * {@code BottomPopupMenu menu = new BottomPopupMenu(this);
 * menu.addItem(1, &quot;1111&quot;);
 * menu.addItem(2, &quot;2222&quot;);
 * menu.setOnMenuClickListener(new MenuClickListener() {
 * 
 *     @Override
 *     public void onMenuItemClick(View v, int id) {
 *         // 弹出菜单回调
 *     }
 * });
 * // 添加、删除Item
 * menu.showMenu();}
 * </pre>
 * 
 * </blockquote>
 */
public class BottomPopupMenu {
    /**
     * These three sizes start in dp and are turned into pixels once in initView, which the
     * constructor calls once, so they are never scaled twice.
     */
    private int CONSTANT_HEIGHT = 100; // 菜单额外高度
    private int ITEM_HEIGHT = 50; // 菜单Item高度
    private int DIVIDER_HEIGHT = 10; // 菜单分割线高度
    protected PopupWindow mPopupMenu;
    protected Activity mContext;
    private View mView;
    private ArrayList<Menu> mMenuList;
    private MenuAdapter mAdapter;
    private MyListView mListView;
    private TextView mTitleView;
    private float density;
    private MenuClickListener mMenuClickListener;
    private boolean mIsShowTitle = false;

    public class MenuAdapter extends ArrayAdapter<Menu> {

        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, Menu data, ViewGroup parent, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.item_bottom_menu, null);
        }

        @Override
        public void bindView(final View view, final int position, final Menu data) {
            ((TextView) view.findViewById(R.id.menu_title)).setText(data.itemTitle);
            view.findViewById(R.id.menu_title).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list is checked again at click time because removeItem or clearMenu may
                    // have shrunk it since this row was bound. The id is read from the current
                    // list, not from the bound data.
                    if (mMenuList != null && mMenuList.size() > position) {
                        if (mMenuClickListener != null) {
                            mMenuClickListener.onMenuItemClick(v, mMenuList.get(position).itemId);
                        }
                        dismiss();
                    }
                }
            });
        }

    }

    public class Menu {
        public int itemId;
        public String itemTitle;
    }

    public BottomPopupMenu(Activity context) {
        this.mContext = context;
        initView();
    }

    private void initView() {
        // With density 2.0 the sizes become 200, 100 and 20 pixels. The int cast drops any
        // fraction.
        density = mContext.getResources().getDisplayMetrics().density;
        CONSTANT_HEIGHT = (int) (CONSTANT_HEIGHT * density);
        ITEM_HEIGHT = (int) (ITEM_HEIGHT * density);
        DIVIDER_HEIGHT = (int) (DIVIDER_HEIGHT * density);

        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_bottom_popup_menu, null);
        mView.findViewById(R.id.layout_bottom_popup_menu_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMenuClickListener != null) {
                    // Cancel reports -1, so an item added with id -1 can't be told apart from
                    // cancel in the callback.
                    mMenuClickListener.onMenuItemClick(v, -1);
                }
                mPopupMenu.dismiss();
            }
        });

        mTitleView = (TextView) mView.findViewById(R.id.layout_bottom_popup_menu_title);
        mListView = (MyListView) mView.findViewById(R.id.layout_bottom_popup_menu_list);
        mAdapter = new MenuAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // 创建PopupWindow
        mPopupMenu = new PopupWindow(mView);
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setAnimationStyle(R.style.menu_push);
        // The popup is as wide as the screen in pixels. Its height is set later in showMenu, once
        // the item count is known.
        mPopupMenu.setWidth(mContext.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * @Description 设置菜单点击监听
     * @param menuClickListener void
     */
    public void setOnMenuClickListener(MenuClickListener menuClickListener) {
        this.mMenuClickListener = menuClickListener;
    }

    public void setTitle(String title) {
        // No method sets this flag back to false, so once a title is set, later showMenu calls
        // keep adding title height.
        mIsShowTitle = true;
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
    }

    /**
     * @Description 添加菜单Item
     * @param id 菜单ID
     * @param title 菜单title void
     */
    public void addItem(int id, String title) {
        Menu menu = new Menu();
        menu.itemId = id;
        menu.itemTitle = title;

        // The list is created lazily, so it stays null until the first addItem and showMenu must
        // handle that.
        if (mMenuList == null) {
            mMenuList = new ArrayList<Menu>();
        }
        mMenuList.add(menu);
    }

    /**
     * @Description 删除Item
     * @param id void
     */
    public void removeItem(int id) {
        if (mMenuList != null) {
            int menuNum = mMenuList.size();
            // Only the first item with a matching id is removed. Breaking right away also stops
            // the loop from reading past the shortened list with the old size.
            for (int i = 0; i < menuNum; i++) {
                if (mMenuList.get(i).itemId == id) {
                    mMenuList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * @Description 清空菜单列表
     *              <p>
     *              void
     */
    public void clearMenu() {
        if (mMenuList != null) {
            mMenuList.clear();
        }
    }

    /**
     * @Description 展示菜单
     *              <p>
     *              void
     */
    public void showMenu() {
        // The popup shows the items as they are at this moment. Items added after this call appear
        // only after another showMenu.
        mAdapter.updateData(mMenuList);
        int popHeight = 0;
        if (mMenuList != null) {
            int viewNum = mMenuList.size();
            // At density 2.0 with three items this gives 100 * 3 - 20 = 280, and with the constant
            // 200 the popup is 480 pixels high.
            popHeight = ITEM_HEIGHT * viewNum - DIVIDER_HEIGHT; // 减去分隔线高度
        }
        if (mIsShowTitle) {
            // The float title height is added and then truncated back to int. With density 2.0 and
            // a title, the three-item example grows to 540.
            popHeight += 30 * density; // 增加Title高度
        }
        mPopupMenu.setHeight(CONSTANT_HEIGHT + popHeight);
        // The decor view is used as the anchor so that Gravity.BOTTOM places the popup at the
        // bottom edge of the activity's whole window.
        mPopupMenu.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * @Description 消失PopupWindow
     *              <p>
     *              void
     */
    public void dismiss() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    /**
     * @Description 判断是否出现
     * @return boolean
     */
    public boolean isShowing() {
        if (mPopupMenu == null) {
            return false;
        } else {
            return mPopupMenu.isShowing();
        }
    }

    /**
     * The id passed in is the itemId given to addItem, or -1 when cancel was tapped.
     */
    public interface MenuClickListener {
        public void onMenuItemClick(View v, int id);
    }
}
