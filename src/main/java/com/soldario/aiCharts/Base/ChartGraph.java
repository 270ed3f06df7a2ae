package com.soldario.aiCharts.Base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Graphics engine used for chart rendering (2D canvas and off-screen 3D).
 */
public final class ChartGraph {
    /**
     * Target canvas that is used to apply all drawing operations.
     */
    private Canvas canvas;
    /**
     * Painter.
     */
    private final Paint paint = new Paint();
    /**
     * Rectangle being clipped.
     */
    private Rect clipBounds;
    /**
     * Off-screen rendering helper.
     */
    private OffscreenRenderer offscreen = null;
    /**
     * Off-screen enabled state (used for hit-test).
     */
    private boolean offscreenEnabled = false;
    /**
     * Color mapper used for object encoding.
     */
    private HitTestMap colorMapper = new HitTestMap();
    /**
     * Mesh buffer.
     */
    private MeshBuffer mesh = new MeshBuffer();
    /**
     * Weak reference to the off-screen renderer.
     */
    private WeakReference<OffscreenRenderer> offscreenRef = null;

    public ChartGraph() {
    }

    public ChartGraph(final Canvas canvas) {
        this.canvas = canvas;
    }

    final void configure(final boolean antialiasing, final boolean offscreen) {
        // Antialiasing is set on the shared paint that all 2D shape drawing uses.
        this.paint.setAntiAlias(antialiasing);
        this.offscreenEnabled = offscreen;
    }

    final void setColorMapper(HitTestMap colorMapper) {
        this.colorMapper = colorMapper;
        // Requires the off-screen renderer, i.e. a prior beginFrame(). The mapper reads hit-test
        // colors from the back bitmap.
        this.colorMapper.bitmap = this.offscreen.backBitmap;
    }

    final void attachCanvas(final Canvas value, final Rect clipBounds) {
        canvas = value;
        this.clipBounds = clipBounds;
    }

    final void finish() {
        // flip off-screen front buffer to main
        if (offscreen != null) {
            // The off-screen bitmap covers only clipBounds, so it is drawn back at clipBounds'
            // top-left corner.
            canvas.drawBitmap(offscreen.frontBitmap, clipBounds.left, clipBounds.top, null);
        }

        if (offscreen != null) {
            offscreen.release();
            offscreen = null;
        }

        // After finish(), getCanvas() returns null until attachCanvas() is called again.
        canvas = null;
    }

    /**
     * Needs clipBounds from attachCanvas(), since the off-screen surfaces are sized to it.
     */
    final void beginFrame(Rect oglBounds, View3D camera) {
        // create off-screen surface if there is none
        if (offscreen == null) {
            offscreen = new OffscreenRenderer(clipBounds);
            offscreen.clearBuffers();
        }

        // adjust rendering viewport
        offscreen.setViewport(oglBounds, camera);
    }

    static void reset() {
       
    }

    /**
     * Returns an active canvas.
     */
    public final Canvas getCanvas() {
        // While 3D is active, 2D drawing through getCanvas() lands in the front bitmap on top of
        // the GL output and reaches the target canvas in finish().
        if (offscreen != null) return offscreen.bitmapCanvas;
        return this.canvas;
    }

    /**
     * Drawing the rectangle.
     * @param bounds rectangle bounds
     * @param attrs attribute for point. It used to get border and background settings.
     */
    public final void drawRect(final RectF bounds, final ChartPointAttributes attrs) {
        this.drawRect(bounds, attrs, attrs.getBackColor());
    }

    /**
     * Drawing the rectangle.
     * @param bounds rectangle bounds
     * @param attrs point attributes. It used to get border settings
     * @param backColor background color
     */
    public final void drawRect(final RectF bounds, final ChartPointAttributes attrs, int backColor) {
        // filled rect
        final int borderColor = attrs.getBorderColor();
        final Drawable drawable = attrs.getBackDrawable();
        // Draws on the attached canvas, not the bitmap canvas that getCanvas() returns while 3D is
        // active. A background drawable takes precedence over the plain fill.
        if (drawable != null) {
            // Floor and ceil make the image cover the fractional rectangle fully; e.g. left 10.4
            // becomes 10 and right 20.2 becomes 21.
            drawable.setBounds((int) FloatMath.floor(bounds.left), (int) FloatMath.floor(bounds.top),
                    (int) FloatMath.ceil(bounds.right), (int) FloatMath.ceil(bounds.bottom));

            // set optional image filter
            if (attrs.isBackFilterEnabled()) {
                // With a drawable, backColor only tints it by multiplication and is never filled
                // on its own.
                drawable.setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }

            // draw image over clip region
            drawable.draw(this.canvas);
        } else if (backColor != Color.TRANSPARENT) {
            this.paint.setColor(backColor);
            this.paint.setStyle(Paint.Style.FILL);
            this.canvas.drawRect(bounds, this.paint);
        }

        // stroke rect
        if (borderColor != Color.TRANSPARENT) {
            this.paint.setColor(borderColor);
            this.paint.setStrokeWidth(attrs.getLineWidth());
            this.paint.setPathEffect(attrs.getPathEffect());
            this.paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawRect(bounds, this.paint);
        }
    }

    /**
     * Rect stroking.
     * @param bounds rectangle bounds.
     * @param attrs attrs for point. It used to get border settings.
     */
    public final void strokeRect(final RectF bounds, final ChartPointAttributes attrs) {
        final int borderColor = attrs.getBorderColor();
        if (borderColor != Color.TRANSPARENT) {
            this.paint.setColor(borderColor);
            this.paint.setStrokeWidth(attrs.getLineWidth());
            this.paint.setPathEffect(attrs.getPathEffect());
            this.paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawRect(bounds, this.paint);
        }
    }

    /**
     * Stroking the path with the background color of the point.
     * @param path path to stroke
     * @param attrs attrs for point. It used to get line and color settings.
     */
    public final void strokePath(final Path path, final ChartPointAttributes attrs) {
        this.strokePath(path, attrs, attrs.getBackColor());
    }

    /**
     * Stroking the path.
     * @param path path to stroke
     * @param attrs attrs for point. It used to get line width and path effect.
     * @param backColor line color
     */
    public final void strokePath(final Path path, final ChartPointAttributes attrs, int backColor) {
        if (backColor != Color.TRANSPARENT) {
            this.paint.setColor(backColor);
            this.paint.setStrokeWidth(attrs.getLineWidth());
            this.paint.setPathEffect(attrs.getPathEffect());
            this.paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawPath(path, this.paint);
        }
    }

    /**
     * Filling the path.
     * @param path path to fill
     * @param attrs attrs for point. It used to get background settings.
     * @param bounds filling area
     */
    public final void fillPath(final Path path, final ChartPointAttributes attrs, final Rect bounds) {
        final int backColor = attrs.getBackColor();

        final Drawable drawable = attrs.getBackDrawable();
        if (drawable != null) {
            // Saving and restoring around the image keeps the shape clip from affecting later
            // drawing. Each save here pairs with the restore below.
            this.canvas.save(Canvas.CLIP_SAVE_FLAG);

            // clip to the path of a shape
            this.canvas.clipPath(path);

            // draw background image
            drawable.setBounds(bounds);

            // set optional image filter
            if (attrs.isBackFilterEnabled()) {
                drawable.setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }

            // draw image over clip region
            drawable.draw(this.canvas);

            // restore the clip
            this.canvas.restore();

        } else if (backColor != Color.TRANSPARENT) {
            this.paint.setColor(backColor);
            this.paint.setStyle(Paint.Style.FILL);
            this.canvas.drawPath(path, this.paint);
        }
    }

