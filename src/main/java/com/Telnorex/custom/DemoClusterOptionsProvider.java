/*
 * Supplies the icon of each marker cluster. The number of markers picks a cached icon, and when
 * there is none it draws one whose size follows the digit count and the screen density. Both
 * paints are set up once in the constructor and shared by every drawing. The cache is keyed by
 * count and never cleared, so every distinct count seen keeps its bitmap descriptor.
 */
package com.Telnorex.custom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.Telnorex.R;
import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cluster is drawn as a circle in the app's colour with its marker count; the circle widens
 * with each digit. One icon is made per count and reused.
 */
public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

    private final Map<Integer, BitmapDescriptor> icons = new HashMap<Integer, BitmapDescriptor>();
    private final float density;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DemoClusterOptionsProvider(Resources resources) {
        density = resources.getDisplayMetrics().density;
        circlePaint.setColor(resources.getColor(R.color.primaryColor, null));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 is in dp; multiplying by the density gives the pixel size the Paint expects.
        textPaint.setTextSize(14 * density);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int count = markers.size();
        BitmapDescriptor icon = icons.get(count);
        if (icon == null) {
            String text = String.valueOf(count);
            // 24 dp plus 8 dp per digit: count 7 gives 32 dp, count 125 gives 48 dp, which at
            // density 2 is 64 and 96 pixels.
            int size = (int) ((24 + 8 * text.length()) * density);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A radius of half the side makes the circle fill the square bitmap; the corners stay
            // transparent.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
            // The ascent is negative, so subtracting ascent and descent before halving centres the
            // glyphs: size 64, ascent -26 and descent 7 give a baseline at (64 + 26 - 7) / 2 =
            // 41.5.
            canvas.drawText(text, size / 2f, (size - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            icons.put(count, icon);
        }
        return new ClusterOptions().icon(icon);
    }
}
