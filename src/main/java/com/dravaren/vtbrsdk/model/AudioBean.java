package com.dravaren.vtbrsdk.model;

import java.util.List;

/**
 * Gson model of a book's audio.json: per page, the background music, effects and voices to play,
 * each with its file in the book folder, start time in seconds and loop flag (1 loops).
 */
public class AudioBean {
    private long timestamp;
    private List<PagesBean> pages;

    public long getTimestamp() {
        return timestamp;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean {
        private int pageId;
        private List<BgMusicBean> bgMusic;
        private List<EffectSoundBean> effectSound;
        private List<VoiceBean> voice;

        public int getPageId() {
            return pageId;
        }

        public List<BgMusicBean> getBgMusic() {
            return bgMusic;
        }

        public List<EffectSoundBean> getEffectSound() {
            return effectSound;
        }

        public List<VoiceBean> getVoice() {
            return voice;
        }

        public static class BgMusicBean extends AudioFileBean {
        }

        public static class EffectSoundBean extends AudioFileBean {
        }

        public static class VoiceBean extends AudioFileBean {
        }
    }

    public static class AudioFileBean {
        private String fileName;
        private float startAt;
        private int loop;

        public String getFileName() {
            return fileName;
        }

        public float getStartAt() {
            return startAt;
        }

        public int getLoop() {
            return loop;
        }
    }
}