    /**
     * Painting the path. If image background is used it will be clipped by comprehensive path.
     * @param path comprehensive path
     * @param attrs attrs for point. It used to get borders and backColors settings.
     * @param bounds bounds of the background image
     */
    public final void drawPath(final Path path, final ChartPointAttributes attrs, final Rect bounds) {
        int backColor = attrs.getBackColor();
        final int borderColor = attrs.getBorderColor();

        final Drawable drawable = attrs.getBackDrawable();
        if (drawable != null) {
            this.canvas.save(Canvas.CLIP_SAVE_FLAG);

            // clip to the path of a shape
            this.canvas.clipPath(path);

            // draw background image
            drawable.setBounds(bounds);

            // set optional image filter
            if (attrs.isBackFilterEnabled()) {
                drawable.setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }

            // draw image over clip region
            drawable.draw(this.canvas);

            // restore the clip
            this.canvas.restore();
        } else if (backColor != Color.TRANSPARENT) {
            this.paint.setColor(backColor);
            this.paint.setStyle(Paint.Style.FILL);
            this.canvas.drawPath(path, this.paint);
        }

        // stroke rect
        if (borderColor != Color.TRANSPARENT) {
            // The border is drawn after the fill or image so it stays on top.
            this.paint.setColor(borderColor);
            this.paint.setStrokeWidth(attrs.getLineWidth());
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setPathEffect(attrs.getPathEffect());
            this.canvas.drawPath(path, this.paint);
        }
    }

    /**
     * Draws the line.
     * @param startPoint the point representing start of the line
     * @param endPoint the point representing end of the line
     * @param attrs point style
     */
    public final void drawLine(PointF startPoint, PointF endPoint, final ChartPointAttributes attrs) {
        final int backColor = attrs.getBackColor();

        if (backColor != Color.TRANSPARENT) {
            this.paint.setColor(backColor);
            this.paint.setStrokeWidth(attrs.getLineWidth());
            this.paint.setPathEffect(attrs.getPathEffect());
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }
    }

    /**
     * Measures rotated text dimensions.
     */
    static float measureRotatedText(final String text, final Paint painter, final float rot, final PointF output) {
        final float textWidth = painter.measureText(text);
        final float textHeight = painter.getTextSize();

        if (rot != 0) {
            // 0.017453292 is π/180, which turns degrees into radians. The result is the bounding
            // box of the rotated text; e.g. width 100 and height 20 at 90° give 20 × 100.
            final float cosVal = Math.abs(FloatMath.cos((rot * 0.017453292f)));
            final float sinVal = Math.abs(FloatMath.sin((rot * 0.017453292f)));
            output.x = (cosVal * textWidth + sinVal * textHeight);
            output.y = (cosVal * textHeight + sinVal * textWidth);
        } else {
            output.set(textWidth, textHeight);
        }
        // Returns the unrotated width, which drawRotatedText expects as textWidth.
        return textWidth;
    }

    /**
     * Utility method for drawing text rotated around the center of the target rectangle.
     * @param text text to draw
     * @param target rectangle whose center is the text center
     * @param rotation rotation angle in degrees
     * @param textWidth measured width of the text
     * @param textPaint text paint
     */
    final void drawRotatedText(final String text, final Rect target, final float rotation, final float textWidth,
            final Paint textPaint) {
        final Canvas canvas = getCanvas();

        final float xPos = target.centerX();
        final float yPos = target.centerY();
        // Shifting left by half the width and down by half the text size minus the descent centers
        // the text on the target center; e.g. width 80 starts 40 pixels left of it.
        final float delta = -0.5f * textWidth;
        final float offset = 0.5f * textPaint.getTextSize() - textPaint.descent();
        if (rotation != 0) {
            // Only the matrix is saved; the restore below undoes the translate and rotate.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(xPos, yPos);
            canvas.rotate(rotation);

            // draw the text (must be after we do translate/rotate because we
            // are drawing the text "origin" at 0,0)
            canvas.drawText(text, delta, offset, textPaint);

            // restore the canvas matrix to its original state
            canvas.restore();
        } else {
            canvas.drawText(text, xPos + delta, yPos + offset, textPaint);
        }
    }

    /**
     * Draws box in 3d space using specified bounds.
     * @param x1 min value for x axis
     * @param y1 min value for y axis
     * @param z1 min value for z axis
     * @param x2 max value for x axis
     * @param y2 max value for y axis
     * @param z2 max value for z axis
     * @param attrs point style
     */
    public final void drawBox3D(float x1, float y1, float z1, float x2, float y2, float z2, final ChartPointAttributes attrs) {
        // Each face has its own four vertices (24 instead of 8), so it carries its own normal and
        // UV corners and shades flat. The order matches FACE_INDICES.
        final int backColor = attrs.getBackColor();

        // define mesh normals and texture coordinates
        mesh.reset();

        // front
        mesh.addVertex(x1, y1, z1, 0, 0, -1, 0, 0, backColor);
        mesh.addVertex(x1, y2, z1, 0, 0, -1, 0, 1, backColor);
        mesh.addVertex(x2, y2, z1, 0, 0, -1, 1, 1, backColor);
        mesh.addVertex(x2, y1, z1, 0, 0, -1, 1, 0, backColor);

        // back
        mesh.addVertex(x1, y1, z2, 0, 0, 1, 0, 0, backColor);
        mesh.addVertex(x1, y2, z2, 0, 0, 1, 0, 1, backColor);
        mesh.addVertex(x2, y2, z2, 0, 0, 1, 1, 1, backColor);
        mesh.addVertex(x2, y1, z2, 0, 0, 1, 1, 0, backColor);

        // top
        mesh.addVertex(x1, y1, z1, 0, 1, 0, 0, 0, backColor);
        mesh.addVertex(x1, y1, z2, 0, 1, 0, 0, 1, backColor);
        mesh.addVertex(x2, y1, z2, 0, 1, 0, 1, 1, backColor);
        mesh.addVertex(x2, y1, z1, 0, 1, 0, 1, 0, backColor);

        // bottom
        mesh.addVertex(x1, y2, z1, 0, -1, 0, 0, 0, backColor);
        mesh.addVertex(x1, y2, z2, 0, -1, 0, 0, 1, backColor);
        mesh.addVertex(x2, y2, z2, 0, -1, 0, 1, 1, backColor);
        mesh.addVertex(x2, y2, z1, 0, -1, 0, 1, 0, backColor);

        // left
        mesh.addVertex(x1, y1, z1, -1, 0, 0, 0, 0, backColor);
        mesh.addVertex(x1, y2, z1, -1, 0, 0, 0, 1, backColor);
        mesh.addVertex(x1, y2, z2, -1, 0, 0, 1, 1, backColor);
        mesh.addVertex(x1, y1, z2, -1, 0, 0, 1, 0, backColor);

        // right
        mesh.addVertex(x2, y1, z1, 1, 0, 0, 0, 0, backColor);
        mesh.addVertex(x2, y2, z1, 1, 0, 0, 0, 1, backColor);
        mesh.addVertex(x2, y2, z2, 1, 0, 0, 1, 1, backColor);
        mesh.addVertex(x2, y1, z2, 1, 0, 0, 1, 0, backColor);

        // define indices
        mesh.addIndices(MeshBuffer.FACE_INDICES);

        // draw all
        final GL10 gl = this.offscreen.gl;
        mesh.draw(gl);

        // Hit-test pass: the same mesh is drawn again into the back surface in one flat color that
        // encodes this point, then the main surface is bound again. It must come after the visible
        // draw because setColor switches the current surface.
        if (offscreenEnabled) {
            offscreen.setColor(colorMapper.encodeObject(attrs));
            mesh.draw(gl);
            offscreen.bindMainSurface();
        }
    }

