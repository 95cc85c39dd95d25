/*
 * Exercises CustomPlayersActivity, where players and teams are entered by hand, through the real
 * screen chain. open starts at StartGameActivity, picks the players screen's second mode and calls
 * next, which captures the for-result request and builds the custom screen. back pauses that
 * screen and resumes the caller, so next can open it again with saved state in between. The
 * controller and request fields are set by open and next and read by back and finish. The helpers
 * read rows, menus, chooser dialogs and hat numbers from the DragListView and its adapter.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.adapters.CustomPlayersListAdapter;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSaveService;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.WordDto;
import com.bravatix.bravatix.view.RadioButtonWithHintView;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom players job: players and teams made by hand on CustomPlayersActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CustomPlayersTest {

    private GameSettingPlayersActivity caller;
    private ActivityController<GameSettingPlayersActivity> callerCtl;
    /**
     * The request captured by next; the custom screen is built from its intent, and the first test
     * passes that same intent to receiveResult.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * Replaced on each next, so back pauses the most recently opened custom screen.
     */
    private ActivityController<CustomPlayersActivity> customCtl;

    /**
     * Adapter refreshes, spinner callbacks and dialogs posted to the main looper take effect only
     * after this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start screen, then the players screen in custom mode, Continue: the custom players screen. */
    private CustomPlayersActivity open() {
        StartGameActivity start = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        start.findViewById(R.id.continueTextView).performClick();
        callerCtl = Robolectric.buildActivity(GameSettingPlayersActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        caller = callerCtl.get();
        ViewGroup layout = caller.findViewById(R.id.layout);
        List<RadioButtonWithHintView> radios = new ArrayList<>();
        // The mode radios are collected by type from the layout's direct children, in layout
        // order. The one at index 1 is the mode whose Continue opens CustomPlayersActivity, as
        // next asserts.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RadioButtonWithHintView) radios.add((RadioButtonWithHintView) layout.getChildAt(i));
        }
        radios.get(1).getRadioButton().performClick();
        return next();
    }

    /** Continue on the players screen; the custom players screen starts as Android starts it. */
    private CustomPlayersActivity next() {
        caller.findViewById(R.id.continueTextView).performClick();
        request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CustomPlayersActivity.class.getName(), request.intent.getComponent().getClassName());
        // Pausing the caller before building the target follows Android's order, so whatever the
        // caller does on pause has happened before the custom screen starts.
        callerCtl.pause();
        customCtl = Robolectric.buildActivity(CustomPlayersActivity.class, request.intent).setup();
        // Idling lets the drag list fill its rows before the helpers read them.
        idle();
        return customCtl.get();
    }

    /** Back from the custom players screen to the players screen. */
    private void back() {
        customCtl.pause();
        callerCtl.resume();
        idle();
    }

    private static RecyclerView list(Activity a) {
        return ((DragListView) a.findViewById(R.id.drag_list_view)).getRecyclerView();
    }

    private static View row(Activity a, int pos) {
        // Idling first lets the RecyclerView lay out after a change.
        // findViewHolderForAdapterPosition returns null for rows not laid out, and the tall screen
        // set in @Config leaves room for every row these tests use.
        idle();
        return list(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static AutoCompleteTextView field(Activity a, int pos) {
        return row(a, pos).findViewById(R.id.editPlayerName);
    }

    /** Row texts: "#" for a hat row, the player's name otherwise. */
    private static String rows(Activity a) {
        // A row shows its name view only for a player, so a hidden name view marks a hat row. For
        // example, one hat above two players gives "#,Ann,Bob", and four empty player fields give
        // ",,,".
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) {
            View r = row(a, i);
            s.add(r.findViewById(R.id.nameView).getVisibility() == View.VISIBLE
                    ? ((TextView) r.findViewById(R.id.editPlayerName)).getText().toString() : "#");
        }
        return String.join(",", s);
    }

    private static MenuItem menuItem(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void menu(Activity a, int id) {
        // Asserting visibility first stops the test from firing an action the screen hides, since
        // performIdentifierAction would run it anyway.
        assertTrue(menuItem(a, id).isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Picks the chooser dialog's row with the given text. */
    private static void choose(String text) {
        // Reads the most recent dialog. The first row whose text matches exactly is clicked; if
        // nothing matches, the AssertionError names the missing row.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.itemsLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.textView);
            if (t.getText().toString().equals(text)) {
                t.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no chooser row " + text);
    }

    /** Drags the row at from by its handle onto the row at to, as a finger would. */
    private static void drag(Activity a, int from, int to) {
        DragListView dl = a.findViewById(R.id.drag_list_view);
        View handle = row(a, from).findViewById(R.id.dragView);
        int[] h = new int[2], d = new int[2];
        handle.getLocationInWindow(h);
        dl.getLocationInWindow(d);
        // Touch coordinates must be relative to the DragListView, so the handle's window position
        // minus the list's, plus half the handle size, gives the handle's centre in list space.
        // For example, a 40×40 handle at window (350, 600) in a list at (0, 100) gives x 370, y
        // 520.
        float x = h[0] - d[0] + handle.getWidth() / 2f, y = h[1] - d[1] + handle.getHeight() / 2f;
        View target = row(a, to);
        // The drop point is three quarters down a lower target or a quarter down a higher one,
        // which aims past the target's middle in the direction of travel.
        float ty = target.getTop() + target.getHeight() * (to > from ? 0.75f : 0.25f);
        touch(dl, MotionEvent.ACTION_DOWN, x, y);
        // Twenty evenly spaced moves stand in for a finger. From y 520 to 820, each step adds 15.
        for (int i = 1; i <= 20; i++) touch(dl, MotionEvent.ACTION_MOVE, x, y + (ty - y) * i / 20);
        touch(dl, MotionEvent.ACTION_UP, x, ty);
        // Two seconds of looper time let the drop settle before rows are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(View v, int action, float x, float y) {
        // Each event uses the current uptime for both its down and event times. Idling 20 ms after
        // each event moves the looper clock forward between touches.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Players are joined by commas and teams by "|" in team order, for example "Ann,Cid|Dan,Eve".
     * Comparing this string checks both membership and order.
     */
    private static String teams(GameDto game) {
        List<String> s = new ArrayList<>();
        for (TeamDto team : game.getTeams()) {
            List<String> names = new ArrayList<>();
            for (PlayerDto p : team.getPlayers()) names.add(p.getName());
            s.add(String.join(",", names));
        }
        return String.join("|", s);
    }

    /** The game the screen gave back to the players screen on Continue. */
    private GameDto finish(CustomPlayersActivity custom) {
        // The screen must have finished with RESULT_OK, and the GameDto is read back from the
        // "game" extra of its result intent.
        assertTrue(custom.isFinishing());
        ShadowActivity sa = shadowOf(custom);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        return (GameDto) sa.getResultIntent().getSerializableExtra("game");
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The item at the position is cast to a HatItem, so it must be a hat row; a player row throws
     * ClassCastException.
     */
    private static int hat(Activity a, int pos) {
        return ((CustomPlayersListAdapter.HatItem) ((CustomPlayersListAdapter) ((DragListView) a.findViewById(R.id.drag_list_view))
                .getAdapter()).getItems().get(pos)).getHatNumber();
    }

    @Test
    public void namesWithTossMakeTheTeamsAndGoOnToWords() {
        CustomPlayersActivity custom = open();
        // Four empty player rows and no hat row: with the toss ticked by default, hats are hidden,
        // and so are the from-previous and add-team actions.
        assertEquals(",,,", rows(custom));
        assertTrue(((CheckBox) custom.findViewById(R.id.checkBox)).isChecked());
        assertFalse(menuItem(custom, R.id.action_create_teams_from_prev).isVisible());
        assertFalse(menuItem(custom, R.id.action_add_custom_team).isVisible());
        String[] names = {"Ann", "Bob", "Cid", "Dan"};
        for (int i = 0; i < 4; i++) field(custom, i).setText(names[i]);
        Spinner spinner = custom.findViewById(R.id.spinnerTeamsCount);
        // With four players the spinner offers two counts, and index 1 gives two teams of two, as
        // the following assertions check.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        idle();
        custom.findViewById(R.id.textViewContinue).performClick();
        idle();
        GameDto game = finish(custom);
        assertEquals(2, game.getTeams().size());
        List<String> all = new ArrayList<>();
        for (TeamDto team : game.getTeams()) {
            assertEquals(2, team.getPlayers().size());
            for (PlayerDto p : team.getPlayers()) all.add(p.getName());
        }
        // The toss shuffles players, so only team sizes and the full set of names are checked, not
        // who plays with whom.
        assertTrue(all.containsAll(Arrays.asList(names)));
        assertTrue(game.getSettings().isUseCustomNames());

        // Handing the result to the players screen makes it go on to CustomWordsActivity carrying
        // the same teams.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        Intent words = shadowOf(caller).getNextStartedActivity();
        assertEquals(CustomWordsActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(teams(game), teams((GameDto) words.getSerializableExtra("game")));

        // The game gets its words, is played and saved; next time its names and teams are offered.
        game.addWord(new WordDto("owl").setCustom(true));
        // Saving synchronously makes this game one the custom screen can offer next time. The
        // chooser titles it with the game_num string followed by the game's id.
        GameSaveService.saveSync("words", game, custom);
        String[] saved = teams(game).split("\\|");
        int hat0 = game.getTeams().get(0).getHatNumber();
        String gameTitle = custom.getString(R.string.game_num) + game.getId();
        back();
        custom = next();
        // Reopened, the screen fills in the names from the last game.
        assertEquals("Ann,Bob,Cid,Dan", rows(custom));
        menu(custom, R.id.action_clear_all);
        assertEquals(",,,", rows(custom));
        assertFalse(menuItem(custom, R.id.action_clear_all).isVisible());
        AutoCompleteTextView typed = field(custom, 0);
        // Typing "D" narrows the autocomplete to the one earlier name that starts with it.
        typed.setText("D");
        idle();
        assertEquals(1, typed.getAdapter().getCount());
        assertEquals("Dan", typed.getAdapter().getItem(0));
        menu(custom, R.id.action_create_teams_from_prev);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.itemsLayout);
        // The chooser's first row lists the saved game's names joined by ", ". Sorting them
        // removes any dependence on team order.
        List<String> listed = Arrays.asList(((TextView) items.getChildAt(0).findViewById(R.id.textViewNames)).getText().toString().split(", "));
        Collections.sort(listed);
        assertEquals(Arrays.asList(names), listed);
        choose(gameTitle);
        assertFalse(((CheckBox) custom.findViewById(R.id.checkBox)).isChecked());
        // Choosing the saved game switches the toss off and rebuilds its teams as hat rows, latest
        // team first. Each team keeps its hat, so the last hat row carries the first saved team's
        // hat.
        assertEquals("#," + saved[1] + ",#," + saved[0], rows(custom)); // newest team first
        assertEquals(hat0, hat(custom, 3));
    }

    @Test
    public void teamsArrangedByHand() {
        CustomPlayersActivity custom = open();
        String[] names = {"Ann", "Bob", "Cid", "Dan"};
        for (int i = 0; i < 4; i++) field(custom, i).setText(names[i]);
        // without the toss the typed names stay, under one hat
        custom.findViewById(R.id.checkBox).performClick();
        idle();
        // With the toss off, a single hat row heads the typed names and the team-count row is
        // hidden.
        assertEquals("#,Ann,Bob,Cid,Dan", rows(custom));
        assertEquals(View.GONE, custom.findViewById(R.id.teamsCountLayout).getVisibility());
        menu(custom, R.id.action_add_custom_team);
        // Adding a team appends an empty hat row with a hat different from the first.
        assertEquals("#,Ann,Bob,Cid,Dan,#", rows(custom));
        assertNotEquals(hat(custom, 0), hat(custom, 5));
        // Two drags from row 3 to row 5 move the last two players under the new hat.
        // "#,Ann,Bob,Cid,Dan,#" becomes "#,Ann,Bob,Dan,#,Cid", then "#,Ann,Bob,#,Cid,Dan".
        drag(custom, 3, 5);
        drag(custom, 3, 5);
        assertEquals("#,Ann,Bob,#,Cid,Dan", rows(custom));
        // Player numbers restart within each team: Dan is second under the second hat.
        assertEquals("2", ((TextView) row(custom, 5).findViewById(R.id.textViewPlayerNumber)).getText().toString());
        int before = hat(custom, 3);
        // Tapping a hat changes that team's hat, and it stays distinct from the other team's.
        row(custom, 3).findViewById(R.id.hatImage).performClick();
        assertNotEquals(before, hat(custom, 3));
        assertNotEquals(hat(custom, 0), hat(custom, 3));

        menu(custom, R.id.action_add_custom_player);
        field(custom, 6).setText("Eve");
        // After Eve is added, long-clicking Bob and removing him leaves Ann alone in her team.
        // Continue is then refused with the team-size warning, and the screen stays open.
        field(custom, 2).performLongClick();
        choose(custom.getString(R.string.custom_players_remove_player));
        assertEquals("#,Ann,#,Cid,Dan,Eve", rows(custom));
        custom.findViewById(R.id.textViewContinue).performClick();
        idle();
        assertEquals(custom.getString(R.string.warning_team_size_less_than_2), dialogText());
        assertFalse(custom.isFinishing());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Dragging Cid up from row 3 to row 2 puts him with Ann, giving "#,Ann,Cid,#,Dan,Eve".
        // Then a third, empty team is added and removed again through its hat's long click.
        drag(custom, 3, 2);
        menu(custom, R.id.action_add_custom_team);
        assertEquals("#,Ann,Cid,#,Dan,Eve,#", rows(custom));
        row(custom, 6).findViewById(R.id.hatImage).performLongClick();
        choose(custom.getString(R.string.custom_players_remove_team));
        assertEquals("#,Ann,Cid,#,Dan,Eve", rows(custom));
        int hat1 = hat(custom, 0), hat2 = hat(custom, 3);
        custom.findViewById(R.id.textViewContinue).performClick();
        idle();
        GameDto game = finish(custom);
        // Teams come back in list order, each with the hat shown on its hat row.
        assertEquals("Ann,Cid|Dan,Eve", teams(game));
        assertEquals(hat1, game.getTeams().get(0).getHatNumber());
        assertEquals(hat2, game.getTeams().get(1).getHatNumber());

        // back on the players screen with 3 players: the teams made by hand come back, cut to 3
        back();
        ((Spinner) caller.findViewById(R.id.spinnerPlayersCount)).setSelection(2);
        // With three players, the hand-made teams return cut from the end, dropping Eve.
        custom = next();
        assertFalse(((CheckBox) custom.findViewById(R.id.checkBox)).isChecked());
        assertEquals("#,Ann,Cid,#,Dan", rows(custom));
        // clear all empties the names and keeps the team removed just before
        row(custom, 3).findViewById(R.id.hatImage).performLongClick();
        choose(custom.getString(R.string.custom_players_remove_team));
        menu(custom, R.id.action_clear_all);
        assertEquals("#,,", rows(custom));
    }

    @Test
    public void emptyNamesAreRefusedAndThreePlayersMayPlayInPairs() {
        CustomPlayersActivity custom = open();
        // Continuing with every name empty is refused with the empty-names warning.
        custom.findViewById(R.id.textViewContinue).performClick();
        idle();
        assertEquals(custom.getString(R.string.custom_players_warning_empty_names), dialogText());
        assertFalse(custom.isFinishing());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        field(custom, 0).setText("Ann");
        field(custom, 1).setText("Bob");
        field(custom, 2).setText("Cid");
        // Removing the fourth row leaves three players, and the team-count spinner then offers
        // only one count.
        field(custom, 3).performLongClick();
        choose(custom.getString(R.string.custom_players_remove_player));
        assertEquals("Ann,Bob,Cid", rows(custom));
        assertEquals(1, ((Spinner) custom.findViewById(R.id.spinnerTeamsCount)).getCount());
        custom.findViewById(R.id.textViewContinue).performClick();
        idle();
        // Three players trigger the size-three warning. Accepting it makes three pairs: each name
        // appears twice but never twice in one team, and each team gets its own hat.
        assertEquals(custom.getString(R.string.warning_team_size_eq_3), dialogText());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        GameDto game = finish(custom);
        assertEquals(3, game.getTeams().size());
        List<String> all = new ArrayList<>();
        Set<Integer> hats = new HashSet<>();
        for (TeamDto team : game.getTeams()) {
            assertEquals(2, team.getPlayers().size());
            assertNotEquals(team.getPlayers().get(0).getName(), team.getPlayers().get(1).getName());
            for (PlayerDto p : team.getPlayers()) all.add(p.getName());
            hats.add(team.getHatNumber());
        }
        assertEquals(3, hats.size());
        Collections.sort(all);
        assertEquals("Ann,Ann,Bob,Bob,Cid,Cid", String.join(",", all));
    }
}
