/*
 * Drives a click-reading screen: when the host reports a recognized book page, it shows the book's
 * details, maps the physical page to an item index inside a locally stored JWAR book file, and
 * plays that item through the ClickReadPlayer. Recognition results arrive through
 * notifyRecognizeResult and are kept in mRecognizeData, which replayAudio later reads together
 * with the mode in arType. Book details either come with the result or are fetched over HTTP and
 * posted back to the UI thread. readJwarPage opens the newest matching file, trims the folder, and
 * when nothing opens it searches for or resumes a download; notifyUIChange replays the page once
 * progress reaches 100.
 */
package com.garsavel.huiben.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsavel.engine.JwarEngine;
import com.garsavel.huiben.ClickReadParser;
import com.garsavel.huiben.ClickReadPlayer;
import com.garsavel.huiben.NetworkMonitor;
import com.garsavel.huiben.R;
import com.garsavel.huiben.activity.LDBRBaseActivity;
import com.garsavel.huiben.audio.ClickAudioListener;
import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.listener.DrawerLayouyListener;
import com.garsavel.huiben.listener.IMainActivityListener;
import com.garsavel.huiben.preview.VTCameraPreview;
import com.garsavel.huiben.utils.Logger;
import com.squareup.picasso.Picasso;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;

/**
 * Used as one shared instance from newInstance; it handles its own button clicks and receives
 * player callbacks.
 */
public class LDPreviewFragment extends BaseFragment implements IMainActivityListener, View.OnClickListener,ClickReadPlayer.PlayerListener {
    public final static String TAG = LDPreviewFragment.class.getSimpleName();

    /**
     * Message codes for AudioDelayHandler: HANDLER_AUDIO_DELAY leads to replayAudio and
     * HANDLER_AUDIO_PAUSE leads to actionPause.
     */
    public static final int HANDLER_AUDIO_DELAY = 1;
    public static final int HANDLER_AUDIO_PAUSE = 2;
    private final static Integer TAG_PLAY = 1;
    private final static Integer TAG_RESUMED = 2;
    private final static Integer TAG_PAUSED = 3;

    private LinearLayout llNoBookState;
    private LinearLayout llDownloadState;
    private LinearLayout llBookInfo;
    private ProgressBar pbDownloadProgress;
    private TextView text_view;
    /**
     * clickread_popup_layout and layout_book_info are shown in turn: replayAudio shows the popup
     * while a page loads, and each failure path swaps back to the book info.
     */
    private View clickread_popup_layout;
    private View layout_book_info;
    private TextView tvBookName;
    private TextView tvPublisher;
    private TextView tvAuthor;
    private ImageView iv_play,ivCoverImage;
    /**
     * Translation switch, forwarded to the player through changeFanyi; replayAudio hides it for
     * books whose name contains either of two fixed keywords.
     */
    SwitchCompat iv_fy;
    /**
     * Mode buttons: iv_jj and iv_ld set arType to the JJIE or the KWLD category, and a page
     * replays only when the mode actually changes.
     */
    RadioButton iv_jj,iv_ld;
    private TextView textView;
    TextView tTextView;
    ClickReadPlayer clickReadPlayer;

    private NetworkMonitor networkMonitor;
    /**
     * Category key passed to JwarEngine.getItemTotal and getItemObject, so it decides which kind
     * of content a page plays.
     */
    private String arType = JwarEngine.TOP_CLASSIFY_KWLD;
    /**
     * Page-mapping values read from the extraData JSON of the current result; replayAudio zeroes
     * them before each parse.
     */
    int pos, start, end, over;
    private AudioDelayHandler handler;
    String isbn;
    /**
     * Last recognition result; its bookId shows whether a new result is a different book, and
     * onDetach clears it so the next result counts as new.
     */
    private VTBRBookDataModel mRecognizeData;
    private DrawerLayouyListener listener;

