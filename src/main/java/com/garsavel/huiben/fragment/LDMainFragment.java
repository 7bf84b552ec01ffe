/*
 * Builds a pager screen holding one LDPreviewFragment page, plus preview and homepage indicator
 * icons, a settings button, a back button and an eye-protection overlay. initView finds and wires
 * the views, opens on the page saved in SharedPreferencesUtils and applies the saved eye-mode
 * state. Swiping starts disabled. shouldShowView posts HANDLER_SHOW_VIEW to ViewHandler, whose
 * handleMessage calls showView to enable swiping and, on API 23 and above, reveal the indicator.
 * Below API 23, initView posts that message itself and refreshBottomPoint hides the indicator, so
 * those devices get swiping without icons.
 */
package com.garsavel.huiben.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavel.huiben.R;
import com.garsavel.huiben.adapter.VPFragmentAdapter;
import com.garsavel.huiben.audio.ClickAudioListener;
import com.garsavel.huiben.listener.DrawerLayouyListener;
import com.garsavel.huiben.utils.ProtectEyeModuleUtils;
import com.garsavel.huiben.utils.SharedPreferencesUtils;
import com.garsavel.huiben.view.AutoViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LDMainFragment extends BaseFragment {

    /**
     * The only message value ViewHandler acts on; any other what value falls through and is
     * ignored.
     */
    public static final int HANDLER_SHOW_VIEW = 0x02;

    public static final String TAG = LDMainFragment.class.getSimpleName();

    /**
     * viewPager
     */
    private AutoViewPager vp;

    /**
     * 预览按钮
     */
    private ImageView ivPreview;

    /**
     * 首页按钮
     */
    private ImageView ivHomepage;

    /**
     * 设置按钮
     */
    private ImageView ivSetting;

    /**
     * 护眼模式遮罩
     */
    private View viewBg;

    /**
     * 切换vp项
     */
    private LinearLayout llSelectPoint;

    /**
     * fragment集合
     */
    private List<Fragment> fragmentList;

    private DrawerLayouyListener listener;

    /**
     * Assigned in onCreateView, so shouldShowView silently does nothing when called before the
     * view exists.
     */
    private ViewHandler viewHandler;

    public static LDMainFragment newInstance() {
        LDMainFragment fragment = new LDMainFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public View getViewBg() {
        return viewBg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mainld, container, false);
        // Must be created before initView, because initView may call shouldShowView, which skips
        // posting while this handler is still null.
        viewHandler = new ViewHandler(getActivity());
        initView(rootView);
        return rootView;
    }


    public void setListener(DrawerLayouyListener listener) {
        this.listener = listener;
        // Besides storing the listener here, forwards it to the object returned by
        // LDPreviewFragment.newInstance().
        LDPreviewFragment.newInstance().setListener(listener);
    }


    public DrawerLayouyListener getListener() {
        return listener;
    }

    private void initView(View rootView) {
        vp = rootView.findViewById(R.id.vp);
        // Swiping stays off until showView runs, after HANDLER_SHOW_VIEW has been handled.
        vp.setCanMove(false);
        llSelectPoint = rootView.findViewById(R.id.ll_select_point);
        viewBg = rootView.findViewById(R.id.translate);
        ivHomepage = rootView.findViewById(R.id.iv_homepage);
        ivPreview = rootView.findViewById(R.id.iv_preview);
        // viewBg has to be looked up before this call, or the pager would be handed null.
        vp.setViewBg(viewBg);
        ivSetting = rootView.findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                // Passes the overlay to touchWindow first, then opens the settings menu. With no
                // listener set, only the touchWindow call happens.
                ProtectEyeModuleUtils.getInstance().touchWindow(mActivity, viewBg);
                if (listener != null) {
                    listener.openSettingMenu();
                }
            }
        });
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Page indices are fixed: 1 means homepage and 0 means preview, the same mapping
        // refreshBottomPoint uses for the icons.
        ivHomepage.setOnClickListener(v -> vp.setCurrentItem(1));
        ivPreview.setOnClickListener(v -> vp.setCurrentItem(0));

        fragmentList = new ArrayList<>();
        // Only one page is added, so the adapter holds index 0 alone.
        fragmentList.add(LDPreviewFragment.newInstance());

        VPFragmentAdapter vpFragmentAdapter = new VPFragmentAdapter(getChildFragmentManager(), fragmentList);
        vp.setAdapter(vpFragmentAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshBottomPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The saved start page goes to the pager, which keeps it within its pages, and the
        // indicator marks the page the pager then shows, so the two agree on first display.
        int defaultViewId = SharedPreferencesUtils.getInstance(getContext()).getOpenView();
        vp.setCurrentItem(defaultViewId);
        refreshBottomPoint(vp.getCurrentItem());
        ProtectEyeModuleUtils.getInstance().openWindowLight(getActivity(), viewBg, SharedPreferencesUtils.getInstance(getContext()).isOpenEyeMode());
        // Below API 23 the reveal is requested right away. On API 23 and above, the pager stays
        // locked until shouldShowView is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shouldShowView();
        }
    }


    private void homepageItem() {
        ivHomepage.setImageResource(R.mipmap.select_icon);
        ivPreview.setImageResource(R.mipmap.not_select_icon);
    }

    private void readItem() {
        ivHomepage.setImageResource(R.mipmap.not_select_icon);
        ivPreview.setImageResource(R.mipmap.select_icon);
    }

    public void shouldShowView() {
        if (viewHandler != null) {
            viewHandler.sendEmptyMessage(HANDLER_SHOW_VIEW);
        }
    }

    private void showView() {
        vp.setCanMove(true);
        // The indicator is only made visible on API 23 and above, in step with refreshBottomPoint,
        // which hides it below that level.
        if (llSelectPoint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            llSelectPoint.setVisibility(View.VISIBLE);
        }
    }

    private void refreshBottomPoint(int viewId) {
        // Returns without change when called before initView has found these views.
        if (llSelectPoint == null || ivPreview == null || ivHomepage == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            llSelectPoint.setVisibility(View.GONE);
            return;
        }
        // For example, 1 marks the homepage icon selected and 0 the preview icon. Any other viewId
        // leaves both icons as they were.
        if (viewId == 1) {
            homepageItem();
        } else if (viewId == 0) {
            readItem();
        }
    }

    /**
     * Non-static inner Handler built with the no-argument constructor, so it runs on the Looper of
     * the thread that created it in onCreateView and calls the enclosing fragment's showView.
     */
    public class ViewHandler extends Handler {
        private WeakReference<Activity> weakReference;

        private ViewHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the Activity has been garbage-collected, so showView is not
            // run for a screen that is gone.
            if (weakReference.get() == null) return;
            switch (msg.what) {
                case HANDLER_SHOW_VIEW:
                    showView();
                    break;
                default:
                    break;
            }
        }
    }


}
