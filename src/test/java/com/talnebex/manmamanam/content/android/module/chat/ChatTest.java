package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.module.content.ContentActivity;
import com.talnebex.manmamanam.content.service.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chat from the chat tab of the main screen, against the replacement chat server.
 */
public class ChatTest extends BackendTest
{
    @Test
    public void messageSentInAGroupIsInItsHistoryWhenTheGroupIsOpenedAgain() throws Exception
    {
        returningUser();
        ContentActivity main = Screen.mainScreen("گفتگو");
        Screen.tap(main.getWindow().getDecorView(), "گفتگوی مادران باردار");
        Screen.settle(main, 500);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicGroupsChatActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PublicGroupsChatActivity> first = Robolectric.buildActivity(PublicGroupsChatActivity.class, open).setup();
        PublicGroupsChatActivity chat = first.get();
        Screen.settle(chat, 3000);
        View screen = chat.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.chat_edit_text1)).setText("سلام به همه");
        screen.findViewById(R.id.enter_chat1).performClick();
        Screen.settle(chat, 2000);
        assertNotNull(Screen.withText(screen, "سلام به همه"));
        chat.onBackPressed();
        first.pause().stop().destroy();
        Screen.settle(1000);

        PublicGroupsChatActivity again = Robolectric.buildActivity(PublicGroupsChatActivity.class, open).setup().get();
        Screen.settle(again, 3000);
        assertNotNull(Screen.withText(again.getWindow().getDecorView(), "سلام به همه"));
    }
}
