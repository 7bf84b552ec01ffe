/*
 * Loads a book's page-audio configuration from a local JSON file. When the page changes, it turns
 * that page's entry into an AudioConfig and hands it to VTAudioCtrl. checkBookAudioResUpdatable
 * decides whether resources must be fetched again and loads the config as a side effect, so after
 * it returns false the page map is ready. loadAudioConfig replaces the page map, resource
 * directory and timestamp together. playPageAudio only reads them and does nothing until a load
 * has succeeded.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioConfig;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.model.AudioBean;
import com.dravaren.vtbrsdk.utils.LogUtil;
import com.dravaren.vtbrsdk.utils.PathUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * description: 书籍音频相关
 */
class BookAudioWrapper
{
    private static final String TAG = BookAudioWrapper.class.getSimpleName();

    /**
     * Cover prompt, given as a bare file name rather than a path under the book directory; it is
     * added to a page's effects only when the page type is the cover type.
     */
    public static final AudioItem SYS_BR_EF_COVER;

    static
    {
        SYS_BR_EF_COVER = new AudioItem.Builder()
                .setFilePath("sys_br_ef_cover.mp3")
                .setType(AudioItem.TYPE_EFFECT)
                .setPriority(500)
                .build();
    }

    /**
     * Maps pageId to that page's audio lists; null until the first successful load.
     */
    @Nullable
    private SparseArray<AudioBean.PagesBean> mBookAudios;
    private String mBookResPath;
    private Context mContext;
    private int mCurBookId;
    /**
     * Timestamp from the last successfully parsed config, compared with the server's to decide on
     * an update.
     */
    private long mCurResTimeStamp = 0;

    BookAudioWrapper(Context context)
    {
        this.mContext = context;
    }

    /**
     * 检测书籍是否有音频相关的更新
     *
     * @param bookInfo 服务端返回的书籍信息
     * @return 是否需要更新
     */
    boolean checkBookAudioResUpdatable(BookInfoEntity bookInfo)
    {
        // Returns true at the first missing piece: no book directory, no unzip-complete flag file,
        // or a config that can't be loaded. Only when all are present does it compare timestamps;
        // for example, server 120 against local 120 gives false, and server 121 gives true.
        int bookId = bookInfo.getBookId();
        String dirPath = PathUtil.getBookFilesPath(mContext, bookId);
        if (dirPath != null)
        {
            File unzipFlag = new File(dirPath, PathUtil.FILE_NAME_UNZIP_FLAG);
            if (!unzipFlag.exists())    //若无完成解压的标志文件，则认为需要更新
            {
                return true;
            }
            if (!loadAudioConfig(bookId))   //若本地无可用音频素材文件
            {
                return true;
            }
            LogUtil.i(TAG, "serverTimestamp=" + bookInfo.getTimestamp() + ", localTimestamp=" +
                    mCurResTimeStamp);
            return checkTimeStamp(bookInfo.getTimestamp(), mCurResTimeStamp);
        }
        return true;
    }

    /**
     * Strictly greater, so equal timestamps never trigger an update.
     */
    private boolean checkTimeStamp(long serverTimeStamp, long localTimeStamp)
    {
        return serverTimeStamp > localTimeStamp;
    }