    /**
     * Draws convex polygon in 3D space using specified vertices.
     * @param vertices polygon vertices (x, y, z triples)
     * @param pointCount number of vertices
     * @param color polygon color
     */
    public final void drawPoly3D(float[] vertices, int pointCount, int color) {
        // pointCount must be at least 3. computeNormal reads the first nine floats, and every
        // vertex gets that single normal.
        short[] indices = new short[3 * (pointCount - 2)];
        float[] normal = new float[3];

        // define indices
        int offset = 0;
        mesh.reset();

        // add face vertices
        int input = 0;
        computeNormal(vertices, normal);
        for (int i = 0; i < pointCount; i++) {
            mesh.addVertex(vertices[input++], vertices[input++], vertices[input++], normal[0], normal[1], normal[2], 0, 0,
                    color);
        }

        // prepare indices
        for (int i = 0, index = pointCount - 2; i < index; i++) {
            indices[offset++] = 0;
            indices[offset++] = (short) (i + 1);
            indices[offset++] = (short) (i + 2);
        }
        // Fan triangulation from vertex 0, valid for convex polygons only: pointCount 5 gives
        // (0,1,2), (0,2,3), (0,3,4), 9 indices.
        mesh.addIndices(indices);

        // draw all
        mesh.draw(this.offscreen.gl);
    }

    /**
     * Draws polygon outline in 3D space using specified vertices.
     * @param vertices polygon vertices
     * @param pointCount number of vertices
     * @param color polygon color
     */
    public final void drawWireframe3D(float[] vertices, int pointCount, int color) {
        short[] indices = new short[2 * pointCount];
        float[] normal = new float[3];

        // define indices
        int offset = 0;
        mesh.reset();

        // add face vertices
        int input = 0;
        computeNormal(vertices, normal);
        for (int i = 0; i < pointCount; i++) {
            mesh.addVertex(vertices[input++], vertices[input++], vertices[input++], normal[0], normal[1], normal[2], 0, 0,
                    color);
        }

        // prepare indices
        for (int i = 0; i < pointCount; i++) {
            // Each vertex i pairs with its predecessor, and vertex 0 pairs with the last vertex to
            // close the outline; 4 points give (3,0), (0,1), (1,2), (2,3).
            indices[offset++] = (short) (i == 0 ? pointCount - 1 : i - 1);
            indices[offset++] = (short) (i);
        }
        mesh.addIndices(indices);

        // draw all
        mesh.drawLines(this.offscreen.gl);
    }

    /**
     * Draws cylinder from specified bounds.
     * @param x center point along the X axe
     * @param y center point along the Y axe
     * @param z center point along the Z axe
     * @param width cylinder width
     * @param topHeight cylinder top height
     * @param topDepth cylinder top depth
     * @param bottomHeight cylinder bottom height
     * @param bottomDepth cylinder bottom depth
     * @param horizontal rotate to horizontal
     * @param attrs point style
     */
    public final void drawCylinder3D(float x, float y, float z, float width, float topHeight, float topDepth,
            float bottomHeight, float bottomDepth, boolean horizontal, ChartPointAttributes attrs) {
        mesh.reset();
        int backColor = attrs.getBackColor();

        // define mesh vertices
        float height1 = width / 2;
        // Both start as half the width. Below they become the two end coordinates along the
        // cylinder axis: x ± width/2 when horizontal, otherwise y ± width/2.
        float height2 = width / 2;

        // prepare geometry data
        float scalerTop = topHeight / topDepth;
        // These ratios bend the side normals on an elliptical cross-section in the horizontal
        // branch. A zero topDepth or bottomDepth makes them infinite.
        float invScalerTop = 1.0f / scalerTop;
        float scalerBottom = bottomHeight / bottomDepth;
        float invScalerBottom = 1.0f / scalerBottom;
        int segments = 12; // to control tesselation

        // top cups
        int vCupTop1, vCupTop2, vCupTop3, vCupTop4;
        if (horizontal) {
            float buf = x - height1;
            height2 = x + height2;
            height1 = buf;

            // The two cap centers are added first, so on a freshly reset mesh they take indices 0
            // and 1.
            vCupTop1 = mesh.addVertex(height1, y, z, 1, 0, 0, 0, 0, backColor);
            vCupTop2 = mesh.addVertex(height2, y, z, -1, 0, 0, 0, 0, backColor);
        } else {
            float buf = y + height1;
            height2 = y - height2;
            height1 = buf;

            vCupTop1 = mesh.addVertex(x, height1, z, 0, 1, 0, 0, 0, backColor);
            vCupTop2 = mesh.addVertex(x, height2, z, 0, -1, 0, 0, 0, backColor);
        }

        // generate
        for (int n = 0; n <= segments; n++) {
            // With 12 segments the mesh has 2 cap centers plus 13 rings of 4, i.e. 54 vertices,
            // and 12 * (3 + 3 + 6) = 144 indices.
            double teta = n * (2.0 * Math.PI) / segments;
            float vert1 = (float) Math.cos(teta);
            float hori1 = (float) Math.sin(teta);

            int vSideTop1, vSideTop2, vSideBottom1, vSideBottom2;
            if (horizontal) {
                vSideTop1 = mesh.addVertex(height1, y + vert1 * topHeight, z + hori1 * topDepth, 1, 0, 0, 0, 0, backColor);
                vSideTop2 = mesh.addVertex(height2, y + vert1 * bottomHeight, z + hori1 * bottomDepth, -1, 0, 0, 0, 0,
                        backColor);

                // Each rim point is added twice: once with the cap normal for the end discs and
                // once with a side normal. This gives caps and side a hard shading edge.
                vSideBottom1 = mesh.addVertex(height1, y + vert1 * topHeight, z + hori1 * topDepth, 0, vert1 * scalerTop,
                        hori1 * invScalerTop, 0, 0, backColor);
                vSideBottom2 = mesh.addVertex(height2, y + vert1 * bottomHeight, z + hori1 * bottomDepth, 0, vert1
                        * scalerBottom, hori1 * invScalerBottom, 0, 0, backColor);
            } else {
                vSideTop1 = mesh.addVertex(x + vert1 * topHeight, height1, z + hori1 * topDepth, 0, 1, 0, 0, 0, backColor);
                vSideTop2 = mesh.addVertex(x + vert1 * bottomHeight, height2, z + hori1 * bottomDepth, 0, -1, 0, 0, 0,
                        backColor);

                vSideBottom1 = mesh.addVertex(x + vert1 * topHeight, height1, z + hori1 * topDepth, vert1, 0, hori1, 0, 0,
                        backColor);
                vSideBottom2 = mesh.addVertex(x + vert1 * bottomHeight, height2, z + hori1 * bottomDepth, vert1, 0, hori1,
                        0, 0, backColor);
            }

            // indices generation
            if (n != segments) {
                // Each loop pass adds exactly four vertices, so "+ 4" is the same-role vertex of
                // the next ring. The last pass (n == segments) lands at 2π and duplicates the
                // first ring so the final slice can reference it; it adds no indices itself.
                mesh.addTriangle(vCupTop1, vSideTop1, vSideTop1 + 4);
                mesh.addTriangle(vCupTop2, vSideTop2, vSideTop2 + 4);
                mesh.addQuad(vSideBottom1, vSideBottom2, vSideBottom2 + 4, vSideBottom1 + 4);
            }
        }

        // draw all
        final GL10 gl = this.offscreen.gl;
        mesh.draw(gl);

        if (offscreenEnabled) {
            offscreen.setColor(colorMapper.encodeObject(attrs));
            mesh.draw(gl);
            offscreen.bindMainSurface();
        }
    }

