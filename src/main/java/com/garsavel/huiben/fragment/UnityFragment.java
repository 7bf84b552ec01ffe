/*
 * Hosts the Unity player view from the static U3DClass.mUnityPlayer inside this fragment's frame
 * and drives that player's lifecycle. The player is paused on onPause and when the fragment is
 * hidden, and resumed when the fragment becomes visible. It is quit on destroy and told of low
 * memory.
 */
package com.garsavel.huiben.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsavel.huiben.R;
import com.garsavel.huiben.activity.U3DClass;

public class UnityFragment extends BaseFragment {

    public static final String TAG=UnityFragment.class.getSimpleName();
    private FrameLayout flUnit;

    public static UnityFragment newInstance(){
        UnityFragment fragment=new UnityFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_unit,container,false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        View unityView=U3DClass.mUnityPlayer.getView();
        flUnit=rootView.findViewById(R.id.fl_unit);
        // The player view is shared. If it is still attached to an earlier container, that
        // container is emptied so addView can take it as a child.
        if (unityView.getParent()!=null){
            ((ViewGroup)unityView.getParent()).removeAllViews();
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flUnit.addView(unityView,params);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (U3DClass.mUnityPlayer != null) {
            U3DClass.mUnityPlayer.pause();
        }
    }

    public void pauseUnit(){
        if (U3DClass.mUnityPlayer != null) {
            U3DClass.mUnityPlayer.pause();
        }
    }

    public void resumeUnit(){
        if (U3DClass.mUnityPlayer != null) {
            U3DClass.mUnityPlayer.resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the fragment is marked visible to the user, so a hidden page in a
        // pager stays paused.
        if (getUserVisibleHint() && U3DClass.mUnityPlayer != null) {
            U3DClass.mUnityPlayer.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (U3DClass.mUnityPlayer != null) {
            U3DClass.mUnityPlayer.quit();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (U3DClass.mUnityPlayer != null) {
            U3DClass.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes pause or resume the player; this is how a paged fragment starts and
        // stops Unity when it is shown or hidden.
        if (U3DClass.mUnityPlayer != null) {
            if (isVisibleToUser) {
                resumeUnit();
            } else {
                pauseUnit();
            }
        }
    }
}
