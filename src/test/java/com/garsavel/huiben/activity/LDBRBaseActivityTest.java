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

/** The K12 reading screen reads only books with K12 in their name. */
@RunWith(RobolectricTestRunner.class)
public class LDBRBaseActivityTest {

    @Test
    public void aBookWithoutK12StaysSilentAndAK12BookGoesOn() throws Exception {
        AndroidHost host = new AndroidHost();
        Reading.start(host, VTBRNoU3dActivity.class);
        int from = host.played().size();
        int asked = host.requests().size();
        Reading.hold(host, Frames.page(60));
        host.run(1000);
        assertEquals(asList("POST /api-brs/recognize"), host.requests().subList(asked, host.requests().size()));
        assertEquals(asList(), Reading.clipsFrom(host, from));

        Reading.hold(host, Frames.page(160));
        host.run(1000);
        assertTrue(host.requests().containsAll(asList("GET /api-client/book/query/sec-202", "GET /files/books/202.zip")));
        assertTrue(host.texts().contains("书名：K12英语三年级上册"));
    }
}