    /**
     * 加载音频配置文件
     */
    synchronized boolean loadAudioConfig(int bookId)
    {
        // Synchronized on this wrapper, so two loads can't interleave their writes to the book
        // fields. It returns false without touching state when the path or file is missing or
        // reading throws IOException.
        String filePath = PathUtil.getBookAudioConfigPath(mContext, bookId);
        if (filePath == null)
        {
            LogUtil.e(TAG, "filePath is null");
            return false;
        }
        LogUtil.d(TAG, "filePath=" + filePath);
        File configFile = new File(filePath);
        if (!configFile.exists())
        {
            LogUtil.e(TAG, "configFile isn't exist");
            return false;
        }
        AudioBean audioConfig = null;
        try (JsonReader reader = new JsonReader(new FileReader(configFile)))
        {
            Gson gson = new Gson();
            audioConfig = gson.fromJson(reader, AudioBean.class);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            LogUtil.e(TAG, "exception: " + e.getMessage());
        }
        // On a failed parse the previous book's map is kept, but the result is false, so no caller
        // takes it for this book's data.
        if (audioConfig != null)
        {
            mCurBookId = bookId;
            mBookResPath = PathUtil.getBookFilesPath(mContext, bookId);
            mCurResTimeStamp = audioConfig.getTimestamp();
            mBookAudios = new SparseArray<>();
            // A repeated pageId overwrites the earlier entry in the SparseArray, so the last page
            // with that id wins.
            for (AudioBean.PagesBean pageAudio : audioConfig.getPages())
            {
                mBookAudios.put(pageAudio.getPageId(), pageAudio);
            }
        }
        return audioConfig != null;
    }

    //在页码改变后调用
    //pageType 为封面时播放封面音效
    void playPageAudio(int pageId, int pageType)
    {
        // Builds items in the order background music, effects, cover prompt, voice, all at
        // priority 600 and with paths under the book directory. It returns without playing when
        // nothing is loaded or the page has no entry.
        LogUtil.d(TAG, "pageId=" + pageId + ", pageType=" + pageType);
        AudioConfig audioConfig = new AudioConfig();
        if (mBookAudios == null)
        {
            return;
        }
        AudioBean.PagesBean pageAudio = mBookAudios.get(pageId);
        if (pageAudio == null)
        {
            return;
        }
        List<AudioBean.PagesBean.BgMusicBean> bgMusics = pageAudio.getBgMusic();
        for (AudioBean.PagesBean.BgMusicBean bgMusic : bgMusics)    //背景音乐
        {
            String fileName = bgMusic.getFileName();
            float startTime = bgMusic.getStartAt();
            // A loop value of exactly 1 makes the item loop; any other value plays it once.
            AudioItem audioItem = new AudioItem.Builder()
                    .setFilePath(mBookResPath + File.separator + fileName)
                    .setLoop(bgMusic.getLoop() == 1)
                    .setStartTime(startTime)
                    .setLocal(false)
                    .setPriority(600)
                    .build();
            audioConfig.setBgmAudio(audioItem);
        }
        List<AudioBean.PagesBean.EffectSoundBean> effectSounds = pageAudio
                .getEffectSound();
        for (AudioBean.PagesBean.EffectSoundBean effectSound : effectSounds)    //音效
        {
            String fileName = effectSound.getFileName();
            float startTime = effectSound.getStartAt();
            AudioItem audioItem = new AudioItem.Builder()
                    .setFilePath(mBookResPath + File.separator + fileName)
                    .setLoop(effectSound.getLoop() == 1)
                    .setStartTime(startTime)
                    .setLocal(false)
                    .setPriority(600)
                    .build();
            audioConfig.putEffectAudio(audioItem);
        }
        if (pageType == VTRecognizeMgr.PAGE_TYPE_FENGMIAN)     //封面或者目录页的音效
        {
            // The cover prompt joins the page's own effects rather than replacing them.
            audioConfig.putEffectAudio(SYS_BR_EF_COVER);
        }
        List<AudioBean.PagesBean.VoiceBean> voices = pageAudio.getVoice();
        for (AudioBean.PagesBean.VoiceBean voice : voices)  //语音
        {
            String fileName = voice.getFileName();
            float startTime = voice.getStartAt();
            // Voice items are the only ones tagged with the pageId as their id.
            AudioItem audioItem = new AudioItem.Builder()
                    .setFilePath(mBookResPath + File.separator + fileName)
                    .setLoop(voice.getLoop() == 1)
                    .setStartTime(startTime)
                    .setLocal(false)
                    .setPriority(600)
                    .setId(pageId)
                    .build();
            audioConfig.putVoiceAudio(audioItem);
        }
        // Priority of the whole config, matching the 600 given to each item.
        audioConfig.priority = 600;
        VTAudioCtrl.getInstance().playPageAudio(audioConfig);
    }
}
