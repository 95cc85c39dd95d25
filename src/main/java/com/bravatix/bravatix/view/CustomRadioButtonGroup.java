/*
 * Makes any collection of RadioButtons act as one exclusive group without a RadioGroup layout.
 * When a button becomes checked, every button is unchecked, that button is checked again, and the
 * caller's listener is told. The one-argument constructor passes a listener that does nothing.
 */
package com.bravatix.bravatix.view;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.Collection;

public class CustomRadioButtonGroup {

    public CustomRadioButtonGroup(Collection<RadioButton> radioButtons) {
        this(radioButtons, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

            }
        });
    }

    public CustomRadioButtonGroup(final Collection<RadioButton> radioButtons,
                                  final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        for (final RadioButton radioButton : radioButtons) {
            // This replaces any checked-change listener already set on each button.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Only one button of the group stays checked
                    if (isChecked) {
                        // Any other button that was checked is unchecked here, so its listener
                        // passes false on to the caller's listener before this button's true is
                        // passed on.
                        disableAll(radioButtons);
                        // disableAll also unchecks this button, so it has to be checked again
                        // here.
                        radioButton.setChecked(true);
                    }
                    // The caller is also told about unchecks, each with isChecked false.
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            });
        }
    }

    private void disableAll(Collection<RadioButton> buttons) {
        for (RadioButton radioButton : buttons) {
            radioButton.setChecked(false);
        }
    }
}
