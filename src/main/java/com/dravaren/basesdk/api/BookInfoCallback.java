package com.dravaren.basesdk.api;

import com.dravaren.basesdk.network.entity.BookInfoEntity;

public interface BookInfoCallback {
    void onGetBookSuccess(BookInfoEntity bookInfo);

    void onGetBookFail(int code, String msg);
}
