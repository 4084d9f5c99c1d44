/*
 * Provides a base map Fragment whose map operations are empty hooks for a map-specific subclass to
 * override, along with shared helpers for distance markers. calDistBase picks a marker spacing
 * from a route's total distance and stores it in a static field that getDistBase returns later, so
 * the spacing must be computed before markers are labelled with it. getWaypointIcon turns a
 * distance into a bitmap through the inner IconFactory drawable, which paints a waypoint image
 * with the distance number and unit label centred on it.
 */
package com.norrono.map;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IMapSnapshotCallback;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class MapFrame extends Fragment {

    public static final int START_POINT = 1;
    public static final int WAY_POINT = 2;
    public static final int END_POINT = 3;
    public static final int DETAIL_POINT = 4;
    /**
     * The field is static, so the last spacing from calDistBase is shared by every instance. It
     * stays 0.0 until calDistBase first runs.
     */
    private static Double mDistBase = 0.0;

    public Object getMap() {
        return null;
    }
    public void centerMap() { };
    public void addTrack(PolylineOptions options) { };
    public void addTrack(List<LatLng> points) { };
    public void addConvertTrack(List<LatLng> points) { };
    public void setPanEnable(boolean enable) { };
    public void getMapScreenShot(IMapSnapshotCallback cb) { };
    public void setMarkerData(Object obj, ArrayList<Integer> dist) { };
    /**
     * Uses a default size of 24 by 40 and hands it to the three-argument overload that the
     * subclass implements.
     */
    public void setMarker(int type) {
        setMarker(type, 24, 40);
    }
    public void setMarker(int type, int w, int h) { };
    public void switchTrack() { };

    /**
     * When Helper.getUnitType() returns 1, the threshold is passed through Helper.mileToKilometer;
     * otherwise it is left unchanged. This lets the one table in calDistBase serve both unit
     * settings.
     */
    private Double getDistByUnit(Double km) {
        return (Helper.getUnitType()==1)? Helper.mileToKilometer(km) : km;
    }

    /**
     * Thresholds are tested from largest down, each with a strict greater-than, so exactly one
     * spacing is chosen. With a unit type other than 1, a distance of 30000 fails 200000 and
     * 50000, passes 22000 and yields 5000. Exactly 22000 falls through to 2000, and anything up to
     * 11000, including zero, gets 1000.
     */
    protected Double calDistBase(int distance) {
        if (distance > getDistByUnit((double) 200000)) {
            mDistBase = getDistByUnit((double) 20000);
        } else if (distance > getDistByUnit((double) 50000)) {
            mDistBase = getDistByUnit((double) 10000);
        } else if (distance > getDistByUnit((double) 22000)) {
            mDistBase = getDistByUnit((double) 5000);
        } else if (distance > getDistByUnit((double) 11000)) {
            mDistBase = getDistByUnit((double) 2000);
        } else {
            mDistBase = getDistByUnit((double) 1000);
        }

        return mDistBase;
    }

    protected Double getDistBase() {
        return mDistBase;
    }

    /**
     * This is a non-static inner class because it reads strings and dimensions through the
     * enclosing fragment's getString and getResources. It can therefore only be built while the
     * fragment is attached.
     */
    public class IconFactory extends Drawable {

        private final Paint paint;
        private final Paint paintUnit;
        private final String text;
        private String mUnitStr;
        private int mWidth = 0;
        private int mHeight = 0;

        public IconFactory(String text, int width, int height) {
            mWidth = width;
            mHeight = height;
            this.text = text;
            mUnitStr = getString(Helper.getUnitString(EUnitType.Distance));
            paintUnit = getPaint(getResources().getDimensionPixelSize(R.dimen.map_distance_unit));
            // Labels longer than two characters (100 and up) use the map_distance_small size;
            // shorter labels use map_distance.
            if(text.length()>2)
                paint = getPaint(getResources().getDimensionPixelSize(R.dimen.map_distance_small));
            else
                paint = getPaint(getResources().getDimensionPixelSize(R.dimen.map_distance));
        }

        public Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set before drawing, so draw works on the full bitmap area.
            this.setBounds(0, 0, mWidth, mHeight);
            this.draw(canvas);
            return bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            // The waypoint image is decoded and scaled to the icon size on every draw, and the
            // text is then laid over it.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.waypoint);
            b = b.createScaledBitmap(b, mWidth, mHeight, false);
            canvas.drawBitmap(b, 0, 0, paint);

            int gap = getResources().getDimensionPixelSize(R.dimen.map_distance_gap);
            // Baselines are stacked using the height of an A glyph. The number sits at that height
            // (measured at the map_distance size) plus the gap. The unit label sits a further
            // A-height (at the unit size) plus half the gap below it.
            int yPos = getTextHeight(getResources().getDimensionPixelSize(R.dimen.map_distance)) + gap;
            // Each string is centred by subtracting its measured width from the icon width and
            // halving the result.
            canvas.drawText(text, (mWidth - paint.measureText(text)) / 2, yPos, paint);
            yPos += getTextHeight(getResources().getDimensionPixelSize(R.dimen.map_distance_unit)) + (gap/2);
            canvas.drawText(mUnitStr, (mWidth - paintUnit.measureText(mUnitStr)) / 2, yPos, paintUnit);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        private Paint getPaint(int textSize) {
            Paint paint = new Paint();

            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(6f, 0, 0, Color.BLACK);

            return paint;
        }

        /**
         * Measures the glyph A at the given size with a fresh paint, so the height does not depend
         * on the label text.
         */
        private int getTextHeight(int size){
            Paint p = new Paint();
            p.reset();
            p.setTextSize(size);
            Rect r = new Rect();
            p.getTextBounds("A", 0, 1, r);
            return r.bottom - r.top;
        }
    }

    /**
     * With unit type 1, the distance goes through Helper.kilometerToMile first. intValue then
     * truncates it, so 12.7 becomes the label 12.
     */
    protected Bitmap getWaypointIcon(Double distance, int w, int h) {
        distance = (Helper.getUnitType()==1) ? Helper.kilometerToMile(distance) : distance;
        IconFactory waypoint = new IconFactory(""+distance.intValue(), w, h);
        return waypoint.getBitmap();
    }
}
