/*
 * Models a recognition result in two independent parts. fds is a point-prediction result with its
 * own code, state and timing. brs is a book recognition result whose data names the page, the
 * book, similar books, audio lists and timing figures. No class has setters or constructors with
 * arguments, so values come only from reflective deserialization, and any key absent from the
 * response leaves its field at 0, false or null. Callers should null-check each nested object and
 * list before use.
 */
package com.dravaren.basesdk.network.entity;

import java.util.List;

public class RecognizeEntity {
    /**
     * Null when the response has no fds key.
     */
    private FdsBean fds;

    public FdsBean getFds() {
        return fds;
    }

    public BrsBean getBrs() {
        return brs;
    }

    /**
     * Null when the response has no brs key. Its code and msg form a status separate from the
     * outer BaseEntity code.
     */
    private BrsBean brs;

    //围棋识别返回
    public static class FdsBean{
        /**
         * Field names are used as the response keys, hence the underscores. The time fields are
         * doubles, so fractional values are kept.
         */
        private double prediction_time;
        private PredictionBean prediction;
        private double preprocess_time;
        /**
         * An absent key also leaves 0 here, so a missing code or state cannot be told apart from a
         * real 0.
         */
        private int code;
        private int state;
        private String device;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }

        public double getPreprocess_time() {
            return preprocess_time;
        }

        public PredictionBean getPrediction() {
            return prediction;
        }

        public double getPrediction_time() {
            return prediction_time;
        }

        public int getState() {
            return state;
        }

        public String getDevice() {
            return device;
        }

