/*
 * A place choice: the spinner shows Name, while searches and updates send Code.
 */
package com.obvevo.europeandatingsite;

public class ProfilePlace {
    public String Code;
    public String Name;

    // Shown by ProfilePlaceAdapter
    @Override
    public String toString() {
        return Name;
    }
}
