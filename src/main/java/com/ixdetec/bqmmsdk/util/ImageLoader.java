/*
 * Loads an image into an ImageView: with returns a Builder, the optional setters configure it, and
 * load starts the work. A URL is fetched through the HTTP executor, and a file path is read on a
 * worker thread. Both paths decode through decode and end in deliver, which runs on the main
 * thread and checks the shared latest map, so a stale result never overwrites a newer request for
 * the same view.
 */
package com.ixdetec.bqmmsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.concurrent.WorkerPool;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

/**
 * The SDK's one image loader: loads a URL or a file path into an ImageView off the main thread.
 * Callbacks run on the main thread; a view given a newer source ignores older loads.
 */
public class ImageLoader {
    /**
     * The latest source asked for each view; touched only on the main thread.
     */
    private static final WeakHashMap<ImageView, Object> latest = new WeakHashMap<>();

    public static Builder with(ImageView view) {
        return new Builder(view);
    }

    public static class Builder {
        private final ImageView view;
        private String placeholder;
        private Runnable onLoaded;
        private Runnable onFailed;

        private Builder(ImageView view) {
            this.view = view;
        }

        /**
         * A drawable resource shown until the image arrives; a plain grey shape when the app has
         * no drawable of that name.
         */
        public Builder placeholder(String drawableName) {
            placeholder = drawableName;
            return this;
        }

        public Builder onLoaded(Runnable onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder onFailed(Runnable onFailed) {
            this.onFailed = onFailed;
            return this;
        }

        public void load(final Object src) {
            // The placeholder is applied only when it is set before load, since load reads it at
            // once.
            if (placeholder != null) {
                view.setImageDrawable(placeholderDrawable(view.getContext(), placeholder));
            }
            // Weak keys let a discarded view be collected while its load is pending; deliver
            // removes the entry once the result lands.
            latest.put(view, src);
            // String.valueOf turns a null source into the text "null", which takes the file
            // branch; any other object is loaded through its toString.
            final String path = String.valueOf(src);
            if (path.matches("^https?://.*")) {
                HttpExecutor.executeGet(path, null, new HttpRequest.HttpCallback<Drawable>(
                        TaskCallback.ExecType.UI) {
                    @Override
                    protected void onSuccess(Drawable drawable) {
                        deliver(src, drawable);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        deliver(src, null);
                    }
                }, new ResponseParser<Drawable>() {
                    @Override
                    public Drawable parse(InputStream stream) throws IOException {
                        // Bytes that cannot be decoded give a null drawable, which deliver treats
                        // like a failure.
                        return decode(view.getResources(), stream);
                    }
                });
            } else {
                WorkerPool.post(() -> {
                    Drawable drawable = null;
                    try (InputStream in = new FileInputStream(path)) {
                        drawable = decode(view.getResources(), in);
                    } catch (IOException e) {
                        // A read error leaves drawable null, so the load is delivered as a failure
                        // rather than lost.
                        e.printStackTrace();
                    }
                    final Drawable result = drawable;
                    Scheduler.mainHandler.post(() -> deliver(src, result));
                });
            }
        }

        private void deliver(Object src, Drawable drawable) {
            // Sources are compared by identity. After load(a) and then load(b), a's result finds b
            // in the map and is dropped. If b lands first, it removes the entry, and a then finds
            // null and is dropped too.
            if (latest.get(view) != src) return;
            latest.remove(view);
            if (drawable != null) {
                view.setImageDrawable(drawable);
                // Animated drawables from decode stay still until they are started.
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
                if (onLoaded != null) onLoaded.run();
            } else if (onFailed != null) {
                onFailed.run();
            }
        }
    }

    private static Drawable placeholderDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? context.getResources().getDrawable(id) : new ColorDrawable(0xFFE5E5E5);
    }

    /**
     * An animated drawable for a GIF where the platform decodes one (API 28), else the first
     * frame; null when the bytes are no image.
     */
    private static Drawable decode(Resources resources, InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; the whole image is
        // buffered in memory.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        byte[] bytes = out.toByteArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            } catch (Exception e) {
                // Falls back to the first frame below.
            }
        }
        android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // BitmapFactory returns null for bytes it cannot decode, and that null becomes a failed
        // load.
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
