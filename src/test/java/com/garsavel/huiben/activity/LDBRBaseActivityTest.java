package com.garsavel.huiben.activity;

import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The K12 reading screen reads only books with K12 in their name, or a first book known by its id only. */
@RunWith(RobolectricTestRunner.class)
public class LDBRBaseActivityTest {

    @Test
    public void aFirstPageWithoutBookInfoIsLookedUpABookWithoutK12StaysSilentAndAK12BookGoesOn() throws Exception {
        AndroidHost host = new AndroidHost();
        Reading.start(host, VTBRNoU3dActivity.class);
        Reading.hold(host, Frames.page(250)); // book 303's page comes without book info
        host.run(1000);
        assertTrue(host.requests().contains("GET /api-cloud/user/book/query?bookId=303"));
        assertTrue(host.texts().contains("书名：K12数学三年级上册"));

        Reading.hold(host, Frames.page(160));
        host.run(1000);
        assertTrue(host.requests().containsAll(asList("GET /api-client/book/query/sec-202", "GET /files/books/202.zip")));
        assertTrue(host.texts().contains("书名：K12英语三年级上册"));
        host.run(3000);

        int from = host.played().size();
        int asked = host.requests().size();
        Reading.hold(host, Frames.page(60));
        host.run(1000);
        assertEquals(asList("POST /api-brs/recognize"), host.requests().subList(asked, host.requests().size()));
        assertEquals(asList(), Reading.clipsFrom(host, from));
    }
}
