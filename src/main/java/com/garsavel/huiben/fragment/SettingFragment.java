package com.garsavel.huiben.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.huiben.CopyrightDialogFragment;
import com.garsavel.huiben.R;
import com.garsavel.huiben.activity.FeedBackActivity;
import com.garsavel.huiben.audio.ClickAudioListener;
import com.garsavel.huiben.listener.LeftMenuListener;
import com.garsavel.huiben.utils.PackageUtils;
import com.garsavel.huiben.utils.SharedPreferencesUtils;
import com.garsavel.huiben.view.SwitchButtonView;
import com.tencent.bugly.beta.Beta;

import java.lang.ref.WeakReference;

/**
 * 设置相关fragment
 *
 */
public class SettingFragment extends BaseFragment{

    public static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Message code that tells DelayToFeedbackHandler to open the feedback screen.
     */
    private static final int HANDLER_DELAY_KEY = 0X01;
    private DelayToFeedbackHandler handler;
    private LeftMenuListener listener;
    private SwitchButtonView switchEye;
    private LinearLayout llFeedback, llCopyright;
    private View rootView;
    private TextView tvVersionName;
    private CopyrightDialogFragment mCopyrightDialogFragment;
    private FragmentManager manager;
    private boolean isOpenProtectEyeMode;

    /**
     * new fragment instance
     * @return SettingFragment
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCopyrightDialogFragment = new CopyrightDialogFragment();
        // Uses mActivity as it stands during onCreate. The handler keeps it only weakly and
        // ignores messages once it has been collected.
        handler=new DelayToFeedbackHandler(mActivity);
        manager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_left, container, false);
        initView(rootView);
        return rootView;
    }

    public void setListener(LeftMenuListener listener) {
        this.listener = listener;
    }

    public LeftMenuListener getListener() {
        return listener;
    }

    private void initView(View rootView) {
        llFeedback = rootView.findViewById(R.id.ll_feedback);
        llCopyright = rootView.findViewById(R.id.ll_copyright);
        switchEye = rootView.findViewById(R.id.switch_eye);
        tvVersionName = rootView.findViewById(R.id.tv_version_name);
        String versionName = PackageUtils.getVersionName(mActivity);
        tvVersionName.setText(getString(R.string.version, "绘本乐园", versionName));
        switchEye.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                if (listener == null) {
                    return;
                }
                // Reads the switch after it handles the click and maps open or closed to the
                // matching listener call. Without a listener, the click is ignored.
                boolean isOpened = switchEye.isOpened();
                if (isOpened) {
                    listener.openProtectEyeMode();
                } else {
                    listener.closeProtectEyeMode();
                }
            }
        });
        llFeedback.setOnClickListener(v ->{
            // Rebuilds the handler if it is missing, so a tap always has a handler to post to.
            if (handler==null){
                handler=new DelayToFeedbackHandler(mActivity);
            }
            handler.sendEmptyMessageDelayed(HANDLER_DELAY_KEY,100);
        });
        llCopyright.setOnClickListener(v ->{
            // Turned off before the dialog is shown; showCopyrightDialog adds it at once and skips
            // it while it is added, so fast repeated taps cannot show it twice, and always turns
            // the item back on.
            llCopyright.setEnabled(false);
            showCopyrightDialog();
        });
        rootView.findViewById(R.id.ll_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Beta.checkUpgrade();
            }
        });
        // The switch starts from the stored eye-mode preference. That state is read after the
        // click listener is attached.
        isOpenProtectEyeMode=SharedPreferencesUtils.getInstance(getContext()).isOpenEyeMode();
        switchEye.setOpened(isOpenProtectEyeMode);
    }

    private void showCopyrightDialog() {
        // Skips the dialog if it is already added, but still enables the item again, so it is
        // never left disabled.
        if (mCopyrightDialogFragment == null || mCopyrightDialogFragment.isAdded()) {
            llCopyright.setEnabled(true);
            return;
        }
        mCopyrightDialogFragment.showNow(manager, CopyrightDialogFragment.class.getSimpleName());
        llCopyright.setEnabled(true);
    }

    private void toFeedback() {
        Intent toFeedbackIntent = new Intent(getContext(), FeedBackActivity.class);
        startActivity(toFeedbackIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so a feedback tap can only be posted while the fragment is resumed.
        llFeedback.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        llFeedback.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a feedback message that is still waiting, so it cannot start the activity after
        // the fragment is destroyed.
        handler.removeMessages(HANDLER_DELAY_KEY);
    }

    public class DelayToFeedbackHandler extends Handler{
        private WeakReference<Activity> activityWeakReference;
        public DelayToFeedbackHandler(Activity activity){
            activityWeakReference=new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message when the activity passed in at construction has been collected.
            if (activityWeakReference==null||activityWeakReference.get()==null){
                return;
            }
            switch (msg.what){
                case HANDLER_DELAY_KEY:
                    toFeedback();
                    break;
                default:
                    break;
            }
        }
    }
}