    /**
     * Must be set through setSurfaceStateCallback before the view is built, because initView hands
     * the preview the value held at that moment.
     */
    private VTCameraPreview.SurfaceStateCallback mSurfaceStateCallback;
    private VTCameraPreview svPreview;

    /**
     * Returns the same instance every time; the holder creates it when the holder class is first
     * initialized.
     */
    public static LDPreviewFragment newInstance() {
        return SingletonHolder.sInstance;
    }
    public void setListener(DrawerLayouyListener listener) {
        this.listener = listener;
    }

    public DrawerLayouyListener getListener() {
        return listener;
    }

    /**
     * Player completion callback; nothing happens here when playback ends.
     */
    @Override
    public void onCompletion() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.getLogger().d(TAG + " onAttach");
    }

    public ClickReadPlayer getClickReadPlayer(){
        return clickReadPlayer;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no stored result, the next notifyRecognizeResult treats its book as new and
        // refreshes the book details.
        mRecognizeData = null;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so delayed messages run on the UI thread.
        handler = new AudioDelayHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.getLogger().d(TAG + " onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_rightld, container, false);

        initView(rootView);
        // A fresh holder for each view; notifyRecognizeResult and setBookInfo write into it, and
        // replayAudio reads the name and ISBN from it.
        mBookInfo = new BookBean();
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        networkMonitor = new NetworkMonitor(mActivity);
        // Created here rather than in onCreate because it needs the activity and text_view, which
        // onCreateView has already looked up.
        clickReadPlayer = new ClickReadPlayer(mActivity, text_view);
        clickReadPlayer.setPlayerListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns to the no-book state and hides the book info until the next
        // recognition result arrives.
        showNoBookState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (clickReadPlayer != null) {
            clickReadPlayer.stop();
        }
    }

    private void initView(View view) {
        llNoBookState = view.findViewById(R.id.ll_no_book_state);
        llDownloadState = view.findViewById(R.id.ll_download_state);
        llBookInfo = view.findViewById(R.id.ll_book_info);
        pbDownloadProgress = view.findViewById(R.id.pb_download_progress);
        tTextView = view.findViewById(R.id.ptext);
        textView = view.findViewById(R.id.textView);
        tvBookName = view.findViewById(R.id.tv_bookName);
        tvAuthor = view.findViewById(R.id.tv_author);
        tvPublisher = view.findViewById(R.id.tv_publisher);

        ivCoverImage = view.findViewById(R.id.iv_cover_image);
        clickread_popup_layout = view.findViewById(R.id.clickread_popup_layout);
        layout_book_info = view.findViewById(R.id.layout_book_info);
        text_view = view.findViewById(R.id.text_view);
        // Opens the settings menu through the drawer listener; with no listener set, the click
        // does nothing.
        view.findViewById(R.id.iv_setting).setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                if (listener != null) {
                    listener.openSettingMenu();
                }
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        iv_play = view.findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        // Tag "1" means playing and shows the pause icon; onClick and readJwarPage switch between
        // the two tags and their icons together.
        iv_play.setTag("0");//最开始是播放的状态
        iv_play.setBackgroundResource(R.drawable.play_bg);

        iv_fy = view.findViewById(R.id.iv_fy);
        iv_jj = view.findViewById(R.id.iv_jj);
        iv_ld = view.findViewById(R.id.iv_ld);

        View iv_prev = view.findViewById(R.id.iv_prev);
        View iv_next = view.findViewById(R.id.iv_next);
        iv_prev.setOnClickListener(this);
        iv_next.setOnClickListener(this);

        // Each new view starts in the KWLD reading mode, whatever mode was selected before.
        arType = JwarEngine.TOP_CLASSIFY_KWLD;
        iv_ld.setOnClickListener(this);
        iv_jj.setOnClickListener(this);
        iv_fy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if(clickReadPlayer!=null){
                    clickReadPlayer.changeFanyi(checked);
                }
            }
        });
        svPreview = view.findViewById(R.id.sv_preview);
        // Only the callback stored before this call reaches the preview; a later
        // setSurfaceStateCallback does not update it.
        svPreview.setSurfaceStateCallback(mSurfaceStateCallback);
    }


    /**
     * Ignores null data and calls made before the view exists. Book details, when present, are
     * copied into mBookInfo, and the info block replaces the no-book block. The visible details
     * refresh only for a new book id: from the result itself, or through setBookInfo when the
     * result carries no book info. The result is then stored, so the same book recognized again
     * leaves the details as they are.
     */
    @Override
    public void notifyRecognizeResult(VTBRBookDataModel data) {
        Logger.getLogger().d("data=" + data + ",mRecognizeData=" + mRecognizeData);
        if (data != null && llBookInfo != null) {
            if (data.bookInfo != null) {
                mBookInfo.thumbnailCoverImage = data.bookInfo.getThumbnailCoverImage();
                mBookInfo.author = data.bookInfo.getAuthor();
                mBookInfo.publisher = data.bookInfo.getPublisher();
                mBookInfo.bookName = data.bookInfo.getBookName();
                mBookInfo.isbn = data.bookInfo.getIsbn();
            }
            llBookInfo.setVisibility(View.VISIBLE);
            llNoBookState.setVisibility(View.GONE);
            if (mRecognizeData == null || mRecognizeData.bookId!=data.bookId) {
                if(data.bookInfo==null){
                    // setBookInfo runs on a new thread; its response compares bookId with
                    // mRecognizeData, which is assigned just below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setBookInfo(data.bookId);
                        }
                    }).start();
                }else {
                    clickread_popup_layout.setVisibility(View.GONE);
                    layout_book_info.setVisibility(View.VISIBLE);
                    tvBookName.setText(getString(R.string.book_name, mBookInfo.getBookName()));
                    tvPublisher.setText(getString(R.string.publisher, mBookInfo.getPublisher()));
                    tvAuthor.setText(getString(R.string.author, mBookInfo.getAuthor()));
                    Picasso.get().load(mBookInfo.getThumbnailCoverImage()).into(ivCoverImage);
                }
            }
            mRecognizeData = data;
        }
    }

    /**
     * Sends a GET request whose URL is a system property (with a built-in default) followed by the
     * book id; for bookId 42 the text "42" is appended. On success, it reads name, isbn,
     * publisher, author and thumbnailUrl from data.bookDetailVO, where optString turns a missing
     * field into an empty string, then fills the views. A network failure only prints the stack
     * trace.
     */
    private void setBookInfo(int bookId) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(System.getProperty("huiben.cloudBookUrl", "http://cloud-api.bookservice.example/api-cloud/user/book/query?bookId=")+bookId)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {//在okhttp3包里面
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Logger.getLogger().d("onResponse json=" + json);
                // Drops a reply for a book that is no longer the current one, so a slow response
                // for an earlier book cannot overwrite the details on screen.
                if (mRecognizeData == null || mRecognizeData.bookId != bookId) {
                    return;
                }
                // A missing data or bookDetailVO object makes the next lookups fail, and the broad
                // catch ends the method with nothing shown.
                try {
                    JSONObject js = new JSONObject(json);
                    JSONObject dataObj = js.optJSONObject("data");
                    js = dataObj.optJSONObject("bookDetailVO");
                    mBookInfo.bookName =  js.optString("name");
                    mBookInfo.isbn =  js.optString("isbn");
                    mBookInfo.publisher =  js.optString("publisher");
                    mBookInfo.author =  js.optString("author");
                    mBookInfo.thumbnailCoverImage =  js.optString("thumbnailUrl");
                    // OkHttp runs enqueue callbacks off the main thread, so views are touched only
                    // through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clickread_popup_layout.setVisibility(View.GONE);
                            layout_book_info.setVisibility(View.VISIBLE);
                            tvBookName.setText(getString(R.string.book_name, mBookInfo.getBookName()));
                            tvPublisher.setText(getString(R.string.publisher, mBookInfo.getPublisher()));
                            tvAuthor.setText(getString(R.string.author, mBookInfo.getAuthor()));
                            Picasso.get().load(mBookInfo.getThumbnailCoverImage()).into(ivCoverImage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Valid only after onCreateView has found svPreview.
     */
    public SurfaceHolder getSurfaceHolder(){
        return svPreview.getSurfaceHolder();
    }

    public void setSurfaceStateCallback(VTCameraPreview.SurfaceStateCallback callback){
        mSurfaceStateCallback = callback;
    }

    /**
     * For type -3, index is a download percentage shown on the bar and as text; for type -2, only
     * index 3 triggers a replay. Any other type is ignored.
     */
    @Override
    public void notifyUIChange(int index,int type) {
        Logger.getLogger().d(TAG + "index=" + index + ", type=" + type);
        switch (type) {
            case -3://进度条通知
                showDownloadState();
                Logger.getLogger().d(TAG + "progress=" + index);
                Logger.getLogger().d(TAG + "check1=" + llDownloadState.getVisibility());
                pbDownloadProgress.setProgress(index);
                if (tTextView != null) tTextView.setText(index + "%");
                // At 100 percent the book file is complete, so the screen leaves the download
                // state and replayAudio opens the file and plays the current page.
                if (index == 100) {
                    showReadState();
                    clickReadPlayer.stop();
                    replayAudio();
                }
                break;
            case -2://处理原地重新扫描命令
                if (index == 3) {
                    clickReadPlayer.stop();
                    replayAudio();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void notifyResetPlayCtrl() {
        resetPlayCtrl();
    }

    /**
     * Three screen states toggle the download and no-book blocks; only showNoBookState also hides
     * the book info, using INVISIBLE so the block keeps its space.
     */
    private void showDownloadState() {
        llDownloadState.setVisibility(View.VISIBLE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showReadState() {
        llDownloadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showNoBookState() {
        llDownloadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.VISIBLE);
        llBookInfo.setVisibility(View.INVISIBLE);
        resetPlayCtrl();
    }

    /**
     * Shared between the UI thread and the HTTP callback thread, which writes fields before
     * posting the view update.
     */
    BookBean mBookInfo;
    /**
     * The clicked view is disabled while its case runs and re-enabled afterwards. Next and
     * previous always leave the play button in the playing state. The play button chooses resume
     * or pause from its tag. The play-control and replay buttons act only after a 300 ms delay,
     * through the handler.
     */
    @Override
    public void onClick(View v) {
        Logger.getLogger().d("onClick v:" + v);
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.iv_jj:
                if(!JwarEngine.TOP_CLASSIFY_JJIE.equals(arType) ){
                    arType = JwarEngine.TOP_CLASSIFY_JJIE;
                    replayAudio();
                }
                break;
            case R.id.iv_ld:
                if(!JwarEngine.TOP_CLASSIFY_KWLD.equals(arType) ){
                    arType = JwarEngine.TOP_CLASSIFY_KWLD;
                    replayAudio();
                }
                break;
            case R.id.iv_next:
                clickReadPlayer.playNext();
                iv_play.setBackgroundResource(R.drawable.pause_bg);
                iv_play.setTag("1");
                break;
            case R.id.iv_play:
                // Tag "0" (paused) resumes; any other tag pauses, and both branches flip the tag
                // and icon together.
                if(iv_play.getTag().equals("0")){
                    iv_play.setBackgroundResource(R.drawable.pause_bg);
                    iv_play.setTag("1");
                    clickReadPlayer.resume();
                }else{
                    iv_play.setTag("0");
                    iv_play.setBackgroundResource(R.drawable.play_bg);
                    clickReadPlayer.pause();
                }
                break;
            case R.id.iv_play_ctrl:
                Logger.getLogger().d("onClick pause:");
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_PAUSE, 300);
                break;
            case R.id.iv_prev:
                clickReadPlayer.playPrev();
                iv_play.setBackgroundResource(R.drawable.pause_bg);
                iv_play.setTag("1");
                break;
            case R.id.iv_replay:
                Logger.getLogger().d("onClick iv_replay:");
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_DELAY, 300);
                break;
            default:
                break;
        }
        v.setEnabled(true);
    }

    /**
     * Plays the item that matches the stored result's physical page, or plays the invalid-page
     * sound and shows the book info again. With no stored result, it only shows the book info. The
     * controls shown depend on the book name, and all audio stops before the page is looked up.
     */
    private void replayAudio() {
        if (mRecognizeData != null) {
            Logger.getLogger().d("test mRecognizeData:" + mRecognizeData);
            layout_book_info.setVisibility(View.GONE);
            clickread_popup_layout.setVisibility(View.VISIBLE);
            clickReadPlayer.stop();
            // A name containing the first keyword hides translation and explanation and forces the
            // reading mode; a name containing the second hides only translation; any other name
            // shows both.
            if(mBookInfo.getBookName().contains("数学")){
                iv_fy.setVisibility(View.INVISIBLE);
                iv_jj.setVisibility(View.INVISIBLE);
                arType = JwarEngine.TOP_CLASSIFY_KWLD;
                iv_ld.setChecked(true);
            }else if(mBookInfo.getBookName().contains("语文")){
                iv_fy.setVisibility(View.INVISIBLE);
                iv_jj.setVisibility(View.VISIBLE);
            }else{
                iv_fy.setVisibility(View.VISIBLE);
                iv_jj.setVisibility(View.VISIBLE);
            }

            VTAudioCtrl.getInstance().stopAllAudios();
            String json = mRecognizeData.extraData;
            // With empty or unparsable extraData all four values stay 0, so page p maps to item p
            // + 1. If a later key is missing, the values read before it are kept and the rest stay
            // 0.
            pos = start = end = over = 0;
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject js = new JSONObject(json);
                    pos = js.getInt("pos");
                    start = js.getInt("start");
                    end = js.getInt("end");
                    over = js.getInt("over");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cover page with physical index 1 always plays item 0 and then shows the book
            // info instead of the popup; the mapping values are parsed again only for the log
            // line.
            if (mRecognizeData.pageType == VTRecognizeMgr.PAGE_TYPE_FENGMIAN && mRecognizeData.physicalIndex == 1) {
                over = 0;
                end = 0;
                start = 0;
                pos = 0;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject js = new JSONObject(json);
                        pos = js.getInt("pos");
                        start = js.getInt("start");
                        end = js.getInt("end");
                        over = js.getInt("over");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Logger.getLogger().d("pos:" + pos + ",over:" + over);
                readJwarPage(mBookInfo.getBookName(), 0, arType, mBookInfo.getIsbn(), false);
                clickread_popup_layout.setVisibility(View.GONE);
                layout_book_info.setVisibility(View.VISIBLE);
            } else if (over > 0 && mRecognizeData.physicalIndex >= start && mRecognizeData.physicalIndex <= end) {
                showReadState();
                readJwarPage(mBookInfo.getBookName(), over + mRecognizeData.physicalIndex - start - pos + 1, arType, mBookInfo.getIsbn(), false);
            } else if (mRecognizeData.physicalIndex - pos > -1) {
                if (over > 0 && mRecognizeData.physicalIndex >= over) {
                    VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.NO_VAILD_PAGE);
                    clickread_popup_layout.setVisibility(View.GONE);
                    layout_book_info.setVisibility(View.VISIBLE);
                } else {
                    showReadState();
                    readJwarPage(mBookInfo.getBookName(), mRecognizeData.physicalIndex - pos + 1, arType, mBookInfo.getIsbn(), false);
                }
            } else {
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.NO_VAILD_PAGE);
                clickread_popup_layout.setVisibility(View.GONE);
                layout_book_info.setVisibility(View.VISIBLE);
            }
            resetPlayCtrl();
        } else {
            layout_book_info.setVisibility(View.VISIBLE);
            clickread_popup_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread. The default path is jwar/<trimmed name>.JWAR under external
     * storage, but the newest file whose name contains the ISBN and ends in .JWAR (any case) takes
     * its place. Only the 100 newest files are kept. If the file opens, the item at pageId plays
     * when it is below the item total for the type; if not, a download is searched for or resumed.
     */
    private void readJwarPage(final String name, final int pageId, final String type, final String isbn, boolean add) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JwarEngine je = JwarEngine.getInstance();
                Logger.getLogger().d("test name:" + name + ",isbn=" + isbn);
                File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "jwar");
                File files[] = root.listFiles();
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jwar/" + name.trim() + ".JWAR";
                if (files != null) {
                    // Arrays.asList is backed by the array, so sorting the list also reorders
                    // files, and the loops below can index files in newest-first order.
                    List<File> lists = Arrays.asList(files);
                    // Orders by modification time, newest first.
                    Collections.sort(lists, new Comparator<File>() {
                        @Override
                        public int compare(File file, File newFile) {
                            if (file.lastModified() < newFile.lastModified()) {
                                return 1;
                            } else if (file.lastModified() == newFile.lastModified()) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });

                    for (int i = 0; i < lists.size(); i++) {
                        if (files[i] != null && files[i].getName().contains(isbn) && files[i].getAbsolutePath().toUpperCase().endsWith(".JWAR")) {
                            path = files[i].getAbsolutePath();
                            break;
                        }
                    }


                    Logger.getLogger().d("size =" + lists.size());
                    // With 130 files, indices 100 to 129 (the 30 oldest) are deleted, except the
                    // file chosen as path.
                    if (lists.size() > 100)
                        //删除多余的
                        for (int i = 100; i < lists.size(); i++) {
                            if (!files[i].getAbsolutePath().equals(path))
                                files[i].delete();
                        }
                }
                if (path != null && je.open(path)) {
                    // Read only for the log line; the item index is not adjusted by it.
                    int oddEvent = je.getPageOddEvenAttr(); // 获取页面与书的左右页对应关系
                    final int size = je.getItemTotal(type);
                    Logger.getLogger().d("oddEvent: " + oddEvent + ",size=" + size + ",pageId=" + pageId);
                    // The engine is read on the UI thread because the player and views must be
                    // used there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Item indices run from 0 to size - 1, and item 0 is the one the cover
                            // page plays. A null item returns early and leaves the popup visible.
                            if (pageId < size) {
                                JSONObject object = je.getItemObject(type, pageId);
                                Logger.getLogger().d("getItemObject, " + type + ": " + object);
                                if (object == null) return;
                                iv_play.setBackgroundResource(R.drawable.pause_bg);
                                iv_play.setTag("1");
                                clickReadPlayer.play(ClickReadParser.parsePage(mActivity, object), 0);
                                // The word-category item for the same index is fetched only to be
                                // logged.
                                object = je.getItemObject(JwarEngine.TOP_CLASSIFY_WORD, pageId);
                                Logger.getLogger().d("getItemObject, word: " + object);
                            } else {
                                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.NO_VAILD_PAGE);
                                clickread_popup_layout.setVisibility(View.GONE);
                                layout_book_info.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    Logger.getLogger().d("open failure!");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clickread_popup_layout.setVisibility(View.GONE);
                            layout_book_info.setVisibility(View.VISIBLE);
                        }
                    });
                    // The downloader's record for the path plus ".temp" marks an unfinished
                    // download; without one, or with no URL, the JWAR file is searched for by
                    // ISBN.
                    DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFileByTempPath(path + ".temp");
                    if (downloadFileInfo == null || TextUtils.isEmpty(downloadFileInfo.getUrl())) {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(System.getProperty("huiben.jwarSearchUrl", "http://api.jwarstore.example/oss/searchResult?isbn=") + isbn)
                                .build();
                        client.newCall(request).enqueue(new okhttp3.Callback() {//在okhttp3包里面
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String json = response.body().string();
                                Logger.getLogger().d("onResponse json=" + json);
                                try {
                                    JSONObject js = new JSONObject(json);
                                    // Only the first entry's ossUrl is used; an empty list starts
                                    // nothing, and a missing list key ends in the JSONException
                                    // catch.
                                    JSONArray jsonArray = js.getJSONArray("list");
                                    if (jsonArray.length() > 0) {
                                        String url = jsonArray.optJSONObject(0).optString("ossUrl");
                                        // Pausing every download first leaves this book's file as
                                        // the only one being fetched.
                                        FileDownloader.pauseAll();
                                        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {
                                            @Override
                                            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                                                Logger.getLogger().d("onDetectNewDownloadFile fileName=" + fileName + ",saveDir=" + saveDir);
                                                // Saved under the trimmed book name plus .JWAR, the
                                                // default path readJwarPage tries when no ISBN match
                                                // exists.
                                                FileDownloader.createAndStart(url, saveDir, name.trim() + ".JWAR");
                                            }

                                            @Override
                                            public void onDetectUrlFileExist(String url) {
                                                Logger.getLogger().d("onDetectUrlFileExist url=" + url);
                                                // A URL the downloader already knows is resumed
                                                // rather than created again.
                                                FileDownloader.start(url);
                                            }

                                            @Override
                                            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                                                Logger.getLogger().d("onDetectUrlFileFailed failReason=" + failReason.getType());
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // A record whose downloaded size equals its full size is removed before
                        // its URL is detected again; any other record goes straight to detect,
                        // which creates a new download or resumes the existing one.
                        if (downloadFileInfo.getDownloadedSizeLong() == downloadFileInfo.getFileSizeLong()) {
                            FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                        }
                        FileDownloader.pauseAll();
                        FileDownloader.detect(downloadFileInfo.getUrl(), new OnDetectBigUrlFileListener() {
                            @Override
                            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                                Logger.getLogger().d("onDetectNewDownloadFile fileName=" + fileName + ",saveDir=" + saveDir);
                                FileDownloader.createAndStart(url, saveDir, name.trim() + ".JWAR");
                            }

                            @Override
                            public void onDetectUrlFileExist(String url) {
                                Logger.getLogger().d("onDetectUrlFileExist url=" + url);
                                FileDownloader.start(url);
                            }

                            @Override
                            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                                Logger.getLogger().d("onDetectUrlFileFailed failReason=" + failReason.getType());
                            }
                        });
                    }
                }
            }
        }).start();
    }


    /**
     * Needs the host to be an LDBRBaseActivity; any other activity makes the cast throw a
     * ClassCastException.
     */
    private void actionPause() {
        ((LDBRBaseActivity) mActivity).pauseAllAudio();
    }

    private void actionResume() {

    }


    private void resetPlayCtrl() {
    }


    /**
     * Class initialization runs once, so every newInstance call returns this one fragment.
     */
    public static class SingletonHolder {
        private static LDPreviewFragment sInstance = new LDPreviewFragment();
    }


    /**
     * An inner class, so messages can reach replayAudio and actionPause on the fragment; only
     * msg.what is read, and unknown codes are ignored.
     */
    public class AudioDelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_AUDIO_DELAY:
                    replayAudio();
                    break;
                case HANDLER_AUDIO_PAUSE:
                    actionPause();
                    break;
                default:
                    break;
            }
        }
    }

}
