/*
 * Drives the wordbook list and the word grid the way a user would, through taps, long presses,
 * menu items and activity results, and checks the outcome both on screen and through the Wordbook
 * and Word queries. It also opens Rules and About in Russian, switches the language and opens them
 * again in English. The helpers all share the Robolectric main looper: each action is followed by
 * idle(), so dialogs, toasts and list refreshes exist before the next lookup. next() takes the
 * intent an activity started and builds the target activity from it.
 */
package com.bravatix.bravatix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 (wordbooks: list, words, export, import) and 10 (rules and about in the app's language). */
@RunWith(RobolectricTestRunner.class)
public class WordbooksAndInfoTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call checks and builds the
     * next screen in order; setup() creates, starts and resumes the activity.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Relies on the dialog under test being the most recently shown one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Serves both the add and the rename dialogs, which share the R.id.editText field.
     */
    private static void typeAndSave(String text) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The menu item opens the name dialog; typeAndSave fills it in and confirms.
     */
    private static void addWordbook(WordbooksListActivity list, String name) {
        shadowOf(list).clickMenuItem(R.id.action_add_wordbook);
        typeAndSave(name);
    }

    /** The shown row of the named wordbook, or null. */
    private static View row(WordbooksListActivity list, String name) {
        // Only the ListView's laid-out children are searched, so a book scrolled out of view reads
        // as null. Idling first lets a pending adapter refresh draw its rows.
        idle();
        ListView listView = list.findViewById(R.id.listViewWordbooks);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            if (((TextView) view.findViewById(R.id.textViewTitle)).getText().toString().equals(name)) {
                return view;
            }
        }
        return null;
    }

    /** Long-presses a wordbook row by touch and picks an entry of the chooser (0 rename, 1 delete). */
    private static void choose(WordbooksListActivity list, String name, int item) {
        View row = row(list, name).findViewById(R.id.clickableLayout);
        // Simulates a real long press: a down event, then the looper advanced past the system
        // long-press timeout, then an up event at the same point inside the row.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // Checks that the long press did not also count as a click that opens the words screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        LinearLayout items = dialog().findViewById(R.id.itemsLayout);
        items.getChildAt(item).findViewById(R.id.textView).performClick();
        idle();
    }

    private static ActivityController<WordbooksListActivity> openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the main menu, textView3 opens the wordbook list.
        main.findViewById(R.id.textView3).performClick();
        return next(main, WordbooksListActivity.class);
    }

    private static List<String> grid(WordbookWordsActivity words) {
        GridView gridView = words.findViewById(R.id.gridView);
        List<String> shown = new ArrayList<>();
        // Reads the adapter's items rather than child views, so words that are not laid out are
        // still counted.
        for (int i = 0; i < gridView.getAdapter().getCount(); i++) {
            shown.add((String) gridView.getAdapter().getItem(i));
        }
        return shown;
    }

    private static WordbookWordsActivity openNewWordbook(String name) {
        WordbooksListActivity list = openList().get();
        addWordbook(list, name);
        row(list, name).findViewById(R.id.clickableLayout).performClick();
        return next(list, WordbookWordsActivity.class).get();
    }

    /** The file chooser started for a result, skipping the permission requests before it. */
    private static Intent nextPick(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Each call drains the for-result queue up to and including the first GET_CONTENT intent,
        // skipping permission requests. If there is none, it returns null and leaves the queue
        // empty.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_GET_CONTENT.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private static void addWords(WordbookWordsActivity words, String line) {
        ((EditText) words.findViewById(R.id.editWord)).setText(line);
        words.findViewById(R.id.buttonAddWord).performClick();
        idle();
    }

    @Test
    public void wordbooksAreCreatedOpenedRenamedMergedAndDeleted() {
        ActivityController<WordbooksListActivity> controller = openList();
        WordbooksListActivity list = controller.get();
        // Leading and trailing spaces are dropped from the name, as the byName("Animals") lookup
        // below shows.
        addWordbook(list, "  Animals ");
        addWordbook(list, "Zoo");
        Wordbook animals = Wordbook.byName("Animals");
        assertEquals(Wordbook.TYPE_USER_BOOK, animals.getType());

        row(list, "Animals").findViewById(R.id.clickableLayout).performClick();
        WordbookWordsActivity words = next(list, WordbookWordsActivity.class).get();
        addWords(words, "cat, dog");
        words.finish();
        // Pausing and resuming the list reloads it, so the subtitle shows the new word count of 2.
        controller.pause().resume();
        assertEquals(list.getString(R.string.game_settings_user_wordbook_item_info, 2),
                ((TextView) row(list, "Animals").findViewById(R.id.textViewSubTitle)).getText().toString());

        // Item 0 of the chooser is rename; the book keeps its id under the new name.
        choose(list, "Animals", 0);
        typeAndSave("Pets");
        assertNull(row(list, "Animals"));
        assertEquals(animals.getId(), Wordbook.byName("Pets").getId());

        choose(list, "Pets", 0);
        // Renaming to "zoo" clashes with "Zoo" in every letter but case, so a confirmation
        // appears. Accepting it merges the two books: Pets' row disappears and Zoo holds both of
        // its words.
        typeAndSave("zoo");
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Wordbook.byId(animals.getId()));
        assertEquals(2, Word.countByWordbook(Wordbook.byName("Zoo").getId()));

        // Item 1 of the chooser is delete, followed by a Yes in the confirmation.
        choose(list, "Zoo", 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(row(list, "Zoo"));
        assertNull(Wordbook.byName("Zoo"));
    }

    @Test
    public void wordsAreAddedDeletedExportedAndImported() throws Exception {
        WordbookWordsActivity words = openNewWordbook("Birds");
        assertEquals(View.VISIBLE, words.findViewById(R.id.textViewNoWords).getVisibility());
        // The line is split on commas and each piece is trimmed, the empty piece is dropped, and
        // the grid shows the words sorted.
        addWords(words, " owl, ,crow,jay ");
        assertEquals(List.of("crow", "jay", "owl"), grid(words));
        assertEquals(View.GONE, words.findViewById(R.id.textViewNoWords).getVisibility());

        GridView gridView = words.findViewById(R.id.gridView);
        // Builds the view for position 1, which is "jay" in the sorted grid, and calls the
        // long-click listener directly; the confirm dialog shows the word itself.
        View cell = gridView.getAdapter().getView(1, null, gridView);
        gridView.getOnItemLongClickListener().onItemLongClick(gridView, cell, 1, 1);
        assertEquals("jay", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("crow", "owl"), grid(words));

        // Granting the storage permissions up front lets export and import run at once, without a
        // permission round trip.
        shadowOf(words.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(words).clickMenuItem(R.id.action_export_words);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Birds.txt");
        // Export writes every word followed by a comma and ends with a newline, in stored order
        // ("owl,crow,") rather than the grid's sorted order.
        assertEquals("owl,crow,\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(words.getString(R.string.wordbook_toast_saved) + file.getPath(), ShadowToast.getTextOfLatestToast());

        File chosen = File.createTempFile("words", ".txt");
        // The file repeats crow and owl, and its pieces are split on both commas and newlines. The
        // result has four words with no duplicates.
        Files.write(chosen.toPath(), "crow, kite,\nowl,jay\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(words).clickMenuItem(R.id.action_import_words);
        Intent pick = nextPick(words);
        assertEquals("text/*", pick.getType());
        // Returns the temp file's URI as if the picker had chosen it.
        shadowOf(words).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle();
        assertEquals(List.of("crow", "jay", "kite", "owl"), grid(words));
        assertEquals(words.getString(R.string.wordbook_toast_imported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuoteInANameOrAWordIsSavedAsTyped() {
        WordbookWordsActivity words = openNewWordbook("Ann's birds");
        addWords(words, "rock'n'roll");
        assertEquals(List.of("rock'n'roll"), grid(words));
    }

    @Test
    public void aBuiltInBookShownInARecycledUserBookRowOpensNothing() {
        WordbooksListActivity list = openList().get();
        // Saved straight through the model, so a built-in book sits in the same list as the user's
        // book.
        new Wordbook(Wordbook.TYPE_BRAVATIX_BOOK, "Built-in").save();
        addWordbook(list, "Mine");
        ListView listView = list.findViewById(R.id.listViewWordbooks);
        int builtIn = 0;
        while (!((TextView) listView.getAdapter().getView(builtIn, null, listView).findViewById(R.id.textViewTitle)).getText().toString().equals("Built-in")) builtIn++;
        // the list scrolled: the built-in book's row is drawn in the view the user book had
        View row = listView.getAdapter().getView(builtIn, row(list, "Mine"), listView);
        row.findViewById(R.id.clickableLayout).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void blankNamesAndWordsAreIgnored() {
        WordbooksListActivity list = openList().get();
        // Counts every book type, so the blank name must add no row at all.
        int books = Wordbook.all(Wordbook.class).size();
        addWordbook(list, "   ");
        assertEquals(books, Wordbook.all(Wordbook.class).size());

        addWordbook(list, "Fish");
        choose(list, "Fish", 0);
        // A blank rename is ignored and the book keeps its old name.
        typeAndSave(" ");
        assertNotNull(row(list, "Fish"));
        choose(list, "Fish", 0);
        // A change of case only, with no other book of that name, renames without a merge prompt.
        typeAndSave("fish");
        assertNotNull(row(list, "fish"));

        row(list, "fish").findViewById(R.id.clickableLayout).performClick();
        WordbookWordsActivity words = next(list, WordbookWordsActivity.class).get();
        addWords(words, " , ,");
        assertEquals(0, grid(words).size());
        // When no word is added, the typed text stays in the field.
        assertEquals(" , ,", ((EditText) words.findViewById(R.id.editWord)).getText().toString());
    }

    @Test
    public void storageActionsWaitForThePermissionAndReportFailures() throws Exception {
        WordbookWordsActivity words = openNewWordbook("Trees");
        addWords(words, "oak");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Trees.txt");

        // No permission is granted in this test, so export asks for write access and writes
        // nothing yet.
        shadowOf(words).clickMenuItem(R.id.action_export_words);
        assertFalse(file.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(words).getLastRequestedPermission();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(write[0], request.requestedPermissions[0]);
        // A denied result still writes nothing, while a granted result with the same request code
        // carries out the export from the permission callback.
        words.onRequestPermissionsResult(request.requestCode, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(file.exists());
        words.onRequestPermissionsResult(request.requestCode, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(file.exists());

        shadowOf(words).clickMenuItem(R.id.action_import_words);
        // No picker opens before read access is granted; this call also drains the queued
        // permission request.
        assertNull(nextPick(words));
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        words.onRequestPermissionsResult(shadowOf(words).getLastRequestedPermission().requestCode, read,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = nextPick(words);
        // Points the result at a file that does not exist. Import reports an error toast and
        // leaves the grid as it was.
        shadowOf(words).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file.getParent(), "none.txt"))));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(words.getString(R.string.wordbook_toast_error)));
        assertEquals(List.of("oak"), grid(words));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens Rules and About from the main menu, checks both in the current language, returns About. */
    private static AboutActivity openRulesAndAbout(MainActivity main, String title, String rules, String version) {
        // On the main menu, textView4 opens Rules and textView5 opens About.
        main.findViewById(R.id.textView4).performClick();
        RulesActivity rulesActivity = next(main, RulesActivity.class).get();
        // The screen title is read from the custom view in the action bar, not from the activity
        // title.
        assertEquals(title, ((TextView) rulesActivity.getActionBar().getCustomView().findViewById(R.id.title)).getText());
        TextView rulesView = rulesActivity.findViewById(R.id.textViewRules);
        assertTrue(rulesView.getText().toString().startsWith(rules));
        // A LinkMovementMethod makes links in the rules text respond to taps.
        assertTrue(rulesView.getMovementMethod() instanceof LinkMovementMethod);

        main.findViewById(R.id.textView5).performClick();
        AboutActivity about = next(main, AboutActivity.class).get();
        assertTrue(text(about, R.id.textViewVersionDescription).startsWith(version));
        return about;
    }

    @Test
    public void rulesAndAboutFollowTheAppLanguage() {
        // A fresh main menu uses the default language, so the expected texts are Russian.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutActivity about = openRulesAndAbout(main, "Правила", "ПРАВИЛА ИГРЫ", "Версия 3.1.1");
        assertEquals("Поддержать разработчика", text(about, R.id.textView3));

        // textView1 and textView7 carry links. Tapping the first URLSpan in each must start a VIEW
        // intent with exactly that span's URL.
        for (int id : new int[]{R.id.textView1, R.id.textView7}) {
            TextView links = about.findViewById(id);
            assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
            spans[0].onClick(links);
            Intent browse = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(spans[0].getURL(), browse.getDataString());
        }

        // textView2 opens the store's https page, with the app's own package as the id query
        // parameter.
        about.findViewById(R.id.textView2).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https", store.getData().getScheme());
        assertEquals(about.getPackageName(), store.getData().getQueryParameter("id"));

        // textView3 shows the donate message in a dialog, and the positive button dismisses it.
        about.findViewById(R.id.textView3).performClick();
        idle();
        assertEquals(about.getString(R.string.about_donate_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());

        // The language toggle finishes this menu and starts a new one, so the texts are checked
        // again in English on the new menu.
        main.findViewById(R.id.textViewLang).performClick();
        assertTrue(main.isFinishing());
        MainActivity english = next(main, MainActivity.class).get();
        about = openRulesAndAbout(english, "Rules", "Rules of the game", "Version 3.1.1");
        assertEquals("Support the developer", text(about, R.id.textView3));
    }
}
