/*
 * Drives FeedbackActivity through its submit button. The tests cover the character counter,
 * submissions refused by local checks, a successful post to the stub server and a server error.
 * Dialog state is read from the NiceDialog fragments through shown, dialog and closeDialog. submit
 * bundles a click, a check of the dialog text and a close, for outcomes expected without waiting.
 * A test that sets HTTP_PATH relies on the AppTest setup to reset it before the next test.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.calvonex.smart.gk.m.base.BaseConfigKt;
import com.calvonex.smart.gk.m.ui.activity.FeedbackActivity;
import com.othershe.nicedialog.NiceDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {
    @Test
    public void countsRejectsBlankOrBadPhoneWithoutRequestAndSendsValidFeedback() {
        FeedbackActivity screen = start(FeedbackActivity.class, new Intent());
        fill(screen, "Loved the audio guide", "1381234567");
        // The counter shows the text length against 200: "Loved the audio guide" has 21
        // characters.
        assertEquals("21/200", ((TextView) screen.findViewById(R.id.textView6)).getText().toString());

        BaseConfigKt.setHTTP_PATH("no server"); // a request would fail at once on this address
        // The phone number has only ten digits, so the expected failure dialog comes from the
        // local check.
        submit(screen, R.string.commit_fail);
        // Whitespace-only text is refused even though the phone number is valid.
        fill(screen, "   ", "13812345678");
        submit(screen, R.string.commit_fail);

        BaseConfigKt.setHTTP_PATH(server.apiUrl());
        fill(screen, "Loved the audio guide", "13812345678");
        screen.findViewById(R.id.textView).performClick();
        // The success dialog follows a network answer on another thread, so this waits instead of
        // idling once.
        waitFor(() -> dialog(screen) != null);
        assertEquals(screen.getString(R.string.commit_success), dialog(screen));
        // No toast is expected, since the error path reports through a toast rather than the
        // dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        closeDialog(screen);
        // Confirming the success dialog closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverErrorShowsToastAndKeepsScreen() {
        // The stub server answers requests under this path with an error. The expected result is a
        // toast, no dialog, and a screen that stays open.
        BaseConfigKt.setHTTP_PATH(server.apiUrl() + "missing/");
        FeedbackActivity screen = start(FeedbackActivity.class, new Intent());
        fill(screen, "Loved the audio guide", "13812345678");
        screen.findViewById(R.id.textView).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(dialog(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void mobileNumberRule() {
        FeedbackActivity screen = start(FeedbackActivity.class, new Intent());
        // The accepted numbers are eleven digits starting with 1. The rejected ones are empty,
        // start with 12, have ten or twelve digits, or contain a comma or a letter.
        for (String good : new String[] {"13812345678", "14512345678", "19912345678"}) assertTrue(good, screen.isMobileNum(good));
        for (String bad : new String[] {"", "12345678901", "1381234567", "138123456789", "1,812345678", "2381234567a"}) {
            assertFalse(bad, screen.isMobileNum(bad));
        }
    }

    private static void fill(FeedbackActivity screen, String text, String phone) {
        ((EditText) screen.findViewById(R.id.editText2)).setText(text);
        ((EditText) screen.findViewById(R.id.editText)).setText(phone);
    }

    /** Taps submit: the dialog with the given message opens at once, and is closed again. */
    private static void submit(FeedbackActivity screen, int message) {
        // A single idle is enough only when the dialog comes from a local check, not from a
        // network answer.
        screen.findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(message), dialog(screen));
        closeDialog(screen);
        assertNull(dialog(screen));
    }

    private static NiceDialog shown(FeedbackActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // A NiceDialog without a view is not counted, so a dismissed dialog still held by the
            // manager reads as none.
            if (f instanceof NiceDialog && f.getView() != null) return (NiceDialog) f;
        }
        return null;
    }

    private static String dialog(FeedbackActivity screen) {
        NiceDialog d = shown(screen);
        // The message is taken from the first child of the dialog's root view, so this depends on
        // that layout.
        return d == null ? null : ((TextView) ((ViewGroup) d.getView()).getChildAt(0)).getText().toString();
    }

    private static void closeDialog(FeedbackActivity screen) {
        NiceDialog shown = shown(screen);
        assertNotNull(shown);
        // Tapping the confirm button closes the dialog; idling runs the dismissal before the
        // caller checks again.
        shown.getView().findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
