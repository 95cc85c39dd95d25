/*
 * Supplies the two pages of a ViewPager. Position 0 is a CommandsFragment and position 1 a
 * GameFragment, and both get the same GameService. The game fragment is created up front and
 * reused, while each getItem call for position 0 builds a new commands fragment. Tab titles come
 * from setTab1Name and setTab2Name, so those should be called before the pager asks for titles.
 * showError and hideError forward to the errorHelper of whichever fragments exist.
 */
package com.bravatix.bravatix.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bravatix.bravatix.activity.fragments.CommandsFragment;
import com.bravatix.bravatix.activity.fragments.GameFragment;
import com.bravatix.bravatix.service.game.GameService;

public class GamePageAdapter extends FragmentStatePagerAdapter {
    private GameFragment gameFragment;
    private CommandsFragment commandsFragment;
    private GameService gameService;
    
    private String tab1Name;
    private String tab2Name;

    public GamePageAdapter(FragmentManager manager, GameService gameService) {
        super(manager);
        this.gameService = gameService;
        // Created in the constructor so that showError and hideError can reach it before the pager
        // has asked for page 1.
        this.gameFragment = new GameFragment();
        this.gameFragment.setGameService(gameService);
    }

    public void setTab1Name(String tab1Name) {
        this.tab1Name = tab1Name;
    }

    public void setTab2Name(String tab2Name) {
        this.tab2Name = tab2Name;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                // A fresh fragment each time, because FragmentStatePagerAdapter may call getItem
                // again after it has destroyed a page; the field keeps the latest one for error
                // forwarding.
                commandsFragment = new CommandsFragment();
                commandsFragment.setGameService(gameService);
                return commandsFragment;

            case 1:
                if (gameFragment == null) {
                    gameFragment = new GameFragment();
                    gameFragment.setGameService(gameService);
                }
                return gameFragment;
        }

        // Positions other than 0 and 1 give null; getCount keeps the pager inside that range.
        return null;
    }

    /**
     * Тупой хак т.к. иначе не обновляются данные в фрагменте
     */
    @Override
    public int getItemPosition(Object object) {
        // On notifyDataSetChanged, POSITION_NONE makes the pager remove the game page and call
        // getItem(1) again, which returns the same gameFragment instance; the commands page stays
        // where it is.
        if (object instanceof GameFragment) {
            return POSITION_NONE;
        }
        
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? tab1Name : tab2Name;
    }

    public void showError(int error) {
        // Either fragment may not exist yet or may not have set its errorHelper, so each one is
        // checked before forwarding.
        if (gameFragment != null && gameFragment.errorHelper != null) {
            gameFragment.errorHelper.showError(error);
        }
        if (commandsFragment != null && commandsFragment.errorHelper != null) {
            commandsFragment.errorHelper.showError(error);
        }
    }

    public void hideError() {
        if (gameFragment != null && gameFragment.errorHelper != null) {
            gameFragment.errorHelper.hideError();
        }
        if (commandsFragment != null && commandsFragment.errorHelper != null) {
            commandsFragment.errorHelper.hideError();
        }
    }
}
