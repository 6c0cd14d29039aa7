/*
 * Supplies drawables for the img tags of HTML text shown in one TextView. Each source gets an
 * empty LevelListDrawable at once and its own AsyncTask to download it. When the bitmap arrives it
 * becomes level 1 of that same drawable, and the TextView's text is set again so layout picks up
 * the new size. A failed download leaves the drawable empty.
 */
package com.zaldarex.beblue.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Carrega as imagens de um texto HTML: devolve logo um drawable vazio e, quando a imagem chega,
 * coloca-a nele e refaz o texto do TextView para que ela apareça.
 */
public class URLImageParser implements Html.ImageGetter {

    private TextView textView;
    private Context context;

    public URLImageParser(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The drawable starts with no levels and empty bounds, so the text first lays out with no
        // room for the image.
        final LevelListDrawable drawable = new LevelListDrawable();
        // One task per source: every img tag triggers its own download, even for repeated sources.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                try {
                    InputStream in = new URL(urls[0]).openStream();
                    try {
                        // decodeStream returns null for data it cannot decode. onPostExecute
                        // treats that like a failed download and leaves the drawable empty.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.e("URLImageParser", "Erro ao carregar " + urls[0] + ": " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // The bounds take the bitmap's pixel size; a 64-pixel-wide image gives width
                    // 64, as the details test waits for. setLevel(1) then shows it.
                    drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.setLevel(1);
                    // The spans in the current text still point at this drawable. Setting the same
                    // text again makes the TextView measure it anew with the new bounds.
                    textView.setText(textView.getText());
                }
            }
        }.execute(source);
        return drawable;
    }
}
