/*
 * Holds one book's finger-reading configuration as Gson parses it from JSON. It has a timestamp
 * and book id, then pages, and each page has frames that pair a touch region with the audio to
 * play for it. FingerAudioWrapper keys each page's frame list by pageId. It flattens a frame's
 * shape points into vertex arrays for hit testing and plays a hit frame's voice, background music
 * and effect lists. Fields have no setters because Gson fills them by reflection; index is the
 * only field code writes after parsing.
 */
package com.dravaren.vtbrsdk.model;

import java.util.List;

public class FingerAudioBean
{
    /**
     * Compared against the server's book timestamp; a strictly larger server value means the local
     * resources must be fetched again.
     */
    private long timestamp;
    private int bookId;
    private List<PagesBean> pages;

    public long getTimestamp()
    {
        return timestamp;
    }

    public int getBookId()
    {
        return bookId;
    }

    public List<PagesBean> getPages()
    {
        return pages;
    }

    public static class PagesBean
    {
        private int pageId;
        /**
         * Order matters: the hit test returns positions in this list, and preparePlay reads frames
         * back by those positions.
         */
        private List<FramesBean> frames;

        public int getPageId()
        {
            return pageId;
        }

        public List<FramesBean> getFrames()
        {
            return frames;
        }

        public static class FramesBean
        {
            /**
             * The -1 survives when the JSON omits the field, because Gson runs the no-argument
             * constructor. playFingerAudio treats -1 as a touch outside any hot zone and plays
             * only the non-hot-zone prompt.
             */
            private int frameId = -1;   //手指payload的值为-1
            private int frameType;
            private String extraData = null;
            private PositionBean position;
            private AudiosBean audios;

            /**
             * Not read from JSON: preparePlay sets it to this frame's position in its page list,
             * and it stays -1 until then. The frame object is the one held in the loaded map, so
             * the value persists across calls.
             */
            private int index = -1;

            public AudiosBean getAudios()
            {
                return audios;
            }

            public int getFrameType()
            {
                return frameType;
            }

            public PositionBean getPosition()
            {
                return position;
            }

            public String getExtraData()
            {
                return extraData;
            }

            public int getFrameId()
            {
                return frameId;
            }

            public int getIndex()
            {
                return index;
            }

            public void setIndex(int index)
            {
                this.index = index;
            }

            public static class AudiosBean
            {
                private List<AudioBean> voice;  //人声
                private List<AudioBean> bgMusic;    //背景音乐
                private List<AudioBean> effectSound; //音效

                public List<AudioBean> getVoice()
                {
                    return voice;
                }

                public List<AudioBean> getBgMusic()
                {
                    return bgMusic;
                }

                public List<AudioBean> getEffectSound()
                {
                    return effectSound;
                }

                public static class AudioBean
                {
                    private String fileName;
                    private String clientFileName;
                    private int loop;
                    private float startAt;

                    public String getFileName()
                    {
                        return fileName;
                    }

                    public String getClientFileName()
                    {
                        return clientFileName;
                    }

                    public int getLoop()
                    {
                        return loop;
                    }

                    public float getStartAt()
                    {
                        return startAt;
                    }
                }
            }

            public static class PositionBean
            {
                private String name;
                private String nickname;
                /**
                 * Passed per frame in the types array, at the same position as the frame's vertex
                 * array, to the base SDK hit test.
                 */
                private int shapeType;
                /**
                 * Vertices in order; getPointFrame flattens them to x0,y0,x1,y1 and so on. A null
                 * or empty list here makes the whole page give no hits.
                 */
                private List<Shape> shape;
                private String strokeStyle;

                public String getStrokeStyle()
                {
                    return strokeStyle;
                }

                public String getName()
                {
                    return name;
                }

                public String getNickname()
                {
                    return nickname;
                }

                public int getShapeType()
                {
                    return shapeType;
                }

                public List<Shape> getShape()
                {
                    return shape;
                }
            }
        }
    }

    /**
     * One vertex of a frame region, compared with the touch point x and y that preparePlay
     * receives.
     */
    public static class Shape
    {
        private float x;
        private float y;

        public float getX()
        {
            return x;
        }

        public float getY()
        {
            return y;
        }
    }
}
