package game.syronor.kemcoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images bundled in the assets.
 */
public class BitmapLoader {
    /** The decoded asset image, or null when it is missing or not an image. */
    public static Bitmap getBitmapFromAsset(Context context, String fileName){
        Bitmap bmp = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        }
        return bmp;
    }
}
