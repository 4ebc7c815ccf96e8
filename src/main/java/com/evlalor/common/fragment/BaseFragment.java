/*
 * Base Fragment that logs each lifecycle step under the tag "Fragment", prefixed with the runtime
 * subclass name. It forwards resume, pause, hidden changes, view creation and visibility hints to
 * the Sensors Analytics FragmentTrackHelper. Subclasses that override these callbacks must keep
 * calling super so the logging and tracking still happen. It also offers hideIM to close the soft
 * keyboard and an onBackPressed hook that declines the event by default.
 */
package com.evlalor.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evlalor.common.utils.MSLog;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

/**
 * 继承此Fragment开发项目Fragment
 */
public class BaseFragment extends Fragment {
    /**
     * getClass() yields the concrete subclass, so logs read, for example,
     * "HomeFragment.onCreate()". The field initializer runs before the constructor body, so the
     * name is ready for the first log line.
     */
    private String mClassName = this.getClass().getSimpleName();

    public BaseFragment() {
        super();
        MSLog.d("Fragment", String.format("%s.%s()", mClassName, mClassName));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSLog.d("Fragment", String.format("%s.onCreate()", mClassName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MSLog.d("Fragment", String.format("%s.onCreateView()", mClassName));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MSLog.d("Fragment", String.format("%s.onActivityCreated()", mClassName));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSLog.d("Fragment", String.format("%s.onActivityResult(requestCode=%d, resultCode=%d)", mClassName, requestCode, resultCode));
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Native heap sizes from android.os.Debug are in bytes. They give a memory snapshot each
        // time the fragment becomes active.
        MSLog.d("Fragment", String.format("%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)", mClassName, Debug.getNativeHeapAllocatedSize(), Debug.getNativeHeapFreeSize()));
        // Resume and pause are reported as a pair, so overrides must call super in both to keep
        // the tracker balanced.
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        MSLog.d("Fragment", String.format("%s.onHiddenChanged(%s)", mClassName, hidden));
        // Fragment show/hide does not call onResume or onPause, so the hidden flag is reported to
        // the tracker separately.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
        MSLog.d("Fragment", String.format("%s.setRetainInstance(%s)", mClassName, retain));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        MSLog.d("Fragment", String.format("%s.onSaveInstanceState()", mClassName));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Tear-down callbacks log before calling super, while start-up callbacks log after it.
        MSLog.d("Fragment", String.format("%s.onPause()", mClassName));
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onStop() {
        MSLog.d("Fragment", String.format("%s.onStop()", mClassName));
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MSLog.d("Fragment", String.format("%s.onDestroyView()", mClassName));
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        MSLog.d("Fragment", String.format("%s.onDestroy()", mClassName));
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MSLog.d("Fragment", String.format("%s.onDetach()", mClassName));
        super.onDetach();
    }

    /**
     * 隐藏输入键盘
     */
    public void hideIM() {
        // getActivity() is null once the fragment is detached, so call this only while attached.
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * onBackPressed(或Back键按下)
     *
     * @return 是否继续处理, false返回false按默认处理, true则是已经自行处理后续不处理此事件
     */
    public boolean onBackPressed() {
        // Returning false lets the caller fall back to default back handling. A subclass returns
        // true once it has consumed the event itself.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tracker receives the created view and saved state straight after the framework has
        // set them up.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility set through this hint is not reflected by onResume, so it is passed to the
        // tracker as well.
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
