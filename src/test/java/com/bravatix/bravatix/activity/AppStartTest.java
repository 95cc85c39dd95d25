/*
 * Drives the app's launch path under Robolectric. runInit builds InitActivity and polls until it
 * starts the next screen, which happens once database seeding ends, then returns that intent. The
 * test checks the seeded languages, the seven built-in wordbooks and the character lists. It then
 * opens MainActivity from that intent and prints its menu. runInit is public and static so other
 * tests can seed the database before driving their own screens.
 */
package com.bravatix.bravatix.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.GameCharacter;
import com.bravatix.bravatix.models.Language;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the launcher, InitActivity, seeds the database, then MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs InitActivity as the launcher does and returns the intent it starts when seeding ends. */
    public static Intent runInit() throws InterruptedException {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The two-minute deadline bounds the poll, so a seeding run that never starts the next
        // screen fails the assertion instead of hanging the test.
        long deadline = System.currentTimeMillis() + 120_000;
        Intent next;
        // Seeding runs off the main thread. Each pass sleeps 20 ms to let it progress, then idles
        // the main looper so posted callbacks, including the one that starts the next screen, run
        // before the next check.
        while ((next = shadowOf(init).getNextStartedActivity()) == null) {
            assertTrue("seeding did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // InitActivity has to finish itself after handing over.
        assertTrue(init.isFinishing());
        return next;
    }

    @Test
    public void launcherSeedsTheDatabaseAndOpensTheMainMenu() throws Exception {
        Intent next = runInit();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        assertNotNull(Language.byName("Русский"));
        assertNotNull(Language.byName("English"));
        // A book with no words fails with the book's name as the message.
        for (String name : new String[]{Wordbook.NAME_EN_EASY, Wordbook.NAME_EN_NORMAL, Wordbook.NAME_EN_COMPLEX,
                Wordbook.NAME_RU_EASY, Wordbook.NAME_RU_NORMAL, Wordbook.NAME_RU_COMPLEX, Wordbook.NAME_CELEBRITIES}) {
            Wordbook book = Wordbook.byTypeAndName(Wordbook.TYPE_BRAVATIX_BOOK, name);
            assertTrue(name, Word.countByWordbook(book.getId()) > 0);
        }
        // These are lower bounds, not exact counts, so extra seeded characters still pass.
        assertTrue(GameCharacter.byLang(Language.ru()).size() >= 38);
        assertTrue(GameCharacter.byLang(Language.en()).size() >= 34);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The printed menu is diagnostic output only; nothing here is asserted, and disabled
        // entries are marked "(disabled)" in the log.
        StringBuilder screen = new StringBuilder("Screen reached: " + main.getClass().getSimpleName() + "\nMenu:");
        for (int id : new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textViewLang}) {
            TextView item = main.findViewById(id);
            screen.append("\n  ").append(item.getText()).append(item.isEnabled() ? "" : " (disabled)");
        }
        System.out.println(screen);
    }
}
