/*
 * Activity for the About screen. It inflates a layout and scales its pixel sizes from a
 * 480-pixel-wide design to the real screen width. Five middle views, four left floating views and
 * four right floating views get a width and height scaled by one factor. The floating views also
 * get a scaled top margin. The left and right columns are each half the screen wide and as tall as
 * the five middle views together. The close button plays a sound and finishes the activity, and
 * finish slides the screen out toward the bottom.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.activity.BaseActivity;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;

public class AboutAction extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating fails, the user sees an out-of-memory toast and the activity closes.
		try {
			setContentView(R.layout.layout_about);
		} catch (Exception e) {
			e.printStackTrace();
			MSToast.getInstance().show(getString(R.string.out_of_memory_error));
			finish();
			// Returning here matters: everything after it looks up views that exist only if the
			// layout was inflated.
			return;
		}
		
		// 关闭点击事件
		findViewById(R.id.layout_about_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Plays the shared back sound before closing.
						App.playSound(App.mBackSound);
						AboutAction.this.finish();
					}
				});
		
		// 动态适配布局
		final View view1 = findViewById(R.id.layout_about_mid1);
		final View view2 = findViewById(R.id.layout_about_mid2);
		final View view3 = findViewById(R.id.layout_about_mid3);
		final View view4 = findViewById(R.id.layout_about_mid4);
		final View view5 = findViewById(R.id.layout_about_mid5);
		
		// 控件宽度
		float cutOut = App.screenWidth * 1.0f / 480.0f;
		final int width1 = (int)( 320 * cutOut);
		final int width2 = (int)( 264 * cutOut);
		final int width3 = (int)( 284 * cutOut);
		final int width4 = (int)( 328 * cutOut);
		final int width5 = (int)( 317 * cutOut);
		
		// 控件高度
		final int height1 = (int)( 979 * cutOut);
		final int height2 =(int) (1585 * cutOut);
		final int height3 =(int) (1200 * cutOut);
		final int height4 =(int) (991 * cutOut);
		final int height5 =(int) (1244 * cutOut);
		
		// 总高度
		final int layoutTotalHeight = height1 + height2 + height3 + height4 + height5;
				
		// 开始漂浮位置
		final View leftFloat1 = findViewById(R.id.layout_about_left_float1);
		final View leftFloat2 = findViewById(R.id.layout_about_left_float2);
		final View leftFloat3 = findViewById(R.id.layout_about_left_float3);
		final View leftFloat4 = findViewById(R.id.layout_about_left_float4);
		final View rightFloat1 = findViewById(R.id.layout_about_right_float1);
		final View rightFloat2 = findViewById(R.id.layout_about_right_float2);
		final View rightFloat3 = findViewById(R.id.layout_about_right_float3);
		final View rightFloat4 = findViewById(R.id.layout_about_right_float4);
		
		// 漂浮布局宽度
		final int floatViewWidth = (int)(101 * cutOut);
		
		// 漂浮布局高度
		final int leftFloatHeight1 = (int) (31 * cutOut);
		final int rightFloatHeight1 = (int)(35 * cutOut);
		final int leftFloatHeight2 = (int) (429 * cutOut);
		final int rightFloatHeight2= (int) (128 * cutOut);
		final int leftFloatHeight3= (int) (29 * cutOut);
		final int rightFloatHeight3= (int) (44 * cutOut);
		final int leftFloatHeight4= (int) (115 * cutOut);
		final int rightFloatHeight4= (int) (172 * cutOut);
		
		// 漂浮布局MARGIN
		final int leftFloatMargin1 = (int) (612 * cutOut);
		final int rightFloatMargin1 = (int)(201 * cutOut);
		final int leftFloatMargin2 = (int) (639 * cutOut);
		final int rightFloatMargin2= (int) (2038 * cutOut);
		final int leftFloatMargin3= (int) (1373 * cutOut);
		final int rightFloatMargin3= (int) (1907 * cutOut);
		final int leftFloatMargin4 = (int) (700 * cutOut);
		final int rightFloatMargin4 = (int) (1239 * cutOut);
		
		// Posted to the main thread's queue, so these sizes are applied after onCreate returns,
		// while the two columns below are sized at once.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				// Each cast assumes the view's parent is a RelativeLayout; any other parent type
				// would throw ClassCastException here.
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view1.getLayoutParams();
				params1.width = width1;
				params1.height = height1;
				view1.setLayoutParams(params1);
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view2.getLayoutParams();
				params2.width = width2;
				params2.height =height2;
				view2.setLayoutParams(params2);
				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view3.getLayoutParams();
				params3.width = width3;
				params3.height =height3;
				view3.setLayoutParams(params3);
				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) view4.getLayoutParams();
				params4.width = width4;
				params4.height =height4;
				view4.setLayoutParams(params4);
				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) view5.getLayoutParams();
				params5.width = width5;
				params5.height =height5;
				view5.setLayoutParams(params5);
				RelativeLayout.LayoutParams leftFloatParam1 = (RelativeLayout.LayoutParams) leftFloat1.getLayoutParams();
				leftFloatParam1.width = floatViewWidth;
				leftFloatParam1.height = leftFloatHeight1;
				leftFloatParam1.topMargin = leftFloatMargin1;
				leftFloat1.setLayoutParams(leftFloatParam1);
				RelativeLayout.LayoutParams leftFloatParam2 = (RelativeLayout.LayoutParams) leftFloat2.getLayoutParams();
				leftFloatParam2.width = floatViewWidth;
				leftFloatParam2.height = leftFloatHeight2;
				leftFloatParam2.topMargin = leftFloatMargin2;
				leftFloat2.setLayoutParams(leftFloatParam2);
				RelativeLayout.LayoutParams leftFloatParam3 = (RelativeLayout.LayoutParams) leftFloat3.getLayoutParams();
				leftFloatParam3.width = floatViewWidth;
				leftFloatParam3.height = leftFloatHeight3;
				leftFloatParam3.topMargin = leftFloatMargin3;
				leftFloat3.setLayoutParams(leftFloatParam3);
				RelativeLayout.LayoutParams leftFloatParam4 = (RelativeLayout.LayoutParams) leftFloat4.getLayoutParams();
				leftFloatParam4.width = floatViewWidth;
				leftFloatParam4.height = leftFloatHeight4;
				leftFloatParam4.topMargin = leftFloatMargin4;
				leftFloat4.setLayoutParams(leftFloatParam4);
				RelativeLayout.LayoutParams rightFloatParam1 = (RelativeLayout.LayoutParams) rightFloat1.getLayoutParams();
				rightFloatParam1.width = floatViewWidth;
				rightFloatParam1.height = rightFloatHeight1;
				rightFloatParam1.topMargin = rightFloatMargin1;
				rightFloat1.setLayoutParams(rightFloatParam1);
				RelativeLayout.LayoutParams rightFloatParam2 = (RelativeLayout.LayoutParams) rightFloat2.getLayoutParams();
				rightFloatParam2.width = floatViewWidth;
				rightFloatParam2.height = rightFloatHeight2;
				rightFloatParam2.topMargin = rightFloatMargin2;
				rightFloat2.setLayoutParams(rightFloatParam2);
				RelativeLayout.LayoutParams rightFloatParam3 = (RelativeLayout.LayoutParams) rightFloat3.getLayoutParams();
				rightFloatParam3.width = floatViewWidth;
				rightFloatParam3.height = rightFloatHeight3;
				rightFloatParam3.topMargin = rightFloatMargin3;
				rightFloat3.setLayoutParams(rightFloatParam3);
				RelativeLayout.LayoutParams rightFloatParam4 = (RelativeLayout.LayoutParams) rightFloat4.getLayoutParams();
				rightFloatParam4.width = floatViewWidth;
				rightFloatParam4.height = rightFloatHeight4;
				rightFloatParam4.topMargin = rightFloatMargin4;
				rightFloat4.setLayoutParams(rightFloatParam4);
			}
		});
		
		// Fresh LayoutParams replace whatever the XML gave these columns, so only the size set
		// here and the left or right alignment rule remain.
		RelativeLayout.LayoutParams params_left = new RelativeLayout.LayoutParams(App.screenWidth / 2, layoutTotalHeight);
		params_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		findViewById(R.id.layout_about_left).setLayoutParams(params_left);
		
		RelativeLayout.LayoutParams params_right = new RelativeLayout.LayoutParams(App.screenWidth / 2, layoutTotalHeight);
		params_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		findViewById(R.id.layout_about_right).setLayoutParams(params_right);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Enter animation 0 means none; the closing screen slides out toward the bottom, as
		// CalendarAction does.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

}
