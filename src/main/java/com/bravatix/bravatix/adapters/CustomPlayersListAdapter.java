/*
 * Backs a drag-and-drop list of teams, where the flat item list mixes HatItem entries, each
 * heading a team, with the PlayerItem entries that follow it up to the next hat. Each item is
 * wrapped in a Pair keyed by its uid, which serves as its stable id. After any structural change,
 * updateItems must run to renumber players within each team, set their draggability from
 * tossEnabled, and give each new player a TextWatcher that writes edited names back into the item.
 * ViewHolder binds rows and opens remove dialogs on long press. The optional listener hears when a
 * player is removed.
 */
package com.bravatix.bravatix.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DialogChooser;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomPlayersListAdapter extends DragItemAdapter<Pair<Long, CustomPlayersListAdapter.DraggableListItem>, CustomPlayersListAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private Context mContext;
    /**
     * Every watcher created so far, kept so a bound text field can be stripped of any watcher
     * before it shows another player; it is static and each constructor replaces it with a new
     * empty list.
     */
    private static List<TextWatcher> watchers;
    private List<String> customNames;
    private DraggableListListener listener;
    /**
     * When true, player rows are marked not draggable; the flag is applied only by updateItems.
     */
    private boolean tossEnabled;

    public void setListener(DraggableListListener listener) {
        this.listener = listener;
    }

    public CustomPlayersListAdapter(Context context, List<DraggableListItem> items, List<String> customNames, boolean tossEnabled) {
        mLayoutId = R.layout.item_custom_player_draggable;
        mGrabHandleId = R.id.dragView;
        mDragOnLongPress = false;
        mContext = context;
        this.customNames = customNames;
        watchers = new ArrayList<>();
        // Stable ids come from getItemId, which returns each Pair's uid.
        setHasStableIds(true);
        List<Pair<Long, DraggableListItem>> itemPairs = new ArrayList<>();
        for (DraggableListItem item : items) {
            itemPairs.add(new Pair(item.uid, item));
        }
        setItemList(itemPairs);
        this.tossEnabled = tossEnabled;
        // Runs before any bind so players already have numbers and watchers when first shown.
        updateItems();
    }

    public static class DraggableListItem {
        Long uid;

        public DraggableListItem() {
            // The identity hash is fixed for the object's lifetime, so the Pair key and the item's
            // uid stay in step.
            this.uid = (long) System.identityHashCode(this);
        }
    }

    public static class PlayerItem extends DraggableListItem {
        String name;
        Integer number;
        boolean draggable;
        TextWatcher textWatcher;

        public PlayerItem(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    public static class HatItem extends DraggableListItem {
        Integer hatNumber;

        public HatItem(Integer hatNumber) {
            this.hatNumber = hatNumber;
        }

        public Integer getHatNumber() {
            return hatNumber;
        }
    }

    /**
     * Only stores the flag; rows change after the next updateItems and rebind.
     */
    public void setTossEnabled(boolean tossEnabled) {
        this.tossEnabled = tossEnabled;
    }

    /**
     * Walks items in list order, counting players and resetting the count at each hat; for [Hat,
     * P, P, Hat, P] the players get 1, 2, then 1.
     */
    public void updateItems() {
        int counter = 0;
        for (DraggableListItem item : getItems()) {
            if (item instanceof PlayerItem) {
                final PlayerItem playerItem = (PlayerItem) item;

                counter++;
                playerItem.number = counter;
                playerItem.draggable = !tossEnabled;

                // A watcher is made once per player, so repeated calls never stack several
                // watchers on one item.
                if (playerItem.textWatcher == null) {
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Edits go straight into the item, which is where getItems callers
                            // read names from.
                            playerItem.name = editable.toString();
                        }
                    };
                    playerItem.textWatcher = watcher;
                    watchers.add(watcher);
                }
            }
            // player numbering restarts with each team
            if (item instanceof HatItem) {
                counter = 0;
            }
        }
    }

    /**
     * Removes by position without renumbering; removePlayer calls updateItems afterwards.
     */
    public void remove(int position) {
        mItemList.remove(position);
        notifyDataSetChanged();
    }

    public void addHatItem() {
        // The new hat gets a number chosen with all current hat numbers passed as taken.
        DraggableListItem newHatItem = new HatItem(getPossibleHatNumber());
        mItemList.add(new Pair(newHatItem.uid, newHatItem));
        notifyDataSetChanged();
        // updateItems gives the new entry its draggability and, for players, a number and a
        // watcher.
        updateItems();
    }

    public void addPlayer() {
        DraggableListItem newPlayerItem = new PlayerItem("");
        mItemList.add(new Pair(newPlayerItem.uid, newPlayerItem));
        notifyDataSetChanged();
        updateItems();
    }

    private void removePlayer(PlayerItem playerItem) {
        int i = 0;
        // Matches by reference, so only this exact item goes even if another player has the same
        // name; the loop breaks right after removing, so the changed list is not iterated further.
        for (Pair<Long, DraggableListItem> item : mItemList) {
            if (item.second == playerItem) {
                remove(i);
                break;
            }
            i++;
        }
        updateItems();
        if(listener != null) {
            listener.onPlayerRemoved();
        }
    }

    /**
     * Removes the hat plus every player after it up to the next hat or the list end; for [H1, P,
     * P, H2, P], removing H1 drops the first three. No renumbering is needed because numbering
     * restarts at each hat.
     */
    private void removeTeam(DraggableListItem hatItem) {
        List<Pair<Long, DraggableListItem>> itemsToRemove = new ArrayList<>();
        boolean afterHat = false;
        for (Pair<Long, DraggableListItem> item : mItemList) {
            if (item.second == hatItem) {
                itemsToRemove.add(item);
                afterHat = true;
            }
            else if (afterHat && item.second instanceof  PlayerItem) {
                itemsToRemove.add(item);
            }
            else if (afterHat && item.second instanceof  HatItem) {
                break;
            }
        }
        mItemList.removeAll(itemsToRemove);
        notifyDataSetChanged();
    }

    public void setItems(List<DraggableListItem> items) {
        List<Pair<Long, DraggableListItem>> itemPairs = new ArrayList<>();
        for (DraggableListItem item : items) {
            itemPairs.add(new Pair(item.uid, item));
        }
        setItemList(itemPairs);
        updateItems();
    }

    /**
     * Builds a new list, so changing it does not change the adapter; use setItems to apply
     * changes.
     */
    public List<DraggableListItem> getItems() {
        List<DraggableListItem> resultItems = new ArrayList<>();
        for (Pair<Long, DraggableListItem> item : mItemList) {
            resultItems.add(item.second);
        }

        return resultItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.setView(mItemList.get(position).second, position);
        // The tag is the whole Pair, uid and item.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        View separatorView;
        View nameView;
        TextView textViewPlayerNumber;
        ImageView hatImage;
        ImageView dragView;
        AutoCompleteTextView autoCompleteTextView;

        ViewHolder(final View itemView) {
            // Passes the handle id and the long-press flag from the fields set in the constructor
            // on to the drag library.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            separatorView = itemView.findViewById(R.id.separatorView);
            nameView = itemView.findViewById(R.id.nameView);
            textViewPlayerNumber = (TextView) itemView.findViewById(R.id.textViewPlayerNumber);
            hatImage = (ImageView) itemView.findViewById(R.id.hatImage);
            dragView = (ImageView) itemView.findViewById(R.id.dragView);
            dragView.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);
            autoCompleteTextView = (AutoCompleteTextView) itemView.findViewById(R.id.editPlayerName);
            // Suggestions come from customNames, and a tap shows them even before typing.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    android.R.layout.simple_list_item_1, customNames);
            autoCompleteTextView.setAdapter(adapter);
            autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoCompleteTextView.showDropDown();
                }
            });
            // On player rows, setView replaces this clearing handler with the remove dialog.
            autoCompleteTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    autoCompleteTextView.setText("");
                    return true;
                }
            });
        }

        void setView(final DraggableListItem item, int position) {
            if (item instanceof HatItem) {
                final HatItem hatItem = (HatItem)item;
                // Hat rows hide the name field and show the separator, so a hat reads as a team
                // divider.
                nameView.setVisibility(View.GONE);
                separatorView.setVisibility(View.VISIBLE);
                hatImage.setImageDrawable(HatImagesHelper.getTeamEmptyHat(mContext, hatItem.hatNumber));
                hatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This hat's own number is among the taken numbers passed, along with
                        // every other hat's.
                        hatItem.hatNumber = getPossibleHatNumber();
                        hatImage.setImageDrawable(HatImagesHelper.getTeamEmptyHat(mContext, hatItem.hatNumber));
                    }
                });
                hatImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new DialogChooser(mContext).addItem(R.string.custom_players_remove_team, new DialogChooser.Listener() {
                            @Override
                            public void onItemSelected() {
                                removeTeam(item);
                            }
                        }).show();
                        // Consumes the long click, so releasing it does not also change the hat.
                        return true;
                    }
                });
            }
            if (item instanceof PlayerItem) {
                final PlayerItem playerItem = (PlayerItem)item;
                nameView.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.GONE);
                if (playerItem.draggable) {
                    dragView.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE rather than GONE keeps the handle's space, so names line up
                    // whether or not dragging is allowed.
                    dragView.setVisibility(View.INVISIBLE);
                }
                textViewPlayerNumber.setText("" + playerItem.number);

                // The view may have been bound to another player, whose watcher would copy this
                // setText into that player's name; detaching every known watcher first prevents
                // that.
                for (TextWatcher watcher : watchers) {
                    autoCompleteTextView.removeTextChangedListener(watcher);
                }
                autoCompleteTextView.setText(playerItem.getName());
                // Attached after setText, so only the user's edits reach this player's item.
                autoCompleteTextView.addTextChangedListener(playerItem.textWatcher);
                autoCompleteTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new DialogChooser(mContext).addItem(R.string.custom_players_remove_player, new DialogChooser.Listener() {
                            @Override
                            public void onItemSelected() {
                                removePlayer(playerItem);
                            }
                        }).show();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Gathers the numbers of all hats in the list, including any being renumbered, and asks
     * HatImagesHelper for a random hat given those as the exclude list.
     */
    private Integer getPossibleHatNumber() {
        List<Integer> takenNumbers = new ArrayList<>();
        for (Pair<Long, DraggableListItem> item : mItemList) {
            if (item.second instanceof HatItem) {
                takenNumbers.add(((HatItem) item.second).hatNumber);
            }
        }
        return HatImagesHelper.getRandomHatExclude(takenNumbers);
    }

    public interface DraggableListListener {
        void onPlayerRemoved();
    }
}
