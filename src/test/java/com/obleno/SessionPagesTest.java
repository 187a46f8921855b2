/*
 * Exercises the pages reached from one past session against the API server that ApiTestBase
 * provides. The @Before step logs in, picks the attended session out of the last ten days' class
 * list and loads its SessionInfo, and every test starts from attended and info. Each ok call names
 * the task id the call should report, its result type and the call itself. Several tests change
 * server state (the favourite, the rating, the homework score) and then fetch again to show that
 * the change was stored.
 */
package com.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obleno.common.data.ApiResponse;
import com.obleno.common.data.ClassAttendance;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.DictionaryEntry;
import com.obleno.common.data.FeedbackInfo;
import com.obleno.common.data.HomeworkRecord;
import com.obleno.common.data.HomeworkResult;
import com.obleno.common.data.MaterialDetail;
import com.obleno.common.data.MaterialInfo;
import com.obleno.common.data.PagedResult;
import com.obleno.common.data.SessionInfo;
import com.obleno.common.data.SessionRating;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Session info, feedback, rating, material, vocabulary and homework pages of a past session. */
@RunWith(RobolectricTestRunner.class)
public class SessionPagesTest extends ApiTestBase {
    /**
     * The second-newest class of the list, which must be rateable; set again before each test.
     */
    private ClassAttendance attended;
    private SessionInfo info;

    @Before
    public void openLastAttendedSession() throws Exception {
        login();
        long now = System.currentTimeMillis();
        // The window runs from ten days ago (10 × 86400000 ms) up to now, so the sessions of the
        // last few days fall inside it.
        PagedResult classes = ok(29, PagedResult.class, l -> api.fetchClassList(l, now - 10 * 86400000L, now, false));
        // newest first: the absent session of three days ago, then the attended one before it
        assertFalse(classes.getRtnData().get(0).isCanSetRating());
        attended = classes.getRtnData().get(1);
        assertTrue(attended.isCanSetRating());
        info = ok(23, SessionInfo.class, l -> api.fetchSessionInfo(l, attended.getSessionSn(), false));
        // Attend 1 confirms that the entry picked by its position is the session the student took
        // part in.
        assertEquals(1, info.getAttend());
    }

    @Test
    public void consultantMaterialFeedbackAndFavourite() throws Exception {
        // The score is compared as the string the server returns, not as a number.
        assertEquals("4.86", ok(25, ConsultantInfo.class, l -> api.queryTeacherInfo(l, info.getConsultantSn())).getScore());
        assertEquals(info.getMaterialSn(), ok(24, MaterialDetail.class, l -> api.fetchMaterialInfo(l, info.getMaterialSn())).getMaterialSn());
        @SuppressWarnings("unchecked")
        List<FeedbackInfo> feedback = ok(50, List.class, l -> api.fetchConsultantFeedback(l, attended.getSessionSn()));
        assertEquals("Nice work on the menu words.", feedback.get(0).getFeedbackMsg());

        assertTrue(ok(26, ApiResponse.class, l -> api.setFavoriteConsultant(l, info.getConsultantSn(), 1)).isSuccess());
        // Fetching SessionInfo again shows that the favourite set by the call before it was kept.
        assertEquals(1, ok(23, SessionInfo.class, l -> api.fetchSessionInfo(l, attended.getSessionSn(), false)).getFollowConsultant());
    }

    @Test
    public void ratingIsStoredAndReadBack() throws Exception {
        SessionRating open = ok(14, SessionRating.class, l -> api.fetchClassRating(l, attended.getSessionSn()));
        // Before rating, the session is open for a rating and no behaviour answer exists yet.
        assertTrue(open.canRateSession);
        assertNull(open.behavior);

        // The JSON holds option numbers, and the read-back turns them into texts: skill "3,1,2"
        // comes back with desc "Bad" and second sub-question "No corrections", and requirement
        // "2,Pictures" comes back as "No|Pictures". The last argument, true, shows up as
        // isContactClient.
        ok(15, Object.class, l -> api.setRating(l, attended.getSessionSn(),
                "{\"consultantRating\":5,\"skill\":\"3,1,2\",\"requirement\":\"2,Pictures\",\"classmate\":[]}", "Slower", "Thanks", true));

        SessionRating stored = ok(14, SessionRating.class, l -> api.fetchClassRating(l, attended.getSessionSn()));
        // Once stored, canRateSession is false, which is why the second setRating at the end
        // fails.
        assertFalse(stored.canRateSession);
        assertEquals("5", stored.consultantRating);
        assertEquals("Bad", stored.skill.desc);
        assertEquals("No corrections", stored.skill.subQuestion.get(1).desc);
        assertEquals("No|Pictures", stored.requirement.desc);
        assertEquals("Slower", stored.suggestion);
        assertTrue(stored.isContactClient);
        // job reports the failure in its Answer instead of throwing, so the failed flag can be
        // asserted.
        assertTrue(job(l -> api.setRating(l, attended.getSessionSn(), "{}", "", "", false)).failed);
    }

    @Test
    public void materialPagesAndVocabulary() throws Exception {
        MaterialInfo pages = ok(13, MaterialInfo.class, l -> api.fetchMaterials(l, info.getMaterialSn()));
        assertEquals(3, pages.getMaterialNum());
        // Page URLs point at the test server's own host and port, under /files/material/.
        assertTrue(pages.getMaterialUrl().get(0).startsWith("http://" + server.hostPort() + "/files/material/"));
        @SuppressWarnings("unchecked")
        List<DictionaryEntry> words = ok(16, List.class, l -> api.previewVocabulary(l, info.getMaterialSn(), "2"));
        assertEquals(2, words.size());
        assertEquals("menu", words.get(0).name);
    }

    @Test
    public void homeworkIsScoredAndShowsTheAnswers() throws Exception {
        HomeworkRecord homework = ok(48, HomeworkRecord.class, l -> api.fetchHomework(l, attended.getSessionSn()));
        // Before submission there is no score, and no question shows its answer.
        assertNull(homework.getScore());
        assertEquals(2, homework.getQuestions().size());
        assertNull(homework.getQuestions().get(0).getQuestionAnswer());

        // as HomeworkAdapter.submitAnswers builds it: choice text for type 1, option number otherwise
        String answers = "[{Questions:[{\"Number\":1,\"Answer\":\"menu\"},{\"Number\":2,\"Answer\":1}]}]";
        HomeworkResult result = ok(49, HomeworkResult.class,
                l -> api.submitHomework(l, Integer.toString(homework.getHomeworkSn()), answers));
        // Worked case: question 1's "menu" is right, but question 2's option 1 is not, since the
        // correct answer reads back as "2". One of two right gives 50.
        assertEquals("50", result.getScore());
        assertEquals("menu", result.getQuestions().get(0).getHomeworkAnswer());
        assertEquals("2", result.getQuestions().get(1).getQuestionAnswer());
        // Fetching the homework again shows that the score was stored with the submission.
        assertEquals("50", ok(48, HomeworkRecord.class, l -> api.fetchHomework(l, attended.getSessionSn())).getScore());
    }
}
