/*
 * Robolectric tests of the consultation screens: a two-page pager holding the not-replied and
 * replied lists, and the question form with its type picker, length counter and submit button.
 * Lists fill from the local QuestionDB, and from the server at the lspo.server address after a
 * pull. The helpers wait for the lists' threads, and server() reads or posts questions directly so
 * the tests can set up data the app must then show.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.lspo.db.QuestionDB;
import com.lorverex.lspo.entry.PartyServiceEntry;
import com.lorverex.lspo.global.Macro;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Consultation -- the not-replied and replied lists, and asking a question. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    /** A new user, registered after a refused sign-in (which loads URL before anyone is signed in). */
    static Driver registered(String user) throws Exception {
        Driver app = Driver.start();
        app.click("我的");
        app.click("go_to_login");
        app.type("user_name", "demo");
        app.type("password", "wrong-password");
        app.click("sign_in_button");
        app.click("user_register_btn");
        app.type("reg_user_name", user);
        app.type("reg_password", "abc123");
        app.type("rereg_password", "abc123");
        app.type("reg_user_mail", user + "@example.com");
        app.click("register_button");
        app.back();
        return app;
    }

    /** Page 0 is the not-replied list, page 1 the replied one. */
    static ListView list(Driver app, int page) {
        // find counts matches from 1, so page 0 is the first xListView.
        return (ListView) app.find("xListView", page + 1);
    }

    /** Questions shown in a list, in order (the lists fill on a thread: wait until it is done). */
    static List<String> shown(Driver app, int page, int atLeast) throws Exception {
        ListView list = list(app, page);
        // Each list has one header row and one footer row, so count minus 2 is the number of
        // questions; this settles at most 50 times, waiting for at least atLeast.
        for (int i = 0; i < 50 && list.getCount() - 2 < atLeast; i++) {
            app.settle();
        }
        List<String> questions = new ArrayList<>();
        // Rows 1 to count-2 are the questions: a count of 5 gives positions 1, 2 and 3.
        for (int i = 1; i < list.getCount() - 1; i++) {
            questions.add(((PartyServiceEntry) list.getItemAtPosition(i)).getQuestion());
        }
        return questions;
    }

    static List<String> pull(Driver app, int page, int atLeast) throws Exception {
        app.pull("xListView", page + 1);
        return shown(app, page, atLeast);
    }

    static JSONArray server(String method, String user, String path, String body) throws Exception {
        // Calls the server directly under the user's path, bypassing the app, to seed or read
        // questions.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lspo.server")
                + "/dangjian/laoshanparty/v1/" + user + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The reply's "data" array, or null when the reply has none.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray("data");
        }
    }

    @Test
    public void demoSeesItsRepliedAndNotRepliedQuestions() throws Exception {
        Driver app = PartyInfoTest.signedIn("demo", "demo123");
        app.click("咨询服务");
        ViewPager pager = app.first(ViewPager.class);
        app.click("已答复");
        // Clicking the replied tab moves the pager to page 1 and paints its label opaque red.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFFF0000, ((TextView) app.find("replyMenu", 1)).getCurrentTextColor());
        List<String> replied = pull(app, 1, 3);
        assertEquals(Arrays.asList("小微企业融资担保的费率是多少？", "技术改造项目补助的申报时间是什么时候？",
                "企业新成立党支部需要准备哪些材料？"), replied);
        // Child 0 is the header, so child 1 is the first question's row.
        View row = list(app, 1).getChildAt(1);
        assertEquals("政策性担保费率不超过1%，首贷企业可申请费用补贴。",
                ((TextView) row.findViewById(R.id.replyContent)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.replyTime)).getText().toString().matches("2024-12-\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.ReplyQuestionTime)).getText().toString().matches("2024-12-\\d\\d"));
        // a swipe on the list after a pull's 2 s step has emptied it, before the answer is back
        ListView l = list(app, 1);
        ((BaseRefreshListNoTitlebarActivity) l.getContext()).onRefresh();
        // Idling exactly 2 s reaches the point where the list has been emptied. The scroll then
        // must not break the refresh, which the check below shows by getting the same three rows
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        l.scrollListBy(300);
        assertEquals(replied, shown(app, 1, 3));

        app.click("notReplyImg");
        assertEquals(0, pager.getCurrentItem());
        List<String> open = pull(app, 0, 1);
        // The not-replied page holds an open question and none of the replied ones, so the two
        // pages split by type.
        assertTrue(open.contains("软件企业认定后可以享受哪些税收优惠？"));
        for (String q : replied) {
            assertFalse(open.contains(q));
        }
    }

    @Test
    public void askingPostsUnderTheSignedInUserAndShowsAfterAPull() throws Exception {
        // A short name that differs per run, so each run starts with no questions.
        String user = "ask" + System.nanoTime() % 1000000;
        Driver app = registered(user);
        app.click("咨询服务");
        app.click("我要提问");
        app.click("expander_cell");
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.question_type_list).getVisibility());
        // The fourth type cell, counting from 1, checks row index 3 and only that row, and 3 is
        // what reaches the server as question_type.
        app.click("question_type_cell", 4);
        ListView types = (ListView) app.find("question_type_list", 1);
        for (int i = 0; i < 5; i++) {
            View on = types.getChildAt(i).findViewById(R.id.question_type_check_on);
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, on.getVisibility());
        }
        app.click("expander_cell");
        assertEquals(View.GONE, app.top().findViewById(R.id.question_type_list).getVisibility());

        // Whitespace alone counts as empty.
        app.type("editer", "  ");
        app.click("submitLayout");
        assertEquals("问题为空, 不能提交！", ShadowToast.getTextOfLatestToast());
        // 301 characters is one over the limit: the counter shows it, and submit keeps the form
        // open.
        app.type("editer", String.join("", Collections.nCopies(301, "问")));
        assertEquals("301/300", app.text("editer_counter"));
        // Reset so the assertion below can only see a toast raised by this click.
        ShadowToast.reset();
        app.click("submitLayout");
        assertEquals(PartyServiceAskQuestionActivity.class, app.top().getClass());
        assertEquals("您输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());

        app.type("editer", "首贷贴息怎么申请？");
        assertEquals("9/300", app.text("editer_counter"));
        app.click("submitLayout");
        assertEquals(PartyServiceActivity.class, app.top().getClass());
        JSONObject sent = server("GET", user, "/questions", null).getJSONObject(0);
        assertEquals(3, sent.getInt("question_type"));
        assertEquals(Arrays.asList("首贷贴息怎么申请？"), pull(app, 0, 1));
        Thread.sleep(1100); // question times are whole seconds
        server("POST", user, "/question/", new JSONObject().put("question_type", 0)
                .put("question_content", "贴息多久到账？").toString());
        // The later question comes first, so the list is ordered newest first by question time.
        assertEquals(Arrays.asList("贴息多久到账？", "首贷贴息怎么申请？"), pull(app, 0, 2));
    }

    @Test
    public void aRefreshTheServerRefusesShowsTheError() throws Exception {
        Driver app = Driver.start();
        Macro.CurrentUserName = "gone" + System.nanoTime() % 1000000; // a user the server does not know
        app.click("咨询服务");
        for (int page = 0; page < 2; page++) {
            ShadowToast.reset();
            // Reset for each page, so page 1's check cannot pass on page 0's toast.
            pull(app, page, 0);
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedSendBringsTheButtonBack() throws Exception {
        Driver app = Driver.start();
        // Nobody is signed in here, which makes the send fail.
        assertEquals("", Macro.CurrentUserName);
        app.click("咨询服务");
        app.click("我要提问");
        app.type("editer", "没有登录也能提问吗？");
        app.click("submitLayout");
        assertEquals(PartyServiceAskQuestionActivity.class, app.top().getClass());
        // After a failure the button shows again, the spinner hides and the layout takes clicks,
        // so the user can retry.
        assertEquals(View.VISIBLE, app.find("submitBtn", 1).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.progressbar).getVisibility());
        assertTrue(app.find("submitLayout", 1).isClickable());
    }

    static PartyServiceEntry local(int id, String question, int type) {
        // Builds a stored entry. Type 1 gets an answer and an answer time 100 s after the
        // question; type 0 gets an empty answer and time 0.
        PartyServiceEntry e = new PartyServiceEntry();
        e.setQuestionId(id);
        e.setQuestion(question);
        e.setAnswer(type == 1 ? "本地答复" : "");
        e.setmQuestionTime(1700000000L);
        e.setmAnswerTime(type == 1 ? 1700000100L : 0);
        e.setType(type);
        return e;
    }

    @Test
    public void listsShowTheirTypeAndTheServersListOnlyWhenItHasMoreThanTen() throws Exception {
        String user = "many" + System.nanoTime() % 1000000;
        Driver app = registered(user);
        // Seeds the local database with one entry of each type, then posts three server questions
        // the app hasn't fetched yet.
        QuestionDB.saveQuestion(app.top(), new ArrayList<>(Arrays.asList(local(900001, "本地未答复", 0),
                local(900002, "本地已答复", 1))), user);
        for (int i = 1; i <= 3; i++) {
            server("POST", user, "/question/", new JSONObject().put("question_type", 0)
                    .put("question_content", "问题" + i).toString());
        }
        app.click("咨询服务");
        // Before any pull, each page shows only the local entry of its own type.
        assertEquals(Arrays.asList("本地未答复"), shown(app, 0, 1));
        assertEquals(Arrays.asList("本地已答复"), shown(app, 1, 1));
        // With 3 server questions, which is not more than ten, the pull keeps the local entry
        // beside them: 1 + 3 = 4.
        List<String> few = pull(app, 0, 4);
        assertEquals(4, few.size());
        assertTrue(few.containsAll(Arrays.asList("本地未答复", "问题1", "问题2", "问题3")));

        for (int i = 4; i <= 11; i++) {
            server("POST", user, "/question/", new JSONObject().put("question_type", 0)
                    .put("question_content", "问题" + i).toString());
        }
        // After 8 more posts the server holds 11, more than ten, so the list becomes exactly the
        // server's 11 and the local entry is dropped.
        List<String> many = pull(app, 0, 11);
        assertEquals(11, many.size());
        assertFalse(many.contains("本地未答复"));
    }
}
