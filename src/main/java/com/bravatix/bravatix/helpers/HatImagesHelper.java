/*
 * Maps hat numbers to drawables and picks hat numbers for teams. Two parallel lists hold the
 * filled and empty images, indexed by hat number, and share the entry at index 0. Numbers 1 to 14
 * are the ones the random and exclusion helpers hand out. getShuffledHats builds and shuffles
 * those numbers, and the random pickers take the first one left after removing exclusions.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.ArrayList;
import java.util.List;

public class HatImagesHelper {

    private static ArrayList<Integer> emptyHats = new ArrayList<Integer>() {{
        add(R.drawable.hat0);
        add(R.drawable.hat1_2);
        add(R.drawable.hat2_2);
        add(R.drawable.hat3_2);
        add(R.drawable.hat4_2);
        add(R.drawable.hat5_2);
        add(R.drawable.hat6_2);
        add(R.drawable.hat7_2);
        add(R.drawable.hat8_2);
        add(R.drawable.hat9_2);
        add(R.drawable.hat10_2);
        add(R.drawable.hat11_2);
        add(R.drawable.hat12_2);
        add(R.drawable.hat13_2);
        add(R.drawable.hat14_2);
    }};
    private static ArrayList<Integer> hats = new ArrayList<Integer>() {{
        add(R.drawable.hat0);
        add(R.drawable.hat1);
        add(R.drawable.hat2);
        add(R.drawable.hat3);
        add(R.drawable.hat4);
        add(R.drawable.hat5);
        add(R.drawable.hat6);
        add(R.drawable.hat7);
        add(R.drawable.hat8);
        add(R.drawable.hat9);
        add(R.drawable.hat10);
        add(R.drawable.hat11);
        add(R.drawable.hat12);
        add(R.drawable.hat13);
        add(R.drawable.hat14);
    }};

    public static Drawable getTeamEmptyHat(Context context, Integer hatNumber) {
        // A number at or past the list size gives null; for example, 15 against the 15 entries
        // returns null.
        if (hatNumber >= emptyHats.size()) {
            return null;
        }
        return ContextCompat.getDrawable(context, emptyHats.get(hatNumber));
    }

    public static Drawable getTeamHat(Context context, Integer hatNumber) {
        if (hatNumber >= hats.size()) {
            return null;
        }
        return ContextCompat.getDrawable(context, hats.get(hatNumber));
    }

    public static List<Integer> getShuffledHats() {
        List<Integer> shuffledHats = new ArrayList<>();
        // Fills 1 to hats.size() - 1, which is 1 to 14, leaving out 0.
        for (int i = 0; i < hats.size() - 1; i++) {
            shuffledHats.add(i + 1);
        }

        // Each slot swaps with itself or a later position, so every ordering is equally likely.
        for (int i = 0; i < shuffledHats.size(); i++) {
            // Worked bound: at i = 0 with 14 items, Math.random() lies in [0, 1), so the product
            // truncates to 0..13 and randomPosition stays in range.
            int randomPosition = i + (int) (Math.random() * (shuffledHats.size() - i));
            int swap = shuffledHats.get(i);
            shuffledHats.set(i, shuffledHats.get(randomPosition));
            shuffledHats.set(randomPosition, swap);
        }
        return shuffledHats;
    }

    public static Integer getNewHatExcludeTeams(List<TeamDto> teamDtos) {
        List<Integer> hats = new ArrayList<>();
        for (TeamDto team : teamDtos) {
            hats.add(team.getHatNumber());
        }

        // Returns the lowest number from 1 upward that no team uses; for example, teams with hats
        // 1, 2 and 4 get 3. If all 14 are taken it returns 15, which getTeamHat turns into null.
        for (int i = 1; i < HatImagesHelper.hats.size(); i++) {
            if (!hats.contains(i)) {
                return i;
            }
        }
        return HatImagesHelper.hats.size();
    }

    public static Integer getRandomHatExclude(List<Integer> excludeList) {
        List<Integer> shuffledHats = getShuffledHats();
        // removeAll drops every number found in excludeList; if all 14 are excluded the method
        // returns null.
        shuffledHats.removeAll(excludeList);
        if (shuffledHats.isEmpty()) {
            return null;
        }
        return shuffledHats.get(0);
    }

    public static int getRandomHat() {
        // The first element of a fresh shuffle, so a value from 1 to 14.
        return getShuffledHats().get(0);
    }
}
