/*
 * Shows the result of book recognition: a camera preview surface, the recognised book's name,
 * author, publisher and cover, a download progress bar, and play and replay buttons. The host
 * activity pushes recognition results and UI events in through the IMainActivityListener methods.
 * Those calls switch the fragment between three layouts: no book, downloading and reading.
 * Play/pause state lives in the tag of the play button. Button clicks post delayed messages to an
 * inner Handler, which then pauses audio through the host activity or asks the SDK manager to
 * recognise again.
 */
package com.garsavel.huiben.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.huiben.NetworkMonitor;
import com.garsavel.huiben.R;
import com.garsavel.huiben.activity.BRBaseActivity;
import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.listener.IMainActivityListener;
import com.garsavel.huiben.preview.VTCameraPreview;
import com.garsavel.huiben.utils.Logger;
import com.squareup.picasso.Picasso;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

public class PreviewFragment extends BaseFragment implements IMainActivityListener, View.OnClickListener {

    public static final String TAG = PreviewFragment.class.getSimpleName();
    /**
     * Message codes for AudioDelayHandler: HANDLER_AUDIO_PAUSE leads to actionPause and
     * HANDLER_AUDIO_DELAY leads to replayAudio.
     */
    public static final int HANDLER_AUDIO_DELAY = 0X01;
    public static final int HANDLER_AUDIO_PAUSE = 0X02;

    private AudioDelayHandler handler;
    private TextView tvBookName, tvAuthor, tvPublisher,tvPlayCtrl;
    private ImageView ivCoverImage, ivPlayCtrl,ivRePlay;
    private ProgressBar pbDownloadProgress;
    private VTCameraPreview svPreview;
    private LinearLayout llNoBookState, llDownloadState, llReadState,llBookInfo;
    private NetworkMonitor networkMonitor;
    private VTBRSDKManager mVTBRSDKManager;
    private VTBRBookDataModel mRecognizeData;
    private VTCameraPreview.SurfaceStateCallback mSurfaceStateCallback;

    /**
     * Play states stored as the tag of ivPlayCtrl. Tags are compared with ==, by identity, so a
     * tag must always be set from these same constants. A null tag means that neither pause nor
     * resume will act.
     */
    private static final Integer TAG_PLAY = 0X01;
    private static final Integer TAG_RESUMED = 0X02;
    private static final Integer TAG_PAUSED = 0X03;

    /*****************************************************SingleInstance**************************************************************/

    public static class SingletonHolder {
        /**
         * Built when the holder class is first loaded, which is the first newInstance call; every
         * caller gets this same fragment.
         */
        private static PreviewFragment sInstance = new PreviewFragment();
    }

    public static PreviewFragment newInstance() {
        return SingletonHolder.sInstance;
    }

    /******************************************************Overrides****************************************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.getLogger().d(TAG + " onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // delayed click actions run on that thread.
        handler = new AudioDelayHandler();
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.getLogger().d(TAG + " onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_right, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        networkMonitor = new NetworkMonitor(mActivity);
        // The host must be a BRBaseActivity or this cast fails. If the manager it returns is null,
        // replayAudio does nothing.
        mVTBRSDKManager = ((BRBaseActivity) mActivity).getVTBRSDKManager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /****************************************************OtherM方法*******************************************************************/

    private void initView(View view) {
        llNoBookState = view.findViewById(R.id.ll_no_book_state);
        llDownloadState = view.findViewById(R.id.ll_download_state);
        llReadState = view.findViewById(R.id.ll_read_state);
        llBookInfo = view.findViewById(R.id.ll_book_info);
        pbDownloadProgress = view.findViewById(R.id.pb_download_progress);
        tvBookName = view.findViewById(R.id.tv_bookName);
        tvAuthor = view.findViewById(R.id.tv_author);
        tvPublisher = view.findViewById(R.id.tv_publisher);
        ivCoverImage = view.findViewById(R.id.iv_cover_image);
        ivPlayCtrl = view.findViewById(R.id.iv_play_ctrl);
        ivRePlay = view.findViewById(R.id.iv_replay);
        tvPlayCtrl = view.findViewById(R.id.tv_play_ctrl);
        ivRePlay.setOnClickListener(this);
        ivPlayCtrl.setOnClickListener(this);
        svPreview = view.findViewById(R.id.sv_preview);
        // Passes whatever callback is stored at this moment. setSurfaceStateCallback must be
        // called before the view is created, because a later call only updates the field.
        svPreview.setSurfaceStateCallback(mSurfaceStateCallback);
        showNoBookState();
    }

    /*****************************************************IMainActivityListener*************************************************************/

    @Override
    public void notifyRecognizeResult(VTBRBookDataModel data) {
        // A result that arrives before the views exist is dropped without being stored in
        // mRecognizeData.
        if (data == null || llBookInfo == null) {
            return;
        }
        llBookInfo.setVisibility(View.VISIBLE);
        // Text and cover are reloaded only when the book id differs from the last result. The
        // newest data object is still kept below, so replay works with it.
        if (mRecognizeData==null||mRecognizeData.bookId!=data.bookId) {
            // Names longer than 10 characters are cut and get "..." appended: a 12-character name
            // keeps its first 10 characters followed by "...".
            String bookName = generateBookName(data.bookInfo.getBookName(), 10);
            tvBookName.setText(getString(R.string.book_name,bookName));
            tvPublisher.setText(getString(R.string.publisher, data.bookInfo.getPublisher()));
            tvAuthor.setText(getString(R.string.author, data.bookInfo.getAuthor()));
            Picasso.get().load(data.bookInfo.getThumbnailCoverImage()).into(ivCoverImage);
        }
        mRecognizeData = data;
    }
    public VTCameraPreview getSvPreview() {
        return svPreview;
    }

