/*
 * Edits a game's custom player list, either as one flat list whose players are later drawn into
 * teams (toss on) or as hat headers each followed by that team's players (toss off). A
 * PlayersSettings object loaded from GameSettingsService is the shared state. generatePlayerItems
 * turns it into list items for the adapter, and updatePlayerSettings writes the adapter's items
 * back into it after adds, removals, mode changes and pauses. Continue syncs the settings and
 * passes them to CustomPlayersHelper, whose callback returns the game to the caller as the result.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravatix.bravatix.LocaleManager;
import com.bravatix.bravatix.R;
import com.bravatix.bravatix.adapters.CustomPlayersListAdapter;
import com.bravatix.bravatix.dialogs.WarningDialog;
import com.bravatix.bravatix.helpers.DialogChooser;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.helpers.WarningHatException;
import com.bravatix.bravatix.helpers.customplayers.CustomPlayersHelper;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.Player;
import com.bravatix.bravatix.models.Team;
import com.bravatix.bravatix.models.settings.PlayersSettings;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.service.GameSettingsService;
import com.bravatix.bravatix.view.CheckBoxWithHintView;
import com.bravatix.bravatix.view.DefaultActionBarView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CustomPlayersActivity extends AppCompatActivity {

    private DragListView mDragListView;
    private CustomPlayersListAdapter adapter;
    private Menu menu;

    private CheckBoxWithHintView tossCheckbox;
    private RelativeLayout tossLayout;
    private RelativeLayout teamsCountLayout;
    private Spinner teamsCountSpinner;
    private TextView textViewHint;
    /**
     * Computed once in onCreate and only read by updateOptionMenu, so games saved while this
     * screen is open do not change the menu.
     */
    private Boolean hasPrevCustomCommands;
    private GameDto game;
    GameSettingsService gameSettingsService;
    PlayersSettings playersSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_players);
        DefaultActionBarView.apply(this, R.string.custom_players_title);

        // The game read from the intent extras is handed to CustomPlayersHelper and returned
        // unchanged by reference in done.
        this.game = GameSerializerHelper.getSerializedGameDtoOrDie(getIntent().getExtras());

        gameSettingsService = new GameSettingsService(this);
        this.playersSettings = gameSettingsService.get().getPlayersSettings();
        // init runs before any getter below reads the settings.
        playersSettings.init();

        this.textViewHint = (TextView) findViewById(R.id.textViewHint);

        tossCheckbox = new CheckBoxWithHintView(getBaseContext(), R.string.custom_players_menu_toss);
        tossCheckbox.setChecked(playersSettings.isTossEnabled());
        tossLayout = (RelativeLayout) findViewById(R.id.tossLayout);
        // Inserted at index 0 so the checkbox comes before the layout's other children.
        tossLayout.addView(tossCheckbox, 0);
        tossCheckbox.setOnCheckBoxClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlayerSettings();
                playersSettings.setTossEnabled(tossCheckbox.isChecked());


                // updateState rebuilds the list from playersSettings, so the list switches to the
                // layout of the new mode: flat names, or hat groups.
                updateState();

                if (tossCheckbox.isChecked()) {
                    textViewHint.setText(R.string.custom_players_toss_on_hint);
                } else {
                    textViewHint.setText(R.string.custom_players_toss_off_hint);
                }

            }
        });

        // Sets the same hint the click handler sets, so the text matches the restored checkbox
        // state before any click.
        if (tossCheckbox.isChecked()) {
            textViewHint.setText(R.string.custom_players_toss_on_hint);
        } else {
            textViewHint.setText(R.string.custom_players_toss_off_hint);
        }

        teamsCountLayout = (RelativeLayout) findViewById(R.id.teamsCountLayout);
        teamsCountSpinner = (Spinner) findViewById(R.id.spinnerTeamsCount);

        mDragListView = (DragListView) findViewById(R.id.drag_list_view);

        hasPrevCustomCommands = hasPreviousCustomCommands();
        mDragListView.setLayoutManager(new LinearLayoutManager(this));

        // Passing through a HashSet drops duplicate names, and sorting then gives a stable
        // alphabetical order.
        final ArrayList<String> allPlayers = new ArrayList<>(new HashSet<>(Player.getUniqCustomPlayerNames()));
        Collections.sort(allPlayers);

        final List<CustomPlayersListAdapter.DraggableListItem> itemsStack = generatePlayerItems(playersSettings);
        adapter = new CustomPlayersListAdapter(this, itemsStack, allPlayers, playersSettings.isTossEnabled());

        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        // With toss off the first item built by generatePlayerItems is a hat, so no player can be
        // dragged above it and end up outside every team.
        mDragListView.setCanNotDragAboveTopItem(true);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Only the adapter is told about the new order; playersSettings picks it up at the
                // next updatePlayerSettings call.
                adapter.updateItems();
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }
        });

        adapter.setListener(new CustomPlayersListAdapter.DraggableListListener() {
            @Override
            public void onPlayerRemoved() {
                // The team-count choices depend on the number of players, so they are rebuilt
                // before the settings are synced.
                updateTeamsCount();
                updatePlayerSettings();
            }
        });

        TextView textViewContinue = (TextView) findViewById(R.id.textViewContinue);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTeams();
            }
        });

        teamsCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner entries are number strings built by updateTeamsCount, so the selected
                // string parses back to the team count.
                final int selection = Integer.parseInt((String) teamsCountSpinner.getSelectedItem());
                playersSettings.setTeamsCount(selection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        updateOptionMenu();
        updateTeamsCount();
    }


    /**
     * Toss on gives one PlayerItem per name. Toss off gives each team's HatItem followed by its
     * players, e.g. teams hat1 [A, B] and hat2 [C] become Hat1, A, B, Hat2, C.
     */
    private List<CustomPlayersListAdapter.DraggableListItem> generatePlayerItems(PlayersSettings playersSettings) {
        final List<CustomPlayersListAdapter.DraggableListItem> playerItems = new ArrayList<>();
        if (playersSettings.isTossEnabled()) {
            for (String name : playersSettings.getPlayerNames()) {
                playerItems.add(new CustomPlayersListAdapter.PlayerItem(name));
            }
        } else {

            for (PlayersSettings.TeamItem team : playersSettings.getTeams()) {
                playerItems.add(new CustomPlayersListAdapter.HatItem(team.getHatNumber()));
                for (String name : team.getPlayerNames()) {
                    playerItems.add(new CustomPlayersListAdapter.PlayerItem(name));
                }

            }
        }

        return playerItems;
    }

    /**
     * Keeps PlayerItems in their order and drops hats, giving the players without team markers.
     */
    private List<CustomPlayersListAdapter.DraggableListItem> pickPlayerItems(final List<CustomPlayersListAdapter.DraggableListItem> items) {
        final List<CustomPlayersListAdapter.DraggableListItem> playerItems = new ArrayList<>();
        for (CustomPlayersListAdapter.DraggableListItem item : items) {
            if (item instanceof CustomPlayersListAdapter.PlayerItem) {
                playerItems.add(item);
            }
        }

        return playerItems;
    }

    private List<CustomPlayersListAdapter.DraggableListItem> pickItemsWithTeams(final List<CustomPlayersListAdapter.DraggableListItem> items) {

        final List<CustomPlayersListAdapter.DraggableListItem> playerItems = pickPlayerItems(items);

        // Pairs the players: 5 players give 5/2 = 2 hats, Hat1 with players 1–2 and Hat2 with
        // players 3–4, and the fifth player is appended after them by addAll.
        final int teamsCount = playerItems.size() / 2;
        final List<CustomPlayersListAdapter.DraggableListItem> preItems = new ArrayList<>();

        for (int i = 0; i < teamsCount; i++) {
            preItems.add(new CustomPlayersListAdapter.HatItem(i + 1));
            for (int j = 0; j < 2; j++) {
                if (playerItems.size() > 0) {
                    preItems.add(playerItems.remove(0));
                }
            }
        }

        preItems.addAll(playerItems);

        return preItems;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_players, menu);
        // The menu is kept so updateOptionMenu can change item visibility later; until this runs,
        // that method returns early.
        this.menu = menu;
        updateOptionMenu();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item id, known or not, is reported as handled by the true below.
        switch (item.getItemId()) {
            case R.id.action_add_custom_player:
                adapter.addPlayer();
                // Adding a player changes how many teams are possible, so the spinner choices are
                // rebuilt and the settings synced.
                updateTeamsCount();
                updatePlayerSettings();
                break;
            case R.id.action_add_custom_team:
                // Hats only exist without toss; updateOptionMenu also hides this item then.
                if (!playersSettings.isTossEnabled()) {
                    adapter.addHatItem();
                }
                break;
            case R.id.action_clear_all:
                updatePlayerSettings();
                playersSettings.clearNames();
                // After the names are cleared, updateState rebuilds the list from the cleared
                // settings.
                updateState();
                break;
            case R.id.action_create_teams_from_prev:
                createCommandsFromPrevGames();
                break;
        }

        return true;
    }

    /**
     * True when at least one stored game has custom names; this controls whether the "teams from
     * previous games" item is shown.
     */
    private boolean hasPreviousCustomCommands() {

        final List<Game> games = Game.getGamesWithCustomNames();
        if (games.size() == 0) {
            return false;
        }

        return true;
    }

    private void createCommandsFromPrevGames() {
        final DialogChooser chooser = new DialogChooser(this);
        // The counter is checked after the item is added, so it breaks once the seventh game is
        // listed (preCounter reaches 6), which caps the chooser at seven games.
        int preCounter = 0;
        for (final Game processingGame : Game.getGamesWithCustomNames()) {
            chooser.addItem(getString(R.string.game_num) + processingGame.getId(),
                    new DialogChooser.Listener() {
                        public void onItemSelected() {
                            createTeamsFromGame(processingGame);
                        }
                    },
                    processingGame,
                    R.layout.dialog_chooser_item_game_players,
                    new DialogChooser.ViewHandler() {
                        @Override
                        public void onSetView(View view, Object o) {
                            final List<Player> players = Player.byGame((Game) o);
                            final TextView textViewNames = (TextView) view.findViewById(R.id.textViewNames);
                            // Every name gets ", " appended, and the final pair is cut off below,
                            // e.g. "Ann, Bob, " becomes "Ann, Bob"; with no players the text stays
                            // empty.
                            String names = "";
                            for (Player player : players) {
                                names += player.getName() + ", ";
                            }
                            textViewNames.setText(names.length() > 2 ? names.substring(0, names.length() - 2) : names);
                        }
                    });
            if (preCounter > 5) {
                break;
            }
            preCounter++;
        }
        chooser.show();
    }

    private void createTeamsFromGame(final Game game) {
        final List<Team> teams = Team.byGame(game);
        // Teams are replaced, not merged: each team of the chosen game becomes a TeamItem with the
        // same hat number and its players' names.
        playersSettings.setTeams(new ArrayList<PlayersSettings.TeamItem>());
        for (Team team : teams) {
            final PlayersSettings.TeamItem teamItem = new PlayersSettings.TeamItem(team.getHatNumber());
            playersSettings.getTeams().add(teamItem);
            for (Player player : Player.byTeam(team)) {
                teamItem.getPlayerNames().add(player.getName());
            }
        }
        playersSettings.setPlayersCount(playersSettings.getPlayerNames().size());
        // Fixed teams need the hat layout, so toss is turned off before updateState rebuilds the
        // list.
        playersSettings.setTossEnabled(false);

        updateState();
    }

    private void updateTeamsCount() {
        if (playersSettings.isTossEnabled()) {
            // Only called for counting players when toss is on, where every adapter item is a
            // PlayerItem.
            final int realPlayersCount = adapter.getItems().size();
            final int maxTeamsCount = realPlayersCount / 2;
            final List<String> teamsCounts = new ArrayList<>();
            // "1" is always offered, and 2 up to half the player count follow, e.g. 7 players give
            // choices 1, 2, 3.
            teamsCounts.add("1");
            for (int i = 2; i <= maxTeamsCount; i++) {
                teamsCounts.add("" + i);
            }

            // A stored team count larger than the players allow is lowered to the maximum, so the
            // spinner can select it.
            if (maxTeamsCount < playersSettings.getTeamsCount()) {
                playersSettings.setTeamsCount(maxTeamsCount);
            }

            setSpinnerAdapter(teamsCountSpinner, teamsCounts, "" + playersSettings.getTeamsCount());
            teamsCountLayout.setVisibility(View.VISIBLE);
        } else {
            teamsCountLayout.setVisibility(View.GONE);
        }
    }

    private void updateState() {
        // The adapter items are rebuilt from the settings first, and updatePlayerSettings then
        // writes those same items back, so settings and list agree afterwards.
        tossCheckbox.setChecked(playersSettings.isTossEnabled());
        adapter.setTossEnabled(playersSettings.isTossEnabled());
        adapter.setItems(generatePlayerItems(playersSettings));

        updateOptionMenu();
        updateTeamsCount();
        updatePlayerSettings();
    }

    private void updateOptionMenu() {
        // Null until onCreateOptionsMenu has stored the menu.
        if (menu == null) {
            return;
        }
        final MenuItem addCustomTeam = menu.findItem(R.id.action_add_custom_team);
        final MenuItem actionClearAll = menu.findItem(R.id.action_clear_all);
        final MenuItem actionCreateTeamsFromPrevGames = menu.findItem(R.id.action_create_teams_from_prev);

        // Clear all is shown only while the settings hold a name that is not empty.
        actionClearAll.setVisible(playersSettings.hasNotEmptyNames());

        if (playersSettings.isTossEnabled()) {
            addCustomTeam.setVisible(false);
        } else {
            addCustomTeam.setVisible(true);
        }

        actionCreateTeamsFromPrevGames.setVisible(hasPrevCustomCommands);
    }

    /**
     * Replaces the spinner's adapter and selects the first entry equal to selectedItemName; if no
     * entry matches, setSelection is never called.
     */
    private void setSpinnerAdapter(Spinner spinner, List<String> items, String selectedItemName) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.view_simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.view_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        int preCount = 0;
        for (String item : items) {
            if (item.equals(selectedItemName)) {
                spinner.setSelection(preCount);
                break;
            }
            preCount++;
        }
    }

    private void createTeams() {
        // Syncs first so the helper sees the current list, including edits not yet written back.
        updatePlayerSettings();
        final CustomPlayersHelper newPlayersHelper = new CustomPlayersHelper(this, game);
        final CustomPlayersHelper.OnCreated onCreated = new CustomPlayersHelper.OnCreated() {
            @Override
            public void run() {
                done(game);
            }
        };
        try {
            if (playersSettings.isTossEnabled()) {
                newPlayersHelper.createTeamsWithToss(playersSettings, onCreated, this);
            } else {
                newPlayersHelper.createTeamsWithoutToss(playersSettings, onCreated, this);
            }
        } catch (WarningHatException e) {
            new WarningDialog(this, e.getStringId());
        }
    }

    private void done(final GameDto game) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        // The caller gets RESULT_OK with the game under the key "game".
        intent.putExtra("game", game);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleManager before the activity uses it.
        super.attachBaseContext(LocaleManager.wrap(base));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh service is loaded on every resume; onPause writes the current playersSettings
        // into it and saves.
        gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is synced into the settings first so the save includes the latest edits.
        updatePlayerSettings();
        gameSettingsService.get().setPlayersSettings(playersSettings);
        gameSettingsService.save();
    }


    /**
     * Replaces the teams in playersSettings with teams built from the adapter's current items, and
     * returns the same object.
     */
    private PlayersSettings updatePlayerSettings() {
        final List<CustomPlayersListAdapter.DraggableListItem> items = adapter.getItems();

        playersSettings.setTeams(new ArrayList<PlayersSettings.TeamItem>());
        // Toss on: one TeamItem with hat 1 holds every player, with null or blank names stored as
        // "" so the number of players stays the same.
        if (playersSettings.isTossEnabled()) {
            final PlayersSettings.TeamItem team = new PlayersSettings.TeamItem(1);
            playersSettings.setTeams(new ArrayList<PlayersSettings.TeamItem>());
            playersSettings.getTeams().add(team);
            for (CustomPlayersListAdapter.DraggableListItem item : items) {
                if (!(item instanceof CustomPlayersListAdapter.PlayerItem)) {
                    continue;
                }
                CustomPlayersListAdapter.PlayerItem player = ((CustomPlayersListAdapter.PlayerItem) item);
                if (player.getName() == null || player.getName().trim().isEmpty()) {
                    team.getPlayerNames().add("");
                } else {
                    team.getPlayerNames().add(player.getName().trim());
                }
            }
        } else {
            // Toss off: each hat starts a new team and every later player joins the most recent
            // one, e.g. Hat2, " Ann ", Hat1, Bob gives hat 2 [Ann] and hat 1 [Bob]; players listed
            // before any hat are dropped.
            PlayersSettings.TeamItem teamItem = null;
            for (CustomPlayersListAdapter.DraggableListItem item : items) {
                if (item instanceof CustomPlayersListAdapter.HatItem) {
                    final CustomPlayersListAdapter.HatItem hatItem = (CustomPlayersListAdapter.HatItem) item;
                    teamItem = new PlayersSettings.TeamItem(hatItem.getHatNumber());
                    playersSettings.getTeams().add(teamItem);
                } else {
                    CustomPlayersListAdapter.PlayerItem player = ((CustomPlayersListAdapter.PlayerItem) item);
                    if (teamItem != null) teamItem.getPlayerNames().add(player.getName().trim());
                }
            }
        }

        // The player count is derived from the names just rebuilt, so it includes "" entries kept
        // in toss mode.
        playersSettings.setPlayersCount(playersSettings.getPlayerNames().size());

        return playersSettings;
    }

}
