/*
 * Turns a finger touch on a page into audio. It loads the book's finger config into a per-page
 * frame list, hit-tests a touch point against the frame regions through the base SDK, and plays
 * the content of a hit frame. For a hot-zone frame it first tries a short prompt; if the prompt
 * plays, the frame's content starts only after VTAudioCtrl reports the prompt complete, so init
 * must register this listener before playback. mCurFrameData carries the frame from
 * playFingerAudio to that completion callback, and mLastFingerEffectTick limits prompts to one per
 * second.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioConfig;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.model.FingerAudioBean;
import com.dravaren.vtbrsdk.utils.LogUtil;
import com.dravaren.vtbrsdk.utils.PathUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

class FingerAudioWrapper implements IAudioStateListener
{
    private static final String TAG = FingerAudioWrapper.class.getSimpleName();

    /**
     * Id that onAudioComplete matches to recognise the end of the hot-zone prompt.
     */
    private static final int ID_SYS_EF_HOTZONE_FINGER_AUDIO = 0x10001;

    private static final int TYPE_EFFECT_HOT_ZONE = 1;  //热区音效
    private static final int TYPE_EFFECT_NONE_HOT_ZONE = 2; //非热区音效
    public static final AudioItem SYS_FINGER_HOTZONE_EF;  //手指热区音频
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF;  //手指非热区音频

    static
    {
        // Only the hot-zone prompt gets an id, because its completion starts the frame content;
        // nothing waits on the non-hot-zone prompt.
        SYS_FINGER_HOTZONE_EF = new AudioItem.Builder()
                .setFilePath("sys_finger_hotzone_ef.mp3")
                .setPriority(600)
                .setId(ID_SYS_EF_HOTZONE_FINGER_AUDIO)
                .build();
        SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder()
                .setFilePath("sys_finger_nonehotzone_ef.mp3")
                .setType(AudioItem.TYPE_EFFECT)
                .setPriority(600)
                .build();
    }

    private Context mContext;
    /**
     * Maps pageId to that page's frame list in config order; null until a load succeeds.
     */
    @Nullable
    private SparseArray<List<FingerAudioBean.PagesBean.FramesBean>> mFingerAudios;
    private long mCurResTimeStamp = 0;
    private int mCurBookId;
    private String mBookResPath;
    /**
     * The frame whose content plays when the hot-zone prompt completes. It is also checked so that
     * audio already playing for it is not restarted.
     */
    private FingerAudioBean.PagesBean.FramesBean mCurFrameData;
    /**
     * Wall-clock milliseconds of the last prompt of either kind. Both kinds share it, so a
     * non-hot-zone prompt also holds back a hot-zone prompt for a second.
     */
    private long mLastFingerEffectTick = 0;
    private Handler mHandler;

    FingerAudioWrapper(Context context)
    {
        this.mContext = context;
        // new Handler() binds to the constructing thread's Looper, so the wrapper must be built on
        // a thread that has one.
        this.mHandler = new Handler();
    }

    void init()
    {
        // Needed before playback: hot-zone content waits for the prompt's completion callback,
        // which VTAudioCtrl delivers to registered listeners.
        VTAudioCtrl.getInstance().registerAudioStateListener(this);
    }

    /**
     * 检测指读音频相关是否需要更新
     *
     * @param bookInfo 书籍信息
     * @return 是否需要更新
     */
    boolean checkFingerAudioResUpdatable(BookInfoEntity bookInfo)
    {
        // Makes the same decision as the page-audio check. It returns true when the directory, the
        // unzip flag or a loadable config is missing; otherwise it returns true only if the server
        // timestamp is strictly larger. A false result leaves the frame map loaded.
        int bookId = bookInfo.getBookId();
        String dirPath = PathUtil.getBookFilesPath(mContext, bookId);
        if (dirPath != null)
        {
            File unzipFlag = new File(dirPath, PathUtil.FILE_NAME_UNZIP_FLAG);
            if (!unzipFlag.exists())    //若无完成解压的标志文件，则认为需要更新
            {
                return true;
            }
            if (!loadFingerAudioConfig(bookId))   //若本地无可用音频素材文件
            {
                return true;
            }
            LogUtil.i(TAG, "serverTimestamp=" + bookInfo.getTimestamp() + ", localTimestamp=" +
                    mCurResTimeStamp);
            return checkTimeStamp(bookInfo.getTimestamp(), mCurResTimeStamp);
        }
        return true;
    }

    boolean loadFingerAudioConfig(int bookId)
    {
        // Not synchronized, unlike the page-audio loader. It returns false without changing state
        // on a missing path, a missing file or an IOException, and on success replaces all book
        // fields together.
        String path = PathUtil.getFingerAudioConfigPath(mContext, bookId);
        if (path == null)
        {
            return false;
        }
        File configFile = new File(path);
        if (!configFile.exists())
        {
            return false;
        }
        LogUtil.d(TAG, "finger json path: " + configFile.getAbsolutePath());
        FingerAudioBean audioConfig = null;
        try (JsonReader reader = new JsonReader(new FileReader(configFile)))
        {
            Gson gson = new Gson();
            audioConfig = gson.fromJson(reader, FingerAudioBean.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            LogUtil.e(TAG, "exception: " + e.getMessage());
        }
        if (audioConfig != null)
        {
            mCurBookId = bookId;
            mBookResPath = PathUtil.getBookFilesPath(mContext, bookId);
            mCurResTimeStamp = audioConfig.getTimestamp();
            mFingerAudios = new SparseArray<>();
            for (FingerAudioBean.PagesBean pageAudio : audioConfig.getPages())  //添加指读音频
            {
                // Stores the frames list itself, so the indexes that preparePlay sets later land
                // on these same objects.
                mFingerAudios.put(pageAudio.getPageId(), pageAudio.getFrames());
            }
        }
        return audioConfig != null;
    }

    private boolean checkTimeStamp(long serverTimeStamp, long localTimeStamp)
    {
        return serverTimeStamp > localTimeStamp;
    }

    /**
     * 检测到指读相关信息后，做相应的数据准备
     */
    @Nullable
    FingerAudioBean.PagesBean.FramesBean[] preparePlay(float x, float y, int pageId)
    {
        // Returns null when nothing is loaded, the page has no entry or the hit test returns null.
        // It returns an empty array when the page regions can't be built. Otherwise it returns the
        // hit frames in the order the hit test lists them.
        LogUtil.d(TAG, "x=" + x + ", y=" + y + ", pageId=" + pageId);
        if (mFingerAudios == null)
        {
            return null;
        }
        List<FingerAudioBean.PagesBean.FramesBean> currentPage = mFingerAudios.get(pageId);
        if (currentPage == null)
        {
            return null;
        }
        PointFrame pointFrames = getPointFrame(currentPage);
        int[] indexes = getAvailableFDFrameIDs(pointFrames, x, y);
        if (indexes == null)
        {
            return null;
        }
        LogUtil.d(TAG, "index.length=" + indexes.length);
        FingerAudioBean.PagesBean.FramesBean[] frameData = new FingerAudioBean.PagesBean.FramesBean[indexes.length];
        for (int i = 0; i < indexes.length; i++)
        {
            // Each returned index is a position in currentPage; for example, indexes {2} yields
            // the third frame with its index set to 2.
            frameData[i] = currentPage.get(indexes[i]);
            frameData[i].setIndex(indexes[i]);
        }
        return frameData;
    }

    @Nullable
    private PointFrame getPointFrame(List<FingerAudioBean.PagesBean.FramesBean> currentPage)
    {
        // Builds parallel arrays with one entry per frame in list order, so array position i stays
        // matched to the frame at i. A single frame without a position or shape points makes the
        // whole result null, which the caller turns into no hits.
        if (currentPage == null || currentPage.size() == 0)
        {
            return null;
        }
        PointFrame pointFrame = new PointFrame();
        float[][] vertexCoords = new float[currentPage.size()][];
        int[] types = new int[currentPage.size()];
        for (int i = 0; i < currentPage.size(); i++)
        {
            FingerAudioBean.PagesBean.FramesBean.PositionBean position = currentPage.get(i).getPosition();
            if (position == null)
            {
                return null;
            }
            List<FingerAudioBean.Shape> shapes = position.getShape();
            if (shapes == null || shapes.size() == 0)
            {
                return null;
            }
            // A frame with four points gives eight floats laid out as x0,y0,x1,y1,x2,y2,x3,y3.
            vertexCoords[i] = new float[shapes.size() * 2];
            for (int j = 0; j < shapes.size(); j++)
            {
                vertexCoords[i][j * 2] = shapes.get(j).getX();
                vertexCoords[i][j * 2 + 1] = shapes.get(j).getY();
            }
            types[i] = position.getShapeType();
        }
        pointFrame.setShapes(vertexCoords);
        pointFrame.setTypes(types);
        return pointFrame;
    }

    private int[] getAvailableFDFrameIDs(PointFrame pageFrames, float x, float y)
    {
        // Returns an empty array, not null, for a missing or empty shape set, so preparePlay gives
        // an empty result there. Otherwise the base SDK decides which regions contain the point.
        int[] indexes = {};
        if (pageFrames == null)
        {
            return indexes;
        }
        float[][] shapes = pageFrames.getShapes();
        if (shapes == null || shapes.length == 0)
        {
            LogUtil.e(TAG, "shapes is invalid");
            return indexes;
        }
        return VTBaseSDKManager.getInstance().getAvailableFDFrameIndexes(shapes, pageFrames.getTypes(), x, y);
    }

    /**
     * 手指检测到内容，进行处理
     *
     * @param frameData 音频内容数据
     */
    void playFingerAudio(FingerAudioBean.PagesBean.FramesBean frameData)
    {
        // A frameId of -1 plays only the non-hot-zone prompt. A real frame is skipped while the
        // voice is still playing and its id matches the current frame, so repeated touches don't
        // restart the same content.
        if (frameData == null)
        {
            return;
        }
        LogUtil.d(TAG, "frameId=" + frameData.getFrameId());
        if (frameData.getFrameId() != -1)   //已框选到内容
        {
            if (!VTAudioCtrl.getInstance().isVoiceStop() && mCurFrameData != null && mCurFrameData.getFrameId() ==
                    frameData.getFrameId())  //当前音频已经在播了
            {
                return;
            }
            mCurFrameData = frameData;
            // If the prompt starts, the content waits for onAudioComplete; if the one-second limit
            // holds the prompt back, the content plays at once. For example, a touch at 0 ms plays
            // the prompt and then the content, and a touch on another frame at 400 ms plays that
            // frame's content immediately.
            if (!playFingerEffect(TYPE_EFFECT_HOT_ZONE))
            {
                playFingerAudioTruly(frameData.getAudios());
            }
        }
        else
        {
            playFingerEffect(TYPE_EFFECT_NONE_HOT_ZONE);
        }
    }

    /**
     * 播放指读音效
     *
     * @param type 音效类型
     */
    private boolean playFingerEffect(int type)
    {
        // Returns false without playing when less than 1000 ms have passed since the last prompt,
        // and true otherwise. The tick is stored before playing, so the window runs from the
        // request, not from the end of the sound.
        if (System.currentTimeMillis() - mLastFingerEffectTick < 1000)
        {
            return false;
        }
        mLastFingerEffectTick = System.currentTimeMillis();
        if (type == TYPE_EFFECT_HOT_ZONE)   //播提示音以后，延迟播放热区内容
        {
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_HOTZONE_EF);
        }
        else if (type == TYPE_EFFECT_NONE_HOT_ZONE)
        {
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_NONEHOTZONE_EF);
        }
        return true;
    }

    /**
     * 实际播放指读音频
     */
    private void playFingerAudioTruly(FingerAudioBean.PagesBean.FramesBean.AudiosBean fingerAudio)
    {
        // Skips null or empty lists. Unlike page audio, no item here sets a loop flag or an id;
        // the config goes through playPageAudio at priority 600.
        AudioConfig audioConfig = new AudioConfig();
        if (fingerAudio == null)
        {
            return;
        }
        if (fingerAudio.getBgMusic() != null && fingerAudio.getBgMusic().size() > 0)    //背景音乐
        {
            for (FingerAudioBean.PagesBean.FramesBean.AudiosBean.AudioBean bgMusic : fingerAudio.getBgMusic())
            {
                final String fileName = bgMusic.getFileName();
                float startTime = bgMusic.getStartAt();
                AudioItem audioItem = new AudioItem.Builder()
                        .setFilePath(mBookResPath + File.separator + fileName)
                        .setStartTime(startTime)
                        .setLocal(false)
                        .setPriority(600)
                        .build();
                audioConfig.setBgmAudio(audioItem);
            }
        }
        if (fingerAudio.getEffectSound() != null && fingerAudio.getEffectSound().size() > 0)
        {
            for (FingerAudioBean.PagesBean.FramesBean.AudiosBean.AudioBean effectSound : fingerAudio.getEffectSound())  //音效
            {
                final String fileName = effectSound.getFileName();
                float startTime = effectSound.getStartAt();
                AudioItem audioItem = new AudioItem.Builder()
                        .setFilePath(mBookResPath + File.separator + fileName)
                        .setStartTime(startTime)
                        .setLocal(false)
                        .setPriority(600)
                        .build();
                audioConfig.putEffectAudio(audioItem);
            }
        }
        if (fingerAudio.getVoice() != null && fingerAudio.getVoice().size() > 0)    //至关重要的人声
        {
            for (FingerAudioBean.PagesBean.FramesBean.AudiosBean.AudioBean voice : fingerAudio.getVoice())
            {
                final String fileName = voice.getFileName();
                float startTime = voice.getStartAt();
                AudioItem audioItem = new AudioItem.Builder()
                        .setFilePath(mBookResPath + File.separator + fileName)
                        .setStartTime(startTime)
                        .setLocal(false)
                        .setPriority(600)
                        .build();
                audioConfig.putVoiceAudio(audioItem);
            }
        }
        audioConfig.priority = 600;
        VTAudioCtrl.getInstance().playPageAudio(audioConfig);
    }

    @Override
    public void onAudioStart(int type, int id)
    {

    }

    @Override
    public void onAudioComplete(int type, int id)
    {
        // 热区提示音播完后播放热区内容
        if (type == VTAudioCtrl.TYPE_SYS_AUDIO && id == SYS_FINGER_HOTZONE_EF.getId())
        {
            // mCurFrameData is set in playFingerAudio before the hot-zone prompt is requested. A
            // later touch that replaces it before the prompt ends means the newer frame's content
            // plays here.
            playFingerAudioTruly(mCurFrameData.getAudios());
        }
    }

    /**
     * 点读框信息
     */
    private class PointFrame
    {
        private float[][] shapes;   //点读框的顶点坐标
        /**
         * Shape type for each region, at the same position as its vertex array in shapes.
         */
        private int[] types;

        public float[][] getShapes()
        {
            return shapes;
        }

        public void setShapes(float[][] shapes)
        {
            this.shapes = shapes;
        }

        public int[] getTypes()
        {
            return types;
        }

        public void setTypes(int[] types)
        {
            this.types = types;
        }
    }
}
