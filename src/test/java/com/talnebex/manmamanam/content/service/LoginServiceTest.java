/*
 * Signs in with a code sent by text message, against the test backend. login answers successfully
 * but with user id -1, since no user is known yet. backend.lastCode reads the code the backend
 * sent to the full number, country code included, and verify exchanges it for a session.
 * setCurrentUser then makes that session the one UserConfig holds. The second test checks that a
 * wrong code is refused and that the right code still works after the refusal.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.UserConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LoginServiceTest extends BackendTest
{
    @Test
    public void theCodeSentByMessageSignsIn()
    {
        LoginService service = new LoginService();
        LoginResponse first = service.login("98", "9121234567", "sms", "fa");
        assertTrue(first.isSuccessful());
        assertEquals(-1, first.getUserId());

        // The backend keys the code by country code plus number, here 98 and 9121234567.
        LoginResponse verified = service.verify(first, "98", "9121234567", backend.lastCode("989121234567"), CMC, "token", "1");
        assertTrue(verified.isSuccessful());
        assertFalse(verified.filledProfile);
        // The session from verify becomes UserConfig.currentUserSession, as the secret compared
        // below shows.
        User user = new UserService().setCurrentUser(verified, CMC);

        assertEquals(verified.UserId, user.UserId);
        assertEquals(verified.sessionSecret, UserConfig.currentUserSession.getSessionSecret());
    }

    @Test
    public void aWrongCodeIsRefused()
    {
        LoginService service = new LoginService();
        LoginResponse first = service.login("98", "9127654321", "sms", "fa");
        String code = backend.lastCode("989127654321");
        // Picks a code that is certain to differ from the real one.
        String wrong = code.equals("11111") ? "22222" : "11111";

        LoginResponse refused = service.verify(first, "98", "9127654321", wrong, CMC, null, "1");

        assertFalse(refused.isSuccessful());
        assertNotEquals("", refused.getMessage());
        // The failed attempt must not use up the code, since it still signs in afterwards.
        assertTrue(service.verify(first, "98", "9127654321", code, CMC, null, "1").isSuccessful());
    }
}