        /**
         * Both coordinates read as 0 when the prediction carries no values.
         */
        public static class PredictionBean{
            private int x;
            private int y;

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        }
    }

    //下方是绘本相关

    public static class BrsBean {
        /**
         * Status of the book part alone. BaseObserver checks only the outer BaseEntity code, so a
         * brs failure must be checked here.
         */
        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        /**
         * Objects and lists are null and flags are false whenever their keys are missing.
         */
        public static class DataBean {
            private PageBean page;
            private BookBean book;
            /**
             * LocationSuccess and LocationData start with capitals because the field name is the
             * key; renaming them would stop them being filled.
             */
            private boolean LocationSuccess;
            private String LocationData;
            private String imageId;
            private PredictBean predict;
            private int recType;
            /**
             * Returned as stored, not as a copy, and null when absent.
             */
            private List<SimilarBooksBean> similarBooks;
            private PerformanceBean performance;

            public List<SimilarBooksBean> getSimilarBooks() {
                return similarBooks;
            }

            public int getRecType() {
                return recType;
            }

            public String getImageId() {
                return imageId;
            }

            public PerformanceBean getPerformance() {
                return performance;
            }

            public String getLocationData() {
                return LocationData;
            }

            public BookBean getBook() {
                return book;
            }

            public boolean isLocationSuccess() {
                return LocationSuccess;
            }

            public PageBean getPage() {
                return page;
            }

            public PredictBean getPredict() {
                return predict;
            }

            /**
             * startAt is a long, unlike the int cost fields, so values above 2147483647 fit there.
             */
            public static class PerformanceBean {
                private int imageSize;
                private long startAt;
                private int sampleLogCost;
                private int textOCRTime;
                private int recognitionTotal;
                /**
                 * Typed Object so that any JSON value is accepted, whether number, string, object
                 * or null. Callers must check its runtime type before use.
                 */
                private Object textFineGrainTime;
                private ImagePerformanceLoggerBean imagePerformanceLogger;

                public int getImageSize() {
                    return imageSize;
                }

                public long getStartAt() {
                    return startAt;
                }

                public int getSampleLogCost() {
                    return sampleLogCost;
                }

                public int getTextOCRTime() {
                    return textOCRTime;
                }

                public Object getTextFineGrainTime() {
                    return textFineGrainTime;
                }

                public ImagePerformanceLoggerBean getImagePerformanceLogger() {
                    return imagePerformanceLogger;
                }

                public int getRecognitionTotal() {
                    return recognitionTotal;
                }

                /**
                 * Per-stage costs of image matching. tempLoad is declared last but is filled by
                 * name like the other fields.
                 */
                public static class ImagePerformanceLoggerBean {
                    private int featureCost;
                    private int vqCost;
                    private int imageFineGrainPost;
                    private int topKCost;
                    private int queryIdCost;
                    private int imageTotalCost;
                    private long startAt;
                    private int imageLocposCost;
                    private int nimageFineGrainedPreprocess;

                    public long getStartAt() {
                        return startAt;
                    }

                    public int getFeatureCost() {
                        return featureCost;
                    }

                    public int getVqCost() {
                        return vqCost;
                    }

                    public int getTopKCost() {
                        return topKCost;
                    }

                    public int getQueryIdCost() {
                        return queryIdCost;
                    }

                    public int getTempLoad() {
                        return tempLoad;
                    }

                    public int getImageFineGrainPost() {
                        return imageFineGrainPost;
                    }

                    public int getImageTotalCost() {
                        return imageTotalCost;
                    }

                    public int getImageLocposCost() {
                        return imageLocposCost;
                    }

                    public int getNimageFineGrainedPreprocess() {
                        return nimageFineGrainedPreprocess;
                    }

                    private int tempLoad;
                }
            }

            /**
             * Example: bookId 12, priority 1 and repoId 3 print as SimilarBooksBean{bookId=12,
             * priority=1, repoId=3}.
             */
            public static class SimilarBooksBean {
                private int bookId;
                private int priority;
                private int repoId;

                public int getBookId() {
                    return bookId;
                }

                public int getPriority() {
                    return priority;
                }

                public int getRepoId() {
                    return repoId;
                }

                @Override
                public String toString() {
                    return "SimilarBooksBean{" +
                            "bookId=" + bookId +
                            ", priority=" + priority +
                            ", repoId=" + repoId +
                            '}';
                }
            }

            /**
             * Describes the matched page. Its audios object groups three lists of AudioBean.
             */
            public static class PageBean {
                private int pageId;
                private int bookId;
                private int modelId;
                private int type;
                private int pagination;
                private String imageId;
                private String extraData;
                private int physicalIndex;
                private AudiosBean audios;

                public int getPageId() {
                    return pageId;
                }

                public int getBookId() {
                    return bookId;
                }

                public int getModelId() {
                    return modelId;
                }

                public int getType() {
                    return type;
                }

                public int getPagination() {
                    return pagination;
                }

                public String getImageId() {
                    return imageId;
                }

                public String getExtraData() {
                    return extraData;
                }

                public int getPhysicalIndex() {
                    return physicalIndex;
                }

                public AudiosBean getAudios() {
                    return audios;
                }

                /**
                 * Each list is null when its key is missing and may be empty when present, so
                 * check both cases before iterating.
                 */
                public static class AudiosBean {
                    private List<AudioBean> effectSound;
                    private List<AudioBean> bgMusic;
                    private List<AudioBean> voice;

                    public List<AudioBean> getVoice() {
                        return voice;
                    }

                    public List<AudioBean> getEffectSound() {
                        return effectSound;
                    }

                    public List<AudioBean> getBgMusic() {
                        return bgMusic;
                    }

                    public static class AudioBean {
                        private String fileName;
                        private String clientFileName;
                        private int loop;
                        /**
                         * startAt is a float, so fractional values are kept; loop and type are
                         * plain ints with no meaning assigned here.
                         */
                        private float startAt;
                        private int type;

                        public String getFileName() {
                            return fileName;
                        }

                        public String getClientFileName() {
                            return clientFileName;
                        }

                        public int getLoop() {
                            return loop;
                        }

                        public float getStartAt() {
                            return startAt;
                        }

                        public int getType() {
                            return type;
                        }
                    }
                }
            }

            /**
             * Book metadata; numeric fields default to 0 and string fields to null when absent.
             */
            public static class BookBean {
                private int bookId;
                private String bookName;
                private String author;
                private String description;
                private String publisher;
                private String seriesTitle;
                private String extraData;
                private int mainPage;
                private int totalPage;
                private String thumbnailCoverImage;
                private String securityId;
                private String isbn;
                private int resourceType;

                public String getAuthor() {
                    return author;
                }

                public int getBookId() {
                    return bookId;
                }

                public String getBookName() {
                    return bookName;
                }

                public String getDescription() {
                    return description;
                }

                public String getExtraData() {
                    return extraData;
                }

                public String getIsbn() {
                    return isbn;
                }

                public int getMainPage() {
                    return mainPage;
                }

                public String getPublisher() {
                    return publisher;
                }

                public String getSecurityId() {
                    return securityId;
                }

                public String getSeriesTitle() {
                    return seriesTitle;
                }

                public String getThumbnailCoverImage() {
                    return thumbnailCoverImage;
                }

                public int getTotalPage() {
                    return totalPage;
                }

                public int getResourceType() {
                    return resourceType;
                }

                /**
                 * Prints all thirteen fields in a fixed order that differs from declaration order,
                 * with string values quoted. A null string prints as 'null', for example
                 * author='null'.
                 */
                @Override
                public String toString() {
                    return "BookBean{" +
                            "author='" + author + '\'' +
                            ", bookId=" + bookId +
                            ", bookName='" + bookName + '\'' +
                            ", description='" + description + '\'' +
                            ", extraData='" + extraData + '\'' +
                            ", isbn='" + isbn + '\'' +
                            ", mainPage=" + mainPage +
                            ", publisher='" + publisher + '\'' +
                            ", securityId='" + securityId + '\'' +
                            ", seriesTitle='" + seriesTitle + '\'' +
                            ", thumbnailCoverImage='" + thumbnailCoverImage + '\'' +
                            ", totalPage=" + totalPage +
                            ", resourceType=" + resourceType +
                            '}';
                }
            }

            /**
             * A missing key gives success false and category null, the same values the server
             * could send explicitly.
             */
            public static class PredictBean {
                private boolean success;
                private String category;

                public boolean isSuccess() {
                    return success;
                }

                public String getCategory() {
                    return category;
                }
            }
        }
    }
}
