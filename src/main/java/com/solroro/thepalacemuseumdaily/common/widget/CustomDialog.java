package com.solroro.thepalacemuseumdaily.common.widget;

import android.app.Activity;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * @Description 自定义dialog
 */
public class CustomDialog {
	
	private NiftyDialogBuilder dialogBuilder = null;
	Activity context = null;
	
	/**
	 * Arbitrary payload kept for callers; the dialog itself never reads it.
	 */
	private Object data = null;
	
	public CustomDialog(Activity context){
		// The builder comes from NiftyDialogBuilder.getInstance, so settings made through one
		// CustomDialog may be shared with others on the same activity.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		this.context = context;
	}
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * @Description 设置dialog是否可取消
	 * @param b void
	 */
	public void setCancleable(boolean b) {
		dialogBuilder.setCancelable(b);
	}
	/**
	 * @Description 设置btn1显示文字和点击事件
	 * @param name
	 * @param onClickListener void
	 */
	public void setBtn1(CharSequence name,View.OnClickListener onClickListener){
		// Setting both the text and the click handler here lets the button be configured with a
		// single call.
		dialogBuilder.withButton1Text(name).setButton1Click(onClickListener);
	}
	
	/**
	 * @Description 设置btn2显示文字和点击事件
	 * @param name
	 * @param onClickListener void
	 */
	public void setBtn2(CharSequence name,View.OnClickListener onClickListener){
		dialogBuilder.withButton2Text(name).setButton2Click(onClickListener);
	}
	
	/**
	 * @Description 设置dialog内容文本
	 * @param message void
	 */
	public void setMessage(CharSequence message){
		dialogBuilder.withMessage(message);
	}
	/**
	 * @Description 设置内容文本
	 * @param messageId void
	 */
	public void setMessage(int messageId){
		dialogBuilder.withMessage(messageId);
	}
	
	/**
	 * @Description 设置title文字
	 * @param title void
	 */
	public void setTitle(CharSequence title){
		dialogBuilder.setTitle(title);
	}
	public void setTitle(int titleId) {
		dialogBuilder.setTitle(titleId);
	}
	
	public void setView(View view){
		dialogBuilder.setContentView(view);
	}
	
	
	/**
	 * @Description 显示dialog
	 */
	public void show(){
		// Settings made through the setters take effect here, when the builder is shown.
		dialogBuilder.show();
	}
}
