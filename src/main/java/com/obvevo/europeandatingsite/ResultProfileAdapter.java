/*
 * Renders result profiles in row_profile rows: the username, a line with age and place, and the
 * photo loaded by Ion with the launcher icon as a placeholder.
 */
package com.obvevo.europeandatingsite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.List;

public class ResultProfileAdapter extends ArrayAdapter<ResultProfile> {

    public ResultProfileAdapter(Context context, List<ResultProfile> resultProfileList) {
        super(context, R.layout.row_profile, resultProfileList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; the name, description and image are set
        // on each call, so a reused row shows none of its old values.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_profile, parent, false);
        }
        ResultProfile resultProfile = getItem(position);

        ((TextView) convertView.findViewById(R.id.textViewUsername)).setText(resultProfile.Username);
        // Age is "" without a birth date or when the date does not parse, so a row reads e.g. "23,
        // Berlin" or ", Berlin".
        String age = TextUtils.isEmpty(resultProfile.BirthDate) ? "" : Helper.BirthDateToAge(resultProfile.BirthDate);
        ((TextView) convertView.findViewById(R.id.textViewDescription)).setText(
                TextUtils.join(", ", new String[]{age, resultProfile.Place}));
        Ion.with((ImageView) convertView.findViewById(R.id.imageView))
                .placeholder(R.drawable.ic_launcher)
                .load(resultProfile.Photo);
        return convertView;
    }
}