    /**
     * Draws pyramid from specified bounds.
     * @param x center point along the X axe
     * @param y center point along the Y axe
     * @param z center point along the Z axe
     * @param width width of a pyramid
     * @param tHeightM pyramid top height
     * @param tDepthM pyramid top depth
     * @param bHeightM pyramid bottom height
     * @param bDepthM pyramid bottom depth
     * @param horizontal rotate to horizontal
     * @param attrs point style
     */
    public final void drawPyramid3D(float x, float y, float z, float width, float tHeightM, float tDepthM, float bHeightM,
            float bDepthM, boolean horizontal, ChartPointAttributes attrs) {
        // Top corners use tDepthM and bottom corners bDepthM for their z extent, so the top and
        // bottom rectangles can differ in depth. The 24 vertices follow the same face layout as
        // drawBox3D.
        mesh.reset();
        int backColor = attrs.getBackColor();

        // get the diff for z direction
        float zDelta1 = z - tDepthM;
        float zDelta2 = z - bDepthM;

        float zDelta3 = z + bDepthM;
        float zDelta4 = z + tDepthM;

        float x1, y1, x2, y2, x3, y3, x4, y4;
        if (horizontal) {
            x1 = x - width / 2;
            y1 = y - tHeightM;
            x2 = x - width / 2;
            y2 = y + tHeightM;
            x3 = x + width / 2;
            y3 = y + bHeightM;
            x4 = x + width / 2;
            y4 = y - bHeightM;
        } else {
            x1 = x - tHeightM;
            y1 = y + width / 2;
            x2 = x + tHeightM;
            y2 = y + width / 2;
            x3 = x + bHeightM;
            y3 = y - width / 2;
            x4 = x - bHeightM;
            y4 = y - width / 2;
        }

        // front
        mesh.addVertex(x1, y1, zDelta1, 0, 0, -1, 0, 0, backColor);
        mesh.addVertex(x2, y2, zDelta1, 0, 0, -1, 0, 1, backColor);
        mesh.addVertex(x3, y3, zDelta2, 0, 0, -1, 1, 1, backColor);
        mesh.addVertex(x4, y4, zDelta2, 0, 0, -1, 1, 0, backColor);

        // back
        mesh.addVertex(x4, y4, zDelta3, 0, 0, 1, 0, 0, backColor);
        mesh.addVertex(x3, y3, zDelta3, 0, 0, 1, 0, 1, backColor);
        mesh.addVertex(x2, y2, zDelta4, 0, 0, 1, 1, 1, backColor);
        mesh.addVertex(x1, y1, zDelta4, 0, 0, 1, 1, 0, backColor);

        // top
        mesh.addVertex(x1, y1, zDelta1, 0, -1, 0, 0, 0, backColor);
        mesh.addVertex(x2, y2, zDelta1, 0, -1, 0, 0, 1, backColor);
        mesh.addVertex(x2, y2, zDelta4, 0, -1, 0, 1, 1, backColor);
        mesh.addVertex(x1, y1, zDelta4, 0, -1, 0, 1, 0, backColor);

        // bottom
        mesh.addVertex(x3, y3, zDelta2, 0, 1, 0, 0, 0, backColor);
        mesh.addVertex(x4, y4, zDelta2, 0, 1, 0, 0, 1, backColor);
        mesh.addVertex(x4, y4, zDelta3, 0, 1, 0, 1, 1, backColor);
        mesh.addVertex(x3, y3, zDelta3, 0, 1, 0, 1, 0, backColor);

        // left
        mesh.addVertex(x1, y1, zDelta1, -1, 0, 0, 0, 0, backColor);
        mesh.addVertex(x4, y4, zDelta2, -1, 0, 0, 0, 1, backColor);
        mesh.addVertex(x4, y4, zDelta3, -1, 0, 0, 1, 1, backColor);
        mesh.addVertex(x1, y1, zDelta4, -1, 0, 0, 1, 0, backColor);

        // right
        mesh.addVertex(x2, y2, zDelta1, 1, 0, 0, 0, 0, backColor);
        mesh.addVertex(x3, y3, zDelta2, 1, 0, 0, 0, 1, backColor);
        mesh.addVertex(x3, y3, zDelta3, 1, 0, 0, 1, 1, backColor);
        mesh.addVertex(x2, y2, zDelta4, 1, 0, 0, 1, 0, backColor);

        mesh.addIndices(MeshBuffer.FACE_INDICES);

        // draw all
        final GL10 gl = this.offscreen.gl;
        mesh.draw(gl);

        if (offscreenEnabled) {
            offscreen.setColor(colorMapper.encodeObject(attrs));
            mesh.draw(gl);
            offscreen.bindMainSurface();
        }
    }

    /**
     * Draws area in 3D space using specified bounds.
     * @param points groups of (x0, y0, x1, y1) bounding the area; its length must be multiple of 4.
     * @param startZ min value for z axe
     * @param endZ max value for z axe
     * @param attrs point style
     */
    public final void drawArea3D(float[] points, float startZ, float endZ, ChartPointAttributes attrs) {
        // prepare mesh data
        int color = attrs.getBackColor();
        // points must hold at least one group of four. The start cap goes from the first group's
        // (x0,y0) to its (x1,y1). The end cap runs the last group in reverse order, so its normal
        // points opposite to the first cap's.
        int length = points.length;
        mesh.reset();

        // close beginning
        drawWall3D(points[0], points[1], points[2], points[3], startZ, endZ, color);

        // close end
        drawWall3D(points[length - 2], points[length - 1], points[length - 4], points[length - 3], startZ, endZ, color);

        // prepare geometry
        float cX0 = 0;
        float cY0 = 0;
        float cX1 = 0;
        float cY1 = 0;
        int v0C0 = 0;
        int v0C1 = 0;
        int v1C0 = 0;
        int v1C1 = 0;
        // Each group adds four vertices, both points at startZ and at endZ. From the second group
        // on, quads join the group to the previous one on the front and back planes.
        for (int selector = 0; selector < length; selector += 4) {
            // get points
            float x0 = points[selector];
            float y0 = points[selector + 1];
            float x1 = points[selector + 2];
            float y1 = points[selector + 3];

            // vertices
            int v0F0 = mesh.addVertex(x0, y0, startZ, 0, 0, -1, 0, 0, color);
            int v0F1 = mesh.addVertex(x0, y0, endZ, 0, 0, 1, 0, 0, color);
            int v1F0 = mesh.addVertex(x1, y1, startZ, 0, 0, -1, 0, 0, color);
            int v1F1 = mesh.addVertex(x1, y1, endZ, 0, 0, 1, 0, 0, color);

            // generate quads
            if (selector != 0) {
                // The wall along the x0,y0 side runs previous → current and the wall along the
                // x1,y1 side runs current → previous, so their normals point in opposite
                // directions.
                mesh.addQuad(v0C0, v0F0, v1F0, v1C0);
                mesh.addQuad(v0C1, v0F1, v1F1, v1C1);

                // side walls
                drawWall3D(cX0, cY0, x0, y0, startZ, endZ, color);
                drawWall3D(x1, y1, cX1, cY1, startZ, endZ, color);
            }

            // prepare for next quad
            cX0 = x0;
            cY0 = y0;

            cX1 = x1;
            cY1 = y1;

            v0C0 = v0F0;
            v0C1 = v0F1;

            v1C0 = v1F0;
            v1C1 = v1F1;
        }

        // draw all
        final GL10 gl = this.offscreen.gl;
        mesh.draw(gl);

        if (offscreenEnabled) {
            offscreen.setColor(colorMapper.encodeObject(attrs));
            mesh.draw(gl);
            offscreen.bindMainSurface();
        }
    }

