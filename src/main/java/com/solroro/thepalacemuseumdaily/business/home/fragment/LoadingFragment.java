/*
 * Fragment that shows a host's loading state and its network-failure state. load() runs a frame
 * animation and removes click handling. networkFailed() shows the failure image and text, which
 * call ReloadCallback.reload, and a feedback button that toggles a popup holding an email button.
 * loadComplete() blanks the image, the text and the feedback icon. These methods use views found
 * in onCreateView, so the view must be created first.
 */
package com.solroro.thepalacemuseumdaily.business.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evlalor.common.fragment.BaseFragment;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 显示各种实例操作状态，如加载中、加载失败
 */
public class LoadingFragment extends BaseFragment implements View.OnClickListener{


    private View mView;
    private ImageView mLoadImg,mFeedbackBtn;
    private TextView mLoadBtn;
    private View mPopup;
    private ImageView mEmailBtn;
    private ReloadCallback mReloadCallback;
    /**
     * True from setAttaching until the next onAttach resets it.
     */
    private boolean mAttaching = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mAttaching = false;
    }

    public boolean isAttaching(){
        return mAttaching;
    }

    public void setAttaching(){
        mAttaching = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's XML layout_ attributes are not applied.
        mView = inflater.inflate(R.layout.fragment_loading,null);
        initView();
        return mView;
    }

    private void initView(){
        mLoadImg = mView.findViewById(R.id.fragment_loading_img);
        mLoadBtn = mView.findViewById(R.id.fragment_loading_failed_btn);
        mFeedbackBtn = mView.findViewById(R.id.fragment_loading_feedback_btn);
        mPopup = mView.findViewById(R.id.fragment_loading_popup);

        mEmailBtn = mView.findViewById(R.id.fragment_loading_popup_email);
        mEmailBtn.setOnClickListener(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Popup image width is the screen width minus 60 dp.
        int imgWidth = (int) (displayMetrics.widthPixels - displayMetrics.density * 60);
        //popup image height/ image width = 665/1082
        int imgHeight = (int) (0.6146f * imgWidth);
        mView.findViewById(R.id.fragment_loading_popup_bg).getLayoutParams().height = imgHeight;

        //email btn width / image width = 448/1082;
        float dimen = ((float) imgWidth / 1082);
        mEmailBtn.getLayoutParams().width = (int) (448 * dimen);
        //email btn height / image width = 131/1082
        mEmailBtn.getLayoutParams().height = (int) (131 * dimen);
        //email margin top / popup image height  410/665
        ((ViewGroup.MarginLayoutParams)mEmailBtn.getLayoutParams()).topMargin = (int) (imgHeight * 0.62f);
        // Applies the layout parameter changes made above.
        mView.requestLayout();

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the background closes an open popup.
                if(mPopup.getVisibility() == View.VISIBLE)
                    mPopup.setVisibility(View.INVISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mLoadBtn.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);

    }

    public void setReloadCallback(ReloadCallback reloadCallback){
        this.mReloadCallback = reloadCallback;
    }

    /**
     * 加载中
     */
    public void load(){
        mLoadImg.setImageResource(R.drawable.anim_loading);
        AnimationDrawable ad = (AnimationDrawable) mLoadImg.getDrawable();
        ad.start();
        // Clearing listeners makes taps do nothing while loading.
        mLoadImg.setOnClickListener(null);

        mLoadBtn.setText("连接中");
        mLoadBtn.setOnClickListener(null);
        // The transparent drawable hides the feedback icon, but the view keeps its space.
        mFeedbackBtn.setImageResource(R.drawable.transparent);
        mFeedbackBtn.setOnClickListener(null);

        mPopup.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载完成
     */
    public void loadComplete(){
        mLoadImg.setImageResource(R.drawable.transparent);
        mLoadBtn.setText("");
        mFeedbackBtn.setImageResource(R.drawable.transparent);
    }

    /**
     * 网络错误
     */
    public void networkFailed(){
        mLoadImg.setImageResource(R.drawable.wangluo_01);
        mLoadImg.setOnClickListener(this);

        mLoadBtn.setText("请检查网络连接");
        mLoadBtn.setOnClickListener(this);

        mFeedbackBtn.setImageResource(R.drawable.fankui);
        mFeedbackBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fragment_loading_img:
            case R.id.fragment_loading_failed_btn:
                // While the popup is open, the first tap only closes it. The early return tracks
                // the click itself, so tracking is not repeated at the end, and reload is not
                // triggered.
                if(mPopup.getVisibility() == View.VISIBLE){
                    mPopup.setVisibility(View.INVISIBLE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // Without a callback the tap does nothing beyond tracking.
                if(mReloadCallback != null)
                    mReloadCallback.reload();
                break;
            case R.id.fragment_loading_feedback_btn:
                // The feedback button toggles the popup between shown and hidden.
                if(mPopup.getVisibility() == View.VISIBLE){
                    mPopup.setVisibility(View.INVISIBLE);
                }else {
                    mPopup.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_loading_popup_email:
                gotoEmail();
                break;
        }

        // Every click path except the early return above is tracked here.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface ReloadCallback{
        void reload();
    }

    /**
     * 跳转邮箱应用
     */
    private void gotoEmail(){
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
        // prefilled.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "[每日故宫]问题反馈");
        startActivity(Intent.createChooser(data, "[每日故宫]问题反馈"));
    }
}
