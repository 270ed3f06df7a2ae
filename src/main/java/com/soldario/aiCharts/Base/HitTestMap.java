package com.soldario.aiCharts.Base;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Region;

import java.util.ArrayList;

final class HitTestMap {
    // the fixed regions to test hit
    final ArrayList<HitTestEntry> regions;
    // the bitmap with color coded keys
    Bitmap bitmap;
    // the color codes that map to objects
    final ArrayList<Object> objects;

    HitTestMap() {
        this.regions = new ArrayList<HitTestEntry>();
        this.objects = new ArrayList<Object>();
    }

    /**
     * Codes are index + 1 with alpha 255, so a coded pixel is never 0 and is fully opaque: index 0
     * gives 0xFF000001. The same object, by equals, always gets the same code.
     */
    final int encodeObject(Object instance) {
        int index = this.objects.indexOf(instance);
        if (index == -1) {
            index = this.objects.size();
            this.objects.add(instance);
        }

        int alphaChannel = 255;
        int color = 0;

        // encode
        alphaChannel <<= 24;
        color = index;
        color |= alphaChannel;
        color++;

        return color;
    }

    // a region to hit test, with its target and optional transformation
    static final class HitTestEntry {
        public Region region = null;
        public Object target = null;
        public Matrix matrix = null;
    }

    public final void addRegion(Region region, Object target) {
        // initialize the hit test region
        final HitTestEntry entry = new HitTestEntry();
        entry.region = region;
        entry.target = target;

        // add region to the regions
        this.regions.add(entry);
    }

    public final void hitTest(float x, float y, ArrayList<Object> targets) {
        // do regions hit test when they are present
        float[] mapSet = new float[2];

        // static regions
        for (int i = 0; i < this.regions.size(); i++) {
            HitTestMap.HitTestEntry entry = this.regions.get(i);
            boolean belongs = false;

            // initialize
            mapSet[0] = x;
            mapSet[1] = y;

            // do transform to the local space
            if (entry.matrix != null) {
                // Maps the screen point into the region's local space. addRegion leaves matrix
                // null, so such regions test screen coordinates directly.
                entry.matrix.mapPoints(mapSet);
            }

            // hit test the region
            belongs = entry.region.contains((int) mapSet[0], (int) mapSet[1]);

            if (belongs) {
                // targets is appended to and never cleared; one point can yield several region
                // targets plus one bitmap target.
                targets.add(entry.target);
            }
        }

        // bitmap based hit test when there is one
        if (this.bitmap != null //
                && (x >= 0 && x < this.bitmap.getWidth()) //
                && (y >= 0 && y < this.bitmap.getHeight())) {

            // get pixel color
            int color = this.bitmap.getPixel((int) x, (int) y);

            // skip pixels that carry no code
            if (color != 0) {
                // Undoes the encoding: clearing alpha and subtracting 1 gives back the index, so
                // 0xFF000001 gives 0.
                color ^= 255 << 24;
                color -= 1;

                // get belongings object and add it to the result
                if (color >= 0 && color < this.objects.size()) {
                    targets.add(this.objects.get(color));
                }
            }
        }
    }
}
