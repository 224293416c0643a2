package com.renrorio.tqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.renrorio.tqw.bean.MessageInfo;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.parser.ParserUser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class CoreTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String post(int url, String uid) {
        return MyHttpUtil.doPost(context.getString(R.string.ip) + context.getString(url), Collections.singletonMap("uid", uid));
    }

    @Test
    public void storedUserIsReadBackAndClearedOnLogout() {
        UserInfo user = new UserInfo();
        user.setId("7");
        user.setName("taoqi");
        user.setHeadImg("http://127.0.0.1/h.png");
        SharedPerferenceUtil.setUserInfo(context, user);

        UserInfo stored = SharedPerferenceUtil.getUserInfo(context);
        assertEquals("7", stored.getId());
        assertEquals("taoqi", stored.getName());
        assertEquals("http://127.0.0.1/h.png", stored.getHeadImg());

        SharedPerferenceUtil.clearUserInfo(context);
        assertEquals("", SharedPerferenceUtil.getUserInfo(context).getId());
    }

    @Test
    public void parserUserReadsTheServersMessages() {
        ParserUser parser = new ParserUser();
        List<MessageInfo> msgs = parser.getMsgs(post(R.string.url_msg_list, "1"));
        assertEquals(2, msgs.size());
        assertEquals("欢迎", msgs.get(0).getName());
        assertEquals(2, msgs.get(0).getState());
        assertEquals(1, msgs.get(1).getType());

        assertTrue(parser.getHasMsg(post(R.string.url_unread_msg, "1")));
        assertFalse(parser.getHasMsg(post(R.string.url_unread_msg, "99")));
        // a reply that is no JSON at all (server down) is no message
        assertFalse(parser.getHasMsg(""));
        assertTrue(parser.getMsgs("").isEmpty());
    }
}