    public SurfaceHolder getSurfaceHolder() {
        return svPreview.getSurfaceHolder();
    }

    public void setSurfaceStateCallback(VTCameraPreview.SurfaceStateCallback surfaceStateCallback) {
        this.mSurfaceStateCallback = surfaceStateCallback;
    }

    @Override
    public void notifyUIChange(int index, int type) {
        Logger.getLogger().d(TAG + "index=" + index + ", type=" + type);
        // Type -3 treats index as the progress value and shows the download layout. Type -2 with
        // index 3 resets the play control, marks it TAG_PLAY so that pause can act, and shows the
        // reading layout. Other values are only logged.
        switch (type) {
            case -3:
                showDownloadState();
                Logger.getLogger().d(TAG + "progress=" + index);
                Logger.getLogger().d(TAG + "check1=" + llDownloadState.getVisibility());
                pbDownloadProgress.setProgress(index);
                break;
            case -2:
                if (index == 3) {
                    resetPlayCtrl();
                    ivPlayCtrl.setTag(TAG_PLAY);
                    showReadState();
                }
                break;
            default:

                break;
        }
    }
    private String generateBookName(String bookName,int length){
        StringBuilder sb=new StringBuilder();
        // A name of exactly length characters is returned unchanged.
        if (bookName.length()>length){
            sb.append(bookName.substring(0,length));
            sb.append("...");
        }else {
            sb.append(bookName);
        }
        return sb.toString();
    }

    @Override
    public void notifyResetPlayCtrl() {
        resetPlayCtrl();
    }

    /******************************************私有方法*******************************************/
    private void showDownloadState() {
        llDownloadState.setVisibility(View.VISIBLE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showReadState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.VISIBLE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showNoBookState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.VISIBLE);
        llBookInfo.setVisibility(View.INVISIBLE);
        resetPlayCtrl();
    }

    /*************************************************** click监听****************************************************/
    @Override
    public void onClick(View v) {
        // The view is disabled and enabled again within this same call, because the audio actions
        // are posted to the handler rather than run here.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.iv_play_ctrl:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                if (!VTAudioCtrl.getInstance().isVoiceStop()) {
                    // While a voice is playing, the pause is posted 300 ms later. Otherwise a
                    // paused control resumes at once.
                    handler.sendEmptyMessageDelayed(HANDLER_AUDIO_PAUSE, 300);
                } else if (ivPlayCtrl.getTag() == TAG_PAUSED) {
                    actionResume();
                }
                break;
            case R.id.iv_replay:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                // Replay also runs 300 ms later, through the handler.
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_DELAY,300);
                break;
        }
        v.setEnabled(true);
    }

    private void replayAudio(){
        // Replay needs the SDK manager, a previous recognition result and an available network; if
        // any is missing, nothing happens.
        if (mVTBRSDKManager == null || mRecognizeData == null || !networkMonitor.checkNetworkAvailable()) {
            return;
        }
        mVTBRSDKManager.reRecognize();
        // Clears the play-state tag. Pause stays disabled until notifyUIChange marks the control
        // TAG_PLAY again.
        resetPlayCtrl();
    }

    private void actionPause() {
        // Pausing is allowed only from TAG_PLAY or TAG_RESUMED. The control then shows the play
        // icon and label, and audio is paused through the host activity.
        if (ivPlayCtrl.getTag()!=null&&(ivPlayCtrl.getTag() == TAG_PLAY || ivPlayCtrl.getTag() == TAG_RESUMED)){
            ivPlayCtrl.setTag(TAG_PAUSED);
            ivPlayCtrl.setImageResource(R.mipmap.ic_play);
            tvPlayCtrl.setText("播放");
            // pause audio
            ((BRBaseActivity) mActivity).pauseAllAudio();
        }
    }

    private void actionResume() {
        // Resuming is allowed only from TAG_PAUSED. The control then switches back to the pause
        // icon and label.
        if (ivPlayCtrl.getTag()!=null&&(ivPlayCtrl.getTag() == TAG_PAUSED)){
            ivPlayCtrl.setTag(TAG_RESUMED);
            ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
            tvPlayCtrl.setText("暂停");
            // resume audio
            ((BRBaseActivity) mActivity).resumeAllAudio();
        }
    }

    private void resetPlayCtrl() {
        // Guards calls such as notifyResetPlayCtrl that can come before initView has found the
        // views.
        if (ivPlayCtrl==null){
            return;
        }
        // The null tag blocks both actionPause and actionResume until a state tag is set again.
        ivPlayCtrl.setTag(null);
        ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
        tvPlayCtrl.setText("暂停");
    }

    /****************************************音频延迟播放变暂停方法*******************************************************/

    public class AudioDelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_AUDIO_PAUSE:
                    actionPause();
                    break;
                case HANDLER_AUDIO_DELAY:
                    replayAudio();
                    break;
                default:
                    break;
            }

        }
    }
}