    /**
     * Draws pie in 3D space using specified bounds.
     * @param x center along the x axe
     * @param y center along the y axe
     * @param z center along the z axe
     * @param width thickness of the slice along the y axe
     * @param depthX radius along the x axe
     * @param depthZ radius along the z axe
     * @param startAngle start angle of the pie slice
     * @param angle angle of the pie slice
     * @param attrs point style
     */
    public final void drawPie3D(float x, float y, float z, float width, float depthX, float depthZ, float startAngle, float angle,
            ChartPointAttributes attrs) {
        mesh.reset();
        int color = attrs.getBackColor();

        // cups
        float zY0 = y + width / 2;
        float zY1 = y - width / 2;
        int vBase0 = mesh.addVertex(x, zY0, z, 0, -1, 0, 0, 0, color);
        int vBase1 = mesh.addVertex(x, zY1, z, 0, 1, 0, 0, 0, color);

        // build mesh
        int segments = 12; // to control tesselation
        int vCup0 = 0;
        int vCup1 = 0;
        int vCup2 = 0;
        int vCup3 = 0;
        for (int n = 0; n <= segments; n++) {
            // Angles are in degrees. For example, startAngle 30 and angle 90 give 13 steps 7.5°
            // apart, from 30° to 120°.
            double teta = Math.toRadians(startAngle + n * angle / segments);
            float vert1 = (float) Math.cos(teta);
            float hori1 = (float) Math.sin(teta);

            // sides
            float cX0 = x + vert1 * depthX;
            float cZ0 = z + hori1 * depthZ;

            // new vertices
            vCup0 = mesh.addVertex(cX0, zY0, cZ0, vert1, 0, hori1, 0, 0, color);
            vCup1 = mesh.addVertex(cX0, zY1, cZ0, vert1, 0, hori1, 0, 0, color);
            // vCup2 and vCup3 repeat the rim points of vCup0 and vCup1 with cap normals, so the
            // curved side and the flat caps shade separately. Four vertices are added per step.
            vCup2 = mesh.addVertex(cX0, zY0, cZ0, 0, -1, 0, 0, 0, color);
            vCup3 = mesh.addVertex(cX0, zY1, cZ0, 0, 1, 0, 0, 0, color);

            // side face
            if (n == 0) {
                // The first step closes the radial face at the start angle; the else branch below
                // closes the face at the end angle.
                mesh.addQuad(vBase0, vBase1, vCup1, vCup0);
            }

            // cups
            if (n != segments) {
                // "+ 4" reaches the matching vertex of the next step, which is why the last step
                // (n == segments) adds no cap or side indices.
                mesh.addTriangle(vBase0, vCup2, vCup2 + 4);
                mesh.addTriangle(vBase1, vCup3, vCup3 + 4);
                mesh.addQuad(vCup0, vCup1, vCup1 + 4, vCup0 + 4);
            } else {
                mesh.addQuad(vBase1, vBase0, vCup0, vCup1);
            }
        }

        // draw all
        final GL10 gl = this.offscreen.gl;
        mesh.draw(gl);

        if (offscreenEnabled) {
            offscreen.setColor(colorMapper.encodeObject(attrs));
            mesh.draw(gl);
            offscreen.bindMainSurface();
        }
    }

    /**
     * Draws smoothed spline segments as walls in 3D space.
     * @param points list of points that be used to smooth.
     * @param width ignored
     * @param startZ start z value of the wall
     * @param endZ end z value of the wall
     * @param color wall color
     */
    public final void drawSpline3D(float[] points, float width, float startZ, float endZ, int color) {
        mesh.reset();

        // Points are x, y pairs. 4 points (8 floats) give 3 segments; fewer than 2 points give
        // none.
        int qty = points.length / 2;
        qty -= 1; // number of segments
        float weight = (2.0f / 12.0f);
        for (int n = 1; n <= qty; n++) {
            int n0 = 2 * (n - 1);
            int n1 = 2 * (n);
            int dn0 = n == 1 ? n0 : 2 * (n - 2);
            // dn0 and dn1 are the neighbours before and after the segment. On the first and last
            // segment they fall back to the segment's own start or end point.
            int dn1 = n == qty ? n1 : 2 * (n + 1);

            // p0 and p1 are the desired points/vertices of the spline for the
            // nth iteration, where p0 is at the beginning and p1 is at the end
            float p0x = points[n0];
            float p0y = points[n0 + 1];

            float p1x = points[n1];
            float p1y = points[n1 + 1];

            // d0 and d1 are used to tell Bezier how to curve between the
            // points; it needs 'guide points' for this, and d0 and d1 are
            // the handles that extend from p0 and p1 respectively
            float d0x = weight * (6.0f * p0x + 1.0f * (points[n1] - points[dn0]));
            float d0y = weight * (6.0f * p0y + 1.0f * (points[n1 + 1] - points[dn0 + 1]));

            // Because weight is 1/6, d0 = p0 + (next − previous)/6 and d1 = p1 − (next −
            // previous)/6. These are Bezier handles taken from the neighbouring points' tangent.
            float d1x = weight * (6.0f * p1x - 1.0f * (points[dn1] - points[n0]));
            float d1y = weight * (6.0f * p1y - 1.0f * (points[dn1 + 1] - points[n0 + 1]));

            // precalculate constants
            float cx = 3.0f * (d0x - p0x);
            float cy = 3.0f * (d0y - p0y);

            // Together with c these give the Bezier p0, d0, d1, p1 in polynomial form: B(t) = a·t³
            // + b·t² + c·t + p0.
            float bx = 3.0f * (d1x - d0x) - cx;
            float by = 3.0f * (d1y - d0y) - cy;

            float ax = (p1x - p0x) - bx - cx;
            float ay = (p1y - p0y) - by - cy;

            float cX0 = p0x;
            float cY0 = p0y;
            // t advances in steps of 1/12 starting at 1/12. Each sample is joined to the previous
            // one by a wall, and p0 is the first wall's start.
            float t = weight / 2.0f;
            while (t < 1.0f) {
                float cX1 = ax * t * t * t + bx * t * t + cx * t + p0x;
                float cY1 = ay * t * t * t + by * t * t + cy * t + p0y;

                drawWall3D(cX0, cY0, cX1, cY1, startZ, endZ, color);

                cX0 = cX1;
                cY0 = cY1;
                t += weight / 2.0f;
            }
        }

        // draw all
        mesh.draw(this.offscreen.gl);
    }

