// Stand-in for android-gif-drawable's GifDrawable: shows the first frame of the file (no native GIF decoder here).
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running;

    public GifDrawable(File file) throws IOException {
        super(BitmapFactory.decodeFile(file.getPath()));
        if (getBitmap() == null) throw new IOException("not an image: " + file);
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
