/*
 * Describes one playable sound: its path, start time, looping flag, whether it is local, a
 * category type, a priority and an id. The fields are private and have getters only, so values are
 * set through the nested Builder. Each Builder setter writes into the one instance the builder
 * owns and returns the builder, so calls can be chained.
 */
package com.dravaren.vtbrsdk.audio.base;

public class AudioItem {
    private String filePath = "";
    private float startTime = 0;
    private boolean isLoop = false;
    /**
     * Defaults to true, so an item counts as local unless the builder sets otherwise.
     */
    private boolean isLocal = true;
    /**
     * Defaults to 0, which equals TYPE_VOICE.
     */
    private int type = 0;
    private int priority = 0;
    private int id = 0;

    public static final int TYPE_VOICE = 0;
    public static final int TYPE_BGM = 1;
    public static final int TYPE_EFFECT = 2;
    public static final int TYPE_VIEW_CLICK = 3;
    public static final int LOOP_MODE = 1;

    public String getFilePath() {
        return filePath;
    }

    public float getStartTime() {
        return startTime;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public int getId() {
        return id;
    }

    /**
     * 构造器
     */
    public static class Builder {
        private AudioItem audio;

        public Builder() {
            audio = new AudioItem();
        }

        public Builder setFilePath(String path) {
            audio.filePath = path;
            return this;
        }

        public Builder setStartTime(float startTime) {
            audio.startTime = startTime;
            return this;
        }

        public Builder setLoop(boolean isLoop) {
            audio.isLoop = isLoop;
            return this;
        }

        public Builder setLocal(boolean isLocal) {
            audio.isLocal = isLocal;
            return this;
        }

        public Builder setType(int type) {
            audio.type = type;
            return this;
        }

        public Builder setPriority(int priority) {
            audio.priority = priority;
            return this;
        }

        public Builder setId(int id) {
            audio.id = id;
            return this;
        }

        /**
         * Returns the same instance the setters wrote into, not a copy. Setter calls made after
         * build still change the item already returned, and building twice from one builder yields
         * the same object.
         */
        public AudioItem build() {
            return audio;
        }
    }

    @Override
    public String toString() {
        // Leaves out start time, loop, local and id.
        return "[filePath="+filePath+", type="+type+", priority="+priority+"]";
    }
}
