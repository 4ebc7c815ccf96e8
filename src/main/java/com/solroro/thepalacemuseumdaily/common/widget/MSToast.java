/*
 * Lazily created singleton that reuses one Toast with a custom layout, built from the application
 * context and shown centred. Both show methods replace the text, show the toast and cancel it 1200
 * ms later. show first removes its pending cancel, so a repeated message gets a full 1200 ms.
 * show1 posts a new cancel on each call.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;

public class MSToast{

    private TextView mToastContent;

    private static MSToast instance ;

    private Toast toast;

    /**
     * Kept as a field so show can remove the pending cancel by identity before posting it again.
     */
    private final Runnable mCancelRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };
    public static MSToast getInstance() {
        if(instance == null) {
            instance = new MSToast();
        }
        return instance;
    }

    private MSToast(){
        toast = new Toast(App.Companion.getInstance());
        View view = View.inflate(App.Companion.getInstance(), R.layout.layout_toast,null);
        mToastContent = (TextView) view.findViewById(R.id.layout_toast_content);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
    }

    public void show(String msg) {
        mToastContent.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();


        mToastContent.removeCallbacks(mCancelRunnable);
        mToastContent.postDelayed(mCancelRunnable, 1200);
    }

    public void show1(String msg){
        mToastContent.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // A later show1 does not remove this runnable, so an earlier call's cancel can close a
        // newer message early.
        mToastContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        },1200);
    }

}
