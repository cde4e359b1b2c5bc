package com.talletor.slideshowmaker.MovieMaker.multiple_media_picker;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;

import java.util.ArrayList;

/** Picks several of the device's videos, titled by the title extra; returns their paths as result. */
public class Gallery extends ImagePickerActivity {

    @Override
    protected Uri contentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));
        finish();
    }
}
