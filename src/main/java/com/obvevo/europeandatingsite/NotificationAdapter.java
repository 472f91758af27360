/*
 * Shows each notification as a two-line row, with its text above its creation time, reusing rows
 * the list recycles.
 */
package com.obvevo.europeandatingsite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {

    public NotificationAdapter(Context context, List<Notification> notificationList) {
        super(context, android.R.layout.simple_list_item_2, notificationList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a reused row just gets new texts.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // ClickType and ClickValue are not shown here.
        Notification notification = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(notification.Text);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(notification.CreatedAt);
        return convertView;
    }
}
