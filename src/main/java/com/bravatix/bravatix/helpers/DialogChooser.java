/*
 * Builds and shows a dialog listing titled items, each tied to its own listener. Items are added
 * in order through the chained addItem calls, and show inflates one row per item in that order,
 * optionally from a custom layout passed to a view handler with the item's data. Clicking a row's
 * title runs that item's listener, then the onDismiss callback, then closes the dialog. The custom
 * layout and handler are single fields, so the last five-argument addItem sets them for every row,
 * including rows added through the other overloads.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogChooser {

    private Context context;
    private List<DataContainer> items = new ArrayList<>();
    /**
     * DataContainer does not override equals or hashCode, so two items with the same title remain
     * separate keys.
     */
    private HashMap<DataContainer, Listener> listeners = new HashMap<>();
    private AlertDialog alertDialog;
    private OnDismiss onDismiss;
    private ViewHandler viewHandler;
    private Integer customViewId;

    public DialogChooser(Context context) {
        this.context = context;
    }

    public DialogChooser addItem(Integer titleResId, Listener listener) {
        return addItem(context.getResources().getText(titleResId).toString(), listener);
    }

    public DialogChooser addItem(String title, Listener listener) {
        DataContainer dataContainer = new DataContainer();
        dataContainer.text = title;
        items.add(dataContainer);
        listeners.put(dataContainer, listener);
        return this;
    }

    public DialogChooser addItem(String title, Listener listener, Object data, Integer viewId, ViewHandler handler) {
        DataContainer dataContainer = new DataContainer();
        dataContainer.text = title;
        dataContainer.data = data;
        items.add(dataContainer);
        listeners.put(dataContainer, listener);
        // Overwrites any earlier handler and layout; they apply to every row built by show, not
        // only this item.
        viewHandler = handler;
        customViewId = viewId;
        return this;
    }

    public DialogChooser onDismiss(OnDismiss onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public DialogChooser show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialogStyle);
        View view = View.inflate(context, R.layout.dialog_chooser, null);
        LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.itemsLayout);

        // Ends up holding the divider view of the last row built, which is hidden so no line
        // trails the final item.
        View lastItemLine = null;

        for (final DataContainer container : items) {
            View childView;
            if (customViewId == null) {
                childView = View.inflate(context, R.layout.dialog_chooser_item, null);
            }
            else {
                // A custom layout must contain R.id.textView, or setText on the null title view
                // throws; R.id.cv is optional.
                childView = View.inflate(context, customViewId, null);
            }

            TextView titleView = (TextView) childView.findViewById(R.id.textView);
            titleView.setText(container.text);
            // Null when the layout has no R.id.cv, which leaves nothing to hide if this is the
            // last row.
            lastItemLine = childView.findViewById(R.id.cv);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!listeners.containsKey(container)) {
                        return;
                    }
                    // The listener runs before dismiss, so it sees the dialog still open.
                    listeners.get(container).onItemSelected();
                    dismiss();
                }
            });
            if (viewHandler != null) {
                viewHandler.onSetView(childView, container.data);
            }
            itemsLayout.addView(childView);
        }
        if (lastItemLine != null) {
            lastItemLine.setVisibility(View.GONE);
        }
        // Each call to show builds a new dialog from the current items and replaces the stored
        // one.
        alertDialog = builder.setView(view).show();
        return this;
    }

    /**
     * Called only from a row click, so the onDismiss callback does not run when the dialog is
     * closed another way, such as by the back button.
     */
    private void dismiss() {
        if (onDismiss != null) {
            onDismiss.onDismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public interface Listener {
        void onItemSelected();
    }

    public interface ViewHandler {
        void onSetView(View view, Object data);
    }

    public interface OnDismiss {
        void onDismiss();
    }

    private static class DataContainer {
        public String text;
        public Object data;
    }
}
