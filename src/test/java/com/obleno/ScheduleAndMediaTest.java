/*
 * Covers calls that read the server's seeded data. These include the months with classes, the last
 * ten days of recordings and a playback link, and free video categories fetched once and then
 * served from cache. It also sends device test results and follows the chain from entering a
 * session to the media server address. That address comes from a system property that is set
 * around those calls and cleared in finally, so other tests never see it.
 */
package com.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obleno.common.data.ClassDateInfo;
import com.obleno.common.data.ClassEntryInfo;
import com.obleno.common.data.ClassEntryResult;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ErrorStatusReply;
import com.obleno.common.data.ErrorStatusResult;
import com.obleno.common.data.SessionBanner;
import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.VideoCategory;
import com.obleno.common.data.VideoList;
import com.obleno.common.data.VideoRecordInfo;
import com.obleno.common.data.ViewVideoData;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Schedule, recordings, free videos, device test and the room entry chain (11, 41, 12, 42). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAndMediaTest extends ApiTestBase {
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void scheduleMonthsAndRecords() throws Exception {
        login();
        long now = System.currentTimeMillis();
        ClassDateInfo months = ok(17, ClassDateInfo.class, l -> api.fetchAttendList(l));
        // The month of six days ago, formatted yyyy/MM, must be listed.
        assertTrue(months.classDateList.contains(new SimpleDateFormat("yyyy/MM").format(now - 6 * DAY)));

        VideoList records = ok(18, VideoList.class, l -> api.fetchVideoRecords(l, now - 10 * DAY, now));
        // There are two records in the last ten days: the first was attended and its file
        // generated, and the second was not attended.
        assertEquals(2, records.getVideoCount());
        ClassSessionInfo attended = records.getVideoInfo().get(0);
        assertEquals(1, attended.getAttend());
        assertTrue(attended.isFileGenerated());
        assertEquals(0, records.getVideoInfo().get(1).getAttend());

        // Job 30 takes the attended record's identifiers, and the returned URL must carry a
        // file_name parameter.
        ViewVideoData video = ok(30, ViewVideoData.class, l -> api.viewVideo(l, attended.getSessionSn(),
                attended.getMaterialSn(), attended.getFileSn(), attended.getVideoBrand()));
        assertTrue(video.recordingUrl.contains("file_name="));
    }

    @Test
    public void freeVideoCategoriesAreCachedThenListed() throws Exception {
        SessionBanner banner = ok(19, SessionBanner.class, l -> api.fetchFreeVideoCategories(l, 4));
        assertEquals(2, banner.getCategoryInfo().size());
        // The second call must not reach the server: requestCount stays at 1, so the categories
        // came from the cache.
        assertEquals(2, ok(19, SessionBanner.class, l -> api.fetchFreeVideoCategories(l, 4)).getCategoryInfo().size());
        assertEquals(1, server.requestCount("getFreeVideoCategory"));

        VideoCategory category = ok(20, VideoCategory.class, l -> api.fetchFreeVideoList(l, 1, 1));
        String file = category.getVideos().get(0).getFilename();
        // Sets the address the server reports for the video's media server.
        System.setProperty("standin.rtmp", "127.0.0.1:19350");
        try {
            assertEquals("127.0.0.1:19350", ok(35, VideoRecordInfo.class, l -> api.fetchVideoDetail(l, file)).serverIP);
        } finally {
            System.clearProperty("standin.rtmp");
        }
    }

    @Test
    public void deviceTestResultsAreSent() throws Exception {
        login();
        // Two overloads of sendEnvTestResult, jobs 28 and 27, reach two different paths, and each
        // path must be requested exactly once.
        ok(28, ErrorStatusReply.class, l -> api.sendEnvTestResult(l, 7, 3, "Android 15"));
        ok(27, ErrorStatusResult.class, l -> api.sendEnvTestResult(l, 2, 2, 2, "Android 15"));
        assertEquals(1, server.requestCount("envTest/1/testPass"));
        assertEquals(1, server.requestCount("envTest/1/testErrReason"));
    }

    @Test
    public void roomEntryChainGivesTheMediaServer() throws Exception {
        login();
        // Books a session now, then reads its session number back from the plan for the minute
        // that starts at its start time.
        long start = bookSessionNow().getStartTime();
        @SuppressWarnings("unchecked")
        String sessionSn = ((List<SessionSummary>) ok(21, List.class,
                l -> api.fetchPlan(l, start, start + 60000))).get(0).getSessionSn();

        ClassEntryResult entry = ok(11, ClassEntryResult.class, l -> api.enterSession(l, sessionSn));
        assertTrue(entry.canEnter);
        com.obleno.common.data.AppConfig room = ok(41, com.obleno.common.data.AppConfig.class, l -> api.fetchConfig(l));
        assertEquals(server.hostPort(), room.WEB_AUTH_HOST);
        System.setProperty("standin.rtmp", "127.0.0.1:19350");
        try {
            // Job 12 uses both the entry result and the room config; the login must carry the
            // property's address and the entry's room id.
            ClassEntryInfo login = ok(12, ClassEntryInfo.class, l -> api.tutorMeetLogin(l, entry, room));
            assertEquals("127.0.0.1:19350", login.server);
            assertEquals(entry.classInfo.sessionRoomId, login.sessionRoomId);
        } finally {
            System.clearProperty("standin.rtmp");
        }
        // Attendance is sent last, after the room login, and only its success is checked.
        ok(42, Object.class, l -> api.customerAttend(l, sessionSn));
    }
}
