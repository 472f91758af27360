/*
 * Spinner adapter over a list the caller owns and hands to APIHelper.getPlaces; each entry shows
 * as its Name through ProfilePlace.toString.
 */
package com.obvevo.europeandatingsite;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ProfilePlaceAdapter extends ArrayAdapter<ProfilePlace> {

    public ProfilePlaceAdapter(Context context, List<ProfilePlace> profilePlaceList) {
        super(context, android.R.layout.simple_spinner_item, profilePlaceList);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