    /**
     * Draws a simple line in 3d space as a wall between two points.
     * @param x0 X of the line start
     * @param y0 Y of the line start
     * @param x1 X of the line end
     * @param y1 Y of the line end
     * @param z0 start z value of the wall
     * @param z1 end z value of the wall
     * @param attrs point style
     */
    public final void drawLine3D(float x0, float y0, float x1, float y1, float z0, float z1, ChartPointAttributes attrs) {
        int color = attrs.getBackColor();

        mesh.reset();

        // generate quad
        drawWall3D(x0, y0, x1, y1, z0, z1, color);

        // draw all
        mesh.draw(this.offscreen.gl);
    }

    /**
     * Draws a simple lines i 3d space.
     * @param points input points
     * @param z0 start z value of the walls
     * @param z1 end z value of the walls
     * @param color line color
     */
    public final void drawLines3D(float[] points, float z0, float z1, int color) {
        mesh.reset();

        // generate quads
        for (int n = 2; n < points.length; n += 2) {
            float x0 = points[n - 2];
            float y0 = points[n - 1];
            float x1 = points[n];
            float y1 = points[n + 1];

            drawWall3D(x0, y0, x1, y1, z0, z1, color);
        }

        // draw all
        mesh.draw(this.offscreen.gl);
    }

    /**
     * Helper method that adds a vertical wall quad between two points.
     * 
     * @param x0 X of the wall start
     * @param y0 Y of the wall start
     * @param x1 X of the wall end
     * @param y1 Y of the wall end
     * @param z0 start z value of the wall
     * @param z1 end z value of the wall
     * @param color wall color
     */
    private void drawWall3D(float x0, float y0, float x1, float y1, float z0, float z1, int color) {
        final float diffY = y1 - y0;
        final float diffX = x0 - x1;
        float mag = (float) Math.sqrt(diffY * diffY + diffX * diffX);

        // The normal is the segment direction turned a quarter turn in the x-y plane, (dy, −dx)
        // normalized; e.g. (0,0)→(1,0) gives (0, −1, 0). A zero-length segment gives mag 0 and NaN
        // normals.
        final float nx = diffY / mag;
        final float ny = diffX / mag;
        final float nz = 0;

        // Appends to the current mesh without resetting it. Callers can therefore mix walls with
        // their own vertices, since indices always come from addVertex results.
        final int v0F0 = mesh.addVertex(x0, y0, z0, nx, ny, nz, 0, 0, color);
        final int v0F1 = mesh.addVertex(x0, y0, z1, nx, ny, nz, 0, 1, color);
        final int v1F0 = mesh.addVertex(x1, y1, z1, nx, ny, nz, 1, 1, color);
        final int v1F1 = mesh.addVertex(x1, y1, z0, nx, ny, nz, 1, 0, color);
        // The corners run (x0,z0), (x0,z1), (x1,z1), (x1,z0) around the rectangle.
        mesh.addQuad(v0F0, v0F1, v1F0, v1F1);
    }

    /**
     * Draws sphere in 3D space.
     * @param x center along the x axe
     * @param y center along the y axe
     * @param z center along the z axe
     * @param radius sphere radius
     * @param attrs point style
     */
    public final void drawSphere3D(float x, float y, float z, float radius, ChartPointAttributes attrs) {
        mesh.reset();

        // sphere factor
        int grid = 6;
        int color = attrs.getBackColor();

        // With grid 6 the loops add 7 × 7 = 49 vertices, from the top pole (lat π/2) to the bottom
        // pole (−π/2). Longitude 6 repeats longitude 0 at 2π so texture U can reach 1 without
        // wrapping.
        for (int latitude = 0; latitude <= grid; latitude++) {
            float lat = (float) (Math.PI / 2 - latitude * (float) (Math.PI / grid));
            float sinLat = (float) Math.sin(lat);
            float cosLat = (float) Math.cos(lat);
            float gridCosLat = y + radius * sinLat;
            float gridSinLat = -radius * cosLat;
            for (int longitude = 0; longitude <= grid; longitude++) {
                float lng = longitude * (float) (2 * Math.PI / grid);
                float sinLng = (float) Math.sin(lng);
                float cosLng = (float) Math.cos(lng);
                float xRed = x + gridSinLat * sinLng;
                float zRed = z + gridSinLat * cosLng;
                mesh.addVertex(xRed, gridCosLat, zRed, -sinLng * cosLat, -sinLat, -cosLng * cosLat,
                        (float) longitude / grid, (float) latitude / grid, color);
            }
        }

        // Calculate triangle indices
        for (int latitude = 0; latitude < grid; latitude++) {
            for (int longitude = 0; longitude < grid; longitude++) {
                // Vertices are stored row by row with grid + 1 per latitude, so "second" is the
                // same longitude one latitude further down. Each cell yields two triangles, 72 in
                // all for grid 6.
                int first = (latitude * (grid + 1)) + longitude;
                int second = first + grid + 1;
                mesh.addTriangle(first, second, first + 1);
                mesh.addTriangle(first + 1, second, second + 1);
            }
        }

        // draw all
        mesh.draw(this.offscreen.gl);
    }

    /**
     * Computes normal for polygon (using the first three positional vertices)
     */
    private static void computeNormal(float[] tuples, float[] result) {
        // grab first three positional vertices
        float x0 = tuples[0];
        float y0 = tuples[1];
        float z0 = tuples[2];

        float x1 = tuples[3];
        float y1 = tuples[4];
        float z1 = tuples[5];

        float x2 = tuples[6];
        float y2 = tuples[7];
        float z2 = tuples[8];

        // The normal is the cross product of (v1 − v0) and (v2 − v0), so its direction follows the
        // winding of the first three points. Collinear or coincident points give length 0 and NaN
        // components.
        float ex = x1 - x0;
        float ey = y1 - y0;
        float ez = z1 - z0;

        float fx = x2 - x0;
        float fy = y2 - y0;
        float fz = z2 - z0;

        // (NX, NY, NZ) is a vector cross product (EXF)
        float nx = ey * fz - ez * fy;
        float ny = ez * fx - ex * fz;
        float nz = ex * fy - ey * fx;

        // normalize (N)
        float nn = FloatMath.sqrt(nx * nx + ny * ny + nz * nz);
        result[0] = nx / nn;
        result[1] = ny / nn;
        result[2] = nz / nn;
    }

    /**
     * Mesh buffer class helps to replace the most of strictly defined method to generation.
     */
    final static class MeshBuffer {
        /**
         * Six faces of four consecutive vertices each. Face k uses vertices 4k..4k+3, split into
         * triangles (4k, 4k+1, 4k+2) and (4k, 4k+2, 4k+3). Callers must add exactly 24 vertices in
         * that face order before adding these indices.
         */
        static final short[] FACE_INDICES = {0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 8, 9, 10, 8, 10, 11, 12, 13, 14, 12, 14,
                15, 16, 17, 18, 16, 18, 19, 20, 21, 22, 20, 22, 23,};

        /**
         * Each vertex takes 9 slots of 4 bytes:<br>
         * 3:3F Vertex 3:3F Normal 2:2F Texture(UV) 1:4B Color (RGBA)
         */
        private ByteBuffer vertexBuffer; // vertex, normal, tex1, color
        private ByteBuffer indexBuffer;
        private int indexCount = 0;
        private int vertexCount = 0;

