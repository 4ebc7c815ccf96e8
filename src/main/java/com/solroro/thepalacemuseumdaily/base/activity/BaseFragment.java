/*
 * Base fragment that logs each lifecycle step through MSLog, tagged with the concrete subclass's
 * simple name. It hides the soft keyboard on resume and on pause. It also offers an onBackPressed
 * hook that returns false by default.
 */
package com.solroro.thepalacemuseumdaily.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evlalor.common.utils.MSLog;

public class BaseFragment extends Fragment{
	
	/**
	 * getClass() gives the runtime class, so each subclass logs under its own name, not
	 * BaseFragment.
	 */
	private String mClassName = this.getClass().getSimpleName();

	public BaseFragment() {
		MSLog.d(mClassName, String.format("%s.%s()", mClassName,mClassName));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MSLog.d(mClassName, String.format("%s.onAttach()", mClassName) );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MSLog.d(mClassName, String.format("%s.onCreate()", mClassName));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MSLog.d(mClassName, String.format("%s.onCreateView()", mClassName) );
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MSLog.d(mClassName, String.format("%s.onActivityCreated()", mClassName) );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MSLog.d(mClassName, String.format("%s.onActivityResult(requestCode=%d, resultCode=%d)", mClassName,requestCode,resultCode) );
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logs the native heap's allocated and free bytes at each resume so that memory use can be
		// followed from screen to screen.
		MSLog.d(mClassName, String.format("%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)", mClassName,Debug.getNativeHeapAllocatedSize(),Debug.getNativeHeapFreeSize()));
		// Done on resume and again on pause so that a keyboard opened by another screen does not
		// stay over this one.
		hideIM();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		MSLog.d(mClassName, String.format("%s.onHiddenChanged(%s)", mClassName,hidden));
	}
	
	@Override
	public void setRetainInstance(boolean retain) {
		super.setRetainInstance(retain);
		MSLog.d(mClassName, String.format("%s.setRetainInstance(%s)", mClassName,retain ) );
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		MSLog.d(mClassName, String.format("%s.onSaveInstanceState()", mClassName) );
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		MSLog.d(mClassName, String.format("%s.onPause()", mClassName) );
		super.onPause();
		hideIM();
	}

	@Override
	public void onStop() {
		MSLog.d(mClassName, String.format("%s.onStop()", mClassName) );
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MSLog.d(mClassName, String.format("%s.onDestroyView()", mClassName) );
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MSLog.d(mClassName, String.format("%s.onDestroy()", mClassName) );
		super.onDestroy();
	}

	@Override
	public void onDetach() {		
		MSLog.d(mClassName, String.format("%s.onDetach()",mClassName) );
		super.onDetach();
	}
	
	/**
	 * Subclasses return true to show that they handled the back press themselves; the default
	 * false leaves it to the caller.
	 */
	public boolean onBackPressed(){
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public void hideIM()
	{
		// Needs the fragment to be attached, since it asks the host activity for the input method
		// service and its focused view.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus, because the window token is taken
		// from that view.
		if (imm!=null && getActivity().getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
}
