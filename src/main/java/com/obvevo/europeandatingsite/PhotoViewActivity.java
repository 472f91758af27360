/*
 * Shows one full image: Ion loads the URL from the "image_url" extra as a bitmap into the screen's
 * image view.
 */
package com.obvevo.europeandatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        String image_url = getIntent().getStringExtra("image_url");
        Ion.with(this).load(image_url).withBitmap().intoImageView((ImageView) findViewById(R.id.imageView));
    }
}