        /**
         * Resets data for reuse.
         */
        public void reset() {
            // Buffers are kept between meshes and only rewound; each holds at least 100 bytes.
            this.vertexBuffer = ensureCapacity(this.vertexBuffer, 100);
            this.vertexBuffer.position(0);
            this.indexBuffer = ensureCapacity(this.indexBuffer, 100);
            this.indexBuffer.position(0);
            this.indexCount = this.vertexCount = 0;
        }

        /**
         * Draw mesh data as lit triangles.
         */
        public void draw(final GL10 gl10) {
            vertexBuffer.position(0);
            // Every vertex takes 36 bytes (9 slots of 4), so all four pointers share a stride of 9
            // * 4. Vertex n starts at byte 36n, its normal at 36n + 12, its UV at 36n + 24 and its
            // color at 36n + 32.
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 9 * 4, vertexBuffer);
            vertexBuffer.position(3 * 4);
            gl10.glNormalPointer(GL10.GL_FLOAT, 9 * 4, vertexBuffer);
            vertexBuffer.position((3 + 3) * 4);
            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 9 * 4, vertexBuffer);
            vertexBuffer.position((3 + 3 + 2) * 4);
            // Color is read as four unsigned bytes in the R, G, B, A order that addVertex writes.
            // This is not the ARGB packing of an Android color int.
            gl10.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 9 * 4, vertexBuffer);
            indexBuffer.position(0);
            // Only indexCount indices are drawn, so bytes left past the write position from an
            // earlier mesh are never read.
            gl10.glDrawElements(GL10.GL_TRIANGLES, this.indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }

        /**
         * Draw mesh data as lines without lighting.
         */
        public void drawLines(final GL10 gl10) {
            // Lines use per-vertex color only. The disabled arrays and lighting are switched back
            // on afterwards because draw() relies on them being enabled.
            gl10.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glDisable(GL10.GL_LIGHTING);
            vertexBuffer.position(0);
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 9 * 4, vertexBuffer);
            vertexBuffer.position((3 + 3 + 2) * 4);
            gl10.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 9 * 4, vertexBuffer);
            indexBuffer.position(0);
            gl10.glDrawElements(GL10.GL_LINES, this.indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            gl10.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glEnable(GL10.GL_LIGHTING);
        }

        /**
         * Adds vertex to the mesh buffer.
         * @param x position.X
         * @param y position.Y
         * @param z position.Z
         * @param nx normal.X
         * @param ny normal.Y
         * @param nz normal.Z
         * @param u texture U
         * @param v texture V
         * @param color vertex color
         * @return index of the added vertex
         */
        public int addVertex(final float x, final float y, final float z, final float nx, final float ny, final float nz,
                final float u, final float v, final int color) {
            // The requested size includes this vertex: with 3 vertices stored it asks for 4 * 36 =
            // 144 bytes.
            this.vertexBuffer = ensureCapacity(this.vertexBuffer, (this.vertexCount + 1) * 9 * 4);
            this.vertexBuffer.putFloat(x);
            this.vertexBuffer.putFloat(y);
            this.vertexBuffer.putFloat(z);
            this.vertexBuffer.putFloat(nx);
            this.vertexBuffer.putFloat(ny);
            this.vertexBuffer.putFloat(nz);
            this.vertexBuffer.putFloat(u);
            this.vertexBuffer.putFloat(v);
            this.vertexBuffer.put((byte) Color.red(color));
            this.vertexBuffer.put((byte) Color.green(color));
            this.vertexBuffer.put((byte) Color.blue(color));
            this.vertexBuffer.put((byte) Color.alpha(color));
            // Returns the 0-based index before incrementing; addTriangle, addQuad and addIndices
            // refer to vertices by this number.
            return this.vertexCount++;
        }

        /**
         * Adds tree indices to the index buffer.
         * @param i1 vertex index
         * @param i2 vertex index
         * @param i3 vertex index
         */
        public void addTriangle(final int i1, final int i2, final int i3) {
            // Indices are 2-byte shorts, hence the shift by one. They are drawn as
            // GL_UNSIGNED_SHORT, so a mesh can address at most 65536 vertices.
            this.indexBuffer = ensureCapacity(this.indexBuffer, (this.indexCount + 3) << 1);
            this.indexBuffer.putShort((short) i1);
            this.indexBuffer.putShort((short) i2);
            this.indexBuffer.putShort((short) i3);
            this.indexCount += 3;
        }

        /**
         * Convert quad to two triangles.
         * @param i1 vertex index
         * @param i2 vertex index
         * @param i3 vertex index
         * @param i4 vertex index
         */
        public void addQuad(final int i1, final int i2, final int i3, final int i4) {
            // The quad becomes (i1, i2, i3) and (i1, i3, i4), both keeping the winding in which
            // the four corners are given.
            this.indexBuffer = ensureCapacity(this.indexBuffer, (this.indexCount + 6) << 1);
            this.indexBuffer.putShort((short) i1);
            this.indexBuffer.putShort((short) i2);
            this.indexBuffer.putShort((short) i3);

            this.indexBuffer.putShort((short) i1);
            this.indexBuffer.putShort((short) i3);
            this.indexBuffer.putShort((short) i4);
            this.indexCount += 6;
        }

        /**
         * Adds set of indices to buffer.
         * @param indices index array.
         */
        public void addIndices(short[] indices) {
            // Indices are 2-byte shorts, as in addTriangle.
            this.indexBuffer = ensureCapacity(this.indexBuffer, (this.indexCount + indices.length) << 1);
            for (int i = 0; i < indices.length; i++) {
                this.indexBuffer.putShort(indices[i]);
            }
            this.indexCount += indices.length;
        }

        /**
         * Ensures the receive buffer has a certain capacity.
         */
        private static ByteBuffer ensureCapacity(ByteBuffer input, int preferredSize) {
            ByteBuffer result = input;
            if (result == null) {
                // Direct and native-ordered because GL reads the memory in place as floats and
                // shorts.
                result = ByteBuffer.allocateDirect(preferredSize);
                result.order(ByteOrder.nativeOrder());
            } else if (result.limit() < preferredSize) {
                // Grows to at least double the old limit; e.g. a 100-byte buffer asked for 108
                // bytes becomes 200. Only bytes before the old position are copied, and the new
                // buffer is left positioned right after them so appends continue where they
                // stopped.
                result = ByteBuffer.allocateDirect(Math.max(preferredSize, 2 * result.limit()));
                result.order(ByteOrder.nativeOrder());
                int oldPos = input.position();
                input.position(0);
                for (int n = 0; n < oldPos; n++) {
                    result.put(input.get());
                }
            }
            return result;
        }
    }

    /**
     * Off-screen surface/context.
     */
    static final class OffscreenRenderer {
        /**
         * The LIGHT0_* values configure GL_LIGHT1 and the LIGHT1_* values configure GL_LIGHT2;
         * GL_LIGHT0 is left alone.
         */
        private static final float[] LIGHT0_AMBIENT = { 0.2f, 0.2f, 0.2f, 1.0f };

        private static final float[] LIGHT0_DIFFUSE = { 1.0f, 1.0f, 1.0f, 1.0f };

        /**
         * A fourth component of 0 makes this a directional light.
         */
        private static final float[] LIGHT0_POSITION = { 0.0f, 0.0f, -1.0f, 0.0f };

        private static final float[] LIGHT1_AMBIENT = { 0.2f, 0.2f, 0.2f, 1.0f };

        private static final float[] LIGHT1_DIFFUSE = { 0.5f, 0.5f, 0.5f, 0.5f };

        private static final float[] LIGHT1_POSITION = { 1.0f, 1.0f, -1.0f, 0.0f };

        // Offscreen
        Bitmap frontBitmap;
        Bitmap backBitmap;
        GL11 gl;
        Canvas bitmapCanvas = null;

        private EGLSurface surface;
        private EGLSurface backSurface;
        private EGLContext context;
        private EGLDisplay display;
        private EGL10 egl;
        private Rect bounds;

        /**
         * Creates off-screen bitmaps, surfaces and GL context of the given size.
         * @param surfaceSize bounds of the off-screen area
         */
        public OffscreenRenderer(final Rect surfaceSize) {
            // Default EGL configuration
            final int[] configSpec = {EGL10.EGL_ALPHA_SIZE, 8, // Alpha size 8 bits
                EGL10.EGL_DEPTH_SIZE, 16, // 16bit Z Buffer
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PIXMAP_BIT, // pixmap surfaces
                EGL10.EGL_NONE};

            int[] version = new int[2]; // Hold major and minor version
            int[] numConfigs = new int[1]; // # of returned configs
            int width = surfaceSize.width();
            int height = surfaceSize.height();

            bounds = surfaceSize;
            frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(frontBitmap);
            // The shift lets callers draw in chart coordinates; finish() places the bitmap back at
            // (left, top).
            bitmapCanvas.translate(-bounds.left, -bounds.top);

            // Get to the default display
            this.egl = (EGL10) EGLContext.getEGL();
            this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            EGLConfig[] eglConfig = new EGLConfig[10];
            this.egl.eglInitialize(this.display, version);
            this.egl.eglChooseConfig(this.display, configSpec, eglConfig, 10, numConfigs);
            // Tries the returned configs in order and keeps the first one that yields a front
            // surface.
            for (int i = 0; i < numConfigs[0]; i++) {
                this.context = this.egl.eglCreateContext(this.display, eglConfig[i], EGL10.EGL_NO_CONTEXT, null);
                // Pixmap surfaces are bound to the two bitmaps, so GL output lands directly in
                // frontBitmap (visible) and backBitmap (hit-test colors).
                this.surface = this.egl.eglCreatePixmapSurface(this.display, eglConfig[i], frontBitmap, null);
                this.backSurface = this.egl.eglCreatePixmapSurface(this.display, eglConfig[i], backBitmap, null);
                if (this.surface != EGL10.EGL_NO_SURFACE)
                    break;
            }
            // The front surface is current after construction, so 3D drawing targets it by
            // default.
            this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
            this.gl = (GL11) this.context.getGL();
            this.initGl();
        }

        /**
         * Release resources.
         */
        public void release() {
            if (this.egl != null) {
                // Unbinds before destroying. egl is set to null so a second call does nothing.
                this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                this.egl.eglDestroySurface(this.display, this.surface);
                this.egl.eglDestroySurface(this.display, this.backSurface);
                this.egl.eglDestroyContext(this.display, this.context);
                this.egl.eglTerminate(this.display);
                this.egl = null;
            }
        }

        public void setColor(final int color) {
            float red = Color.red(color) / 255f;
            float green = Color.green(color) / 255f;
            float blue = Color.blue(color) / 255f;
            float alpha = Color.alpha(color) / 255f;

            // Switches GL output to the back surface. The flat color replaces per-vertex colors
            // and lighting, so every pixel of an object gets exactly the encoded value.
            this.egl.eglMakeCurrent(this.display, this.backSurface, this.backSurface, this.context);
            if (this.gl == this.context.getGL()) {
                gl.glColor4f(red, green, blue, alpha);
                gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
                gl.glDisable(GL11.GL_LIGHTING);
            }
        }

        public void bindMainSurface() {
            // Undoes setColor: output returns to the front surface with per-vertex color and
            // lighting.
            this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
            gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
            gl.glEnable(GL11.GL_LIGHTING);
        }

        /**
         * Initializes the GL context.
         */
        private void initGl() {
            // Enable lighting
            this.gl.glEnable(GL11.GL_COLOR_MATERIAL);

            // Define first light
            this.gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_AMBIENT, LIGHT0_AMBIENT, 0);
            this.gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, LIGHT0_DIFFUSE, 0);
            this.gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_POSITION, LIGHT0_POSITION, 0);
            this.gl.glEnable(GL11.GL_LIGHT1);

            // Define second light
            this.gl.glLightfv(GL11.GL_LIGHT2, GL11.GL_AMBIENT, LIGHT1_AMBIENT, 0);
            this.gl.glLightfv(GL11.GL_LIGHT2, GL11.GL_DIFFUSE, LIGHT1_DIFFUSE, 0);
            this.gl.glLightfv(GL11.GL_LIGHT2, GL11.GL_POSITION, LIGHT1_POSITION, 0);
            this.gl.glEnable(GL11.GL_LIGHT2);

            // clockwise front faces
            this.gl.glFrontFace(GL11.GL_CW);

            // drawing optimization
            this.gl.glDisable(GL11.GL_DITHER);
            this.gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);
            this.gl.glHint(GL11.GL_POLYGON_SMOOTH_HINT, GL11.GL_FASTEST);

            // depth setup
            this.gl.glEnable(GL11.GL_DEPTH_TEST);

            this.gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            this.gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
            this.gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            this.gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
            this.gl.glEnable(GL11.GL_LIGHTING);
        }

        /**
         * Apply oGL session.
         * @param oglBounds GL context required bounds/viewport
         * @param camera camera with active view/projection matrices
         */
        public void setViewport(final Rect oglBounds, final View3D camera) {
            // fill whole view area except caption
            int gl10y = this.frontBitmap.getHeight() - (oglBounds.bottom - this.bounds.top);
            // GL's viewport origin is bottom-left while the bitmap's is top-left, so y is flipped.
            // For example, bitmap height 400, bounds.top 50 and oglBounds.bottom 350 give a local
            // bottom of 300 and a GL y of 100.
            this.gl.glViewport(oglBounds.left - this.bounds.left, gl10y, oglBounds.width(), oglBounds.height());

            // setup projection matrix
            this.gl.glMatrixMode(GL11.GL_PROJECTION);
            this.gl.glLoadMatrixf(camera.getProjectionMatrix(), 0);

            // setup view matrix
            this.gl.glMatrixMode(GL11.GL_MODELVIEW);
            // initGl runs after this matrix is loaded. Light positions are transformed by the
            // current modelview, so the lights stay fixed relative to this camera.
            this.gl.glLoadMatrixf(camera.getViewMatrix(), 0);

            // setup camera attributes
            this.initGl();
        }

        public void clearBuffers() {
            final int clearMask = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;

            // Clears the back surface first, then the front, to transparent black. The front
            // surface is left current for drawing.
            this.egl.eglMakeCurrent(this.display, this.backSurface, this.backSurface, this.context);
            this.gl.glClearColor(0, 0, 0, 0);
            this.gl.glClear(clearMask);

            this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
            this.gl.glClearColor(0, 0, 0, 0);
            this.gl.glClear(clearMask);
        }
    }

}
