// Stand-in for the PictureSelector library (v2-era API), written for this project's callers.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The pick whose result obtainMultipleResult reads. */
    static PictureSelectionModel last;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored here, so only pictures are ever offered, unlike PictureSelector, which
     * can also list video or audio.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /**
     * The earlier selection followed by the picked pictures, up to the pick's maximum. A file: URI
     * gives its path; a content: URI is copied into the app's cache so that a path exists. The
     * picker only offers pictures, so each is typed "image/jpeg".
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The last forResult's model is read here instead of the intent, so with no pick in this
        // process, last is null and this throws; PictureSelector reads the list from the intent.
        List<LocalMedia> result = new ArrayList<>(last.selected);
        for (int i = 0; i < uris.size() && result.size() < last.maxSelectNum; i++) {
            LocalMedia media = toMedia(last.appContext, uris.get(i), i);
            if (media != null) {
                result.add(media);
            }
        }
        return result;
    }

    private static LocalMedia toMedia(Context context, Uri uri, int n) {
        if ("file".equals(uri.getScheme())) {
            return new LocalMedia(uri.getPath(), "image/jpeg");
        }
        File dir = PictureFileUtils.getPictureCacheDir(context);
        dir.mkdirs();
        File out = new File(dir, "pic_" + System.currentTimeMillis() + "_" + n + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable item is left out of the selection.
            out.delete();
            return null;
        }
        return new LocalMedia(out.getAbsolutePath(), "image/jpeg");
    }

    /** Shows the picture at position full-screen; a tap closes it. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        // Only the picture at position is shown, with no swiping to the others, unlike
        // PictureSelector's preview, which pages through medias.
        Glide.with(activity).load(new File(medias.get(position).getPath())).into(image);
        dialog.show();
    }
}
