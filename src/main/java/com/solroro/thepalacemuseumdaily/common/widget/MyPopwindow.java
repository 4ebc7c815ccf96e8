/*
 * Popup that shows one line of title text just above a given anchor view. The layout is inflated
 * once in the constructor, and only the text changes from one showing to the next. The popup does
 * not take focus and is not dismissed by touches outside it.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroro.thepalacemuseumdaily.R;

public class MyPopwindow extends PopupWindow {
    private Context context;
    public View view;
    private TextView titleText;

    public MyPopwindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.pop_window, null);
        titleText = (TextView) view.findViewById(R.id.textView);
        // The width is a fixed 40 pixels; the height follows the content.
        this.setWidth(40);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false);
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.menu_push);
        this.setContentView(view);
    }

    public void showWindow(String title, View locationView, int gravity,
                           int parentWidth, int parentHeight) {
        titleText.setText(title);
        int[] location = new int[2];
        // The popup is placed at the anchor's screen position, raised by the anchor's own height;
        // gravity decides how the offsets are read.
        locationView.getLocationOnScreen(location);
        showAtLocation(locationView, gravity, location[0],
                location[1] - locationView.getHeight());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (!isShowing()) {

        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (!isShowing()) {

        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!isShowing()) {

        }
    }
}
