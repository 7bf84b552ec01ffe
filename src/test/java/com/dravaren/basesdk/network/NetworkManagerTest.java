package com.dravaren.basesdk.network;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.basesdk.network.entity.VersionCheckEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private final AndroidHost host = new AndroidHost();

    @Test
    public void bookQueryFindsACatalogueBookByItsSecurityId() {
        BaseEntity<BookInfoEntity> book = await(NetworkManager.getInstance().getBookInfo("sec-101"));
        assertEquals(0, book.getCode());
        assertEquals(101, book.getData().getBookId());
        assertEquals("小熊和他的彩虹气球大冒险", book.getData().getName());
        assertEquals(AndroidHost.server().baseUrl() + "files/books/101.zip", book.getData().getResourceDownloadURL());

        assertEquals(3001, await(NetworkManager.getInstance().getBookInfo("sec-404")).getCode());
    }

    @Test
    public void versionCheckComparesWithTheLatestVersion() {
        VersionCheckEntity same = await(NetworkManager.getInstance().getVersionCheck("5.2019.0906")).getData();
        assertFalse(same.isHasNewVersion());

        AndroidHost.server().setLatestVersion("5.2020.0101");
        VersionCheckEntity older = await(NetworkManager.getInstance().getVersionCheck("5.2019.0906")).getData();
        assertTrue(older.isHasNewVersion());
        assertEquals(AndroidHost.server().baseUrl() + "files/update.apk", older.getDownloadUrl());
    }

    /** The entity the server answered, delivered on the main thread as the app receives it. */
    private <T> BaseEntity<T> await(Observable<BaseEntity<T>> request) {
        final Object[] answer = new Object[1];
        request.subscribe(new BaseObserver<T>() {
            @Override
            protected void onSuccess(BaseEntity<T> result, long requestTime) {
                answer[0] = result;
            }

            @Override
            protected void onFailure(int code, String msg) {
                answer[0] = code;
            }

            @Override
            public void handleResult(BaseEntity<T> result) {
                answer[0] = result;
            }
        });
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            host.run(20);
        }
        @SuppressWarnings("unchecked")
        BaseEntity<T> entity = (BaseEntity<T>) answer[0];
        return entity;
    }
}
