/*
 * Makes radio buttons act as one exclusive choice even when they sit in different parents. Both
 * constructors attach one shared click listener to each button; on any click it unchecks every
 * member, then checks the clicked button.
 */
package com.mirator.controls;

import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class PlainRadioGroup {

    List<RadioButton> mRadios = new ArrayList<>();

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override public void onClick(View v) {
            for(RadioButton rb : mRadios){
                ViewParent p = rb.getParent();
                // Only a parent of exactly class RadioGroup is cleared as a whole; other parents,
                // subclasses included, get this button unchecked directly.
                if(p.getClass().equals(RadioGroup.class)){
                    ((RadioGroup)p).clearCheck();
                }
                else{
                    rb.setChecked(false);
                }
            }
            // Any RadioButton, including a subclass, is checked after the others are unchecked.
            if(v instanceof RadioButton)
                ((RadioButton)v).setChecked(true);
        }
    };

    public PlainRadioGroup(View parent, int... btnIds){
        for (int btnId : btnIds) {
            RadioButton raditoButton = (RadioButton) parent.findViewById(btnId);
            // Ids not found under the parent are skipped.
            if(raditoButton!=null){
                mRadios.add(raditoButton);
                raditoButton.setOnClickListener(onClick);
            }
        }
    }

    public PlainRadioGroup(RadioButton... radios){
        for (RadioButton radio : radios) {
            mRadios.add(radio);
            radio.setOnClickListener(onClick);
        }
    }
}
