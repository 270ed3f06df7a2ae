package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * <p>
 * This class controls the view of the chart: its rotation, depth, perspective
 * and projection. It can operate in three modes:
 * <ul>
 * <li><b>none:</b> two-dimensional view.
 * <li><b>3D:</b> perspective projection.
 * <li><b>2.5D:</b> orthographic projection skewed by the rotation; the
 * perspective setting is ignored.
 * </ul>
 */
public final class View3D {

    /**
     * Two-dimensional view.
     */
    public static final int MODE_NONE = 0;

    /**
     * Orthographic three-dimensional view. The projection matrix is
     * orthographic, so the perspective setting is ignored.
     */
    public static final int MODE_3D_RAA = 1;

    /**
     * Real three-dimensional view.
     */
    public static final int MODE_3D = 2;

    // the current view mode
    private int mode = MODE_NONE;

    // the rotation around the X and Y axis
    private float rotationX = 0f;
    private float rotationY = 0f;

    // contains the 3D depth expressed as a ratio of the available width
    private float depth = .1f;
    // contains the inset of a slot expressed as a ratio of the slot width
    private float insetRatio = .1f;

    // the perspective factor (higher is stronger)
    private float perspective = 5f;

    // the owning chart area
    private final ChartArea chart;

    // destination bounds
    private final Rect bounds = new Rect();

    // the view and projection matrices
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] modelViewProjection = new float[16];

    // the matrix concatenated to the canvas
    private final Matrix matrix = new Matrix();

    // transform workers
    private final float[] sourcePoints = new float[4 * 2];
    private final float[] destPoints = new float[4 * 2];

    private float slotWidth;
    private float slotInset;

    private float depthSize;

    private float offsetX;
    private float offsetY;

    private float sinX;
    private float sinY;

    private float halfWidth;
    private float halfHeight;

    /**
     * Corners in the same order transformCanvas projects them: (-1,-1), (1,-1), (1,1), (-1,1).
     * setPolyToPoly pairs source and destination points by position, so both orders must match.
     */
    private static final float[] UNIT_SQUARE = { -1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f };

    private static final int UI_LAYOUT_NONE = 0x0;

    /**
     * Bit set rebuilt by every layout call and read through hasFlag; UI_LAYOUT_NONE means no bit
     * is set.
     */
    private int flags = UI_LAYOUT_NONE;

    /**
     * Initializes a new instance of the {@link View3D} class.
     * 
     * @param owner
     *            the owner of this view.
     */
    View3D(ChartArea owner) {
        // The matrices stay all zero until the first layout call, which must run before project or
        // any transform method.
        this.chart = owner;
    }

    /**
     * Sets the current view mode.
     * 
     * @param value
     *            the value to assign.
     */
    public final void setMode(int value) {
        // Only a real change invalidates, so repeated calls with the same mode trigger no redraw.
        if (this.mode != value) {
            this.mode = value;
            this.chart.invalidate(ChartArea.FLAG_REFRESH);
        }
    }

    /**
     * Gets the current view mode.
     * 
     * @return the value of the property.
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * Sets the view rotation X in degrees.
     * 
     * @param value
     *            the value to assign.
     */
    public final void setRotationX(float value) {
        if (this.rotationX != value) {
            // Stored in radians; getRotationX converts back to degrees.
            this.rotationX = (float) Math.toRadians(value);
            this.invalidate();
        }
    }

    /**
     * Gets the current rotation in degrees.
     * 
     * @return current rotation X.
     */
    public final float getRotationX() {
        return (float) Math.toDegrees(this.rotationX);
    }

    /**
     * Sets the view rotation Y in degrees. The value is limited to [-90, 90]
     * degrees.
     * 
     * @param value
     *            the value to assign.
     */
    public final void setRotationY(float value) {
        if (this.rotationY != value) {
            this.rotationY = (float) Math.toRadians(value);
            // Clamped after conversion, so the bounds are ±π/2 radians, matching the documented
            // ±90 degrees.
            this.rotationY = (float) MathUtils.clamp(this.rotationY, -Math.PI / 2, Math.PI / 2);
            this.invalidate();
        }
    }

    /**
     * Gets the current rotation Y in degrees.
     * 
     * @return the value of the property.
     */
    public final float getRotationY() {
        return (float) Math.toDegrees(this.rotationY);
    }

    /**
     * Sets the perspective of the view. Range is [.1f, 100f] where higher
     * values strengthen the perspective and lower values weaken it.
     * 
     * @param value
     *            the value to assign.
     */
    public final void setPerspective(float value) {
        if (this.perspective != value) {
            // clamp to the supported range
            this.perspective = (float) MathUtils.clamp(value, .1f, 100f);
            this.invalidate();
        }
    }

    /**
     * Gets the perspective of the view. Range is [.1f, 100f] where higher
     * values strengthen the perspective and lower values weaken it.
     * 
     * @return the value of the property.
     */
    public final float getPerspective() {
        return this.perspective;
    }

    /**
     * Rotates the view. Note that {@link View3D#rotationY} is clamped to
     * [-90, 90].
     * 
     * @param dx
     *            the delta to rotate on X, in degrees.
     * @param dy
     *            the delta to rotate on Y, in degrees.
     */
    public final void rotate(float dx, float dy) {
        if (dx != 0.0f || dy != 0.0f) {

            // Deltas in degrees are added to the stored radians.
            this.rotationX += (float) Math.toRadians(dx);
            this.rotationY += (float) Math.toRadians(dy);

            this.rotationY = (float) MathUtils.clamp(this.rotationY, -Math.PI / 2, Math.PI / 2);

            this.invalidate();
        }
    }

    /**
     * Sets the depth of the chart expressed as a ratio of the available width.
     * 
     * @param value
     *            the value to assign.
     */
    public final void setDepth(float value) {
        if (this.depth != value) {
            this.depth = value;
            this.invalidate();
        }
    }

    /**
     * Gets the depth of the chart expressed as a ratio of the available width.
     * 
     * @return the value of the property.
     */
    public final float getDepth() {
        return this.depth;
    }

    /**
     * Invalidates the chart so that it will be drawn again.
     */
    private void invalidate() {
        this.chart.invalidate(ChartArea.FLAG_RELAYOUT);
    }

    /**
     * Handles the setting of the layout on chart.
     * 
     * @param left
     *            the left edge of the bounds.
     * @param top
     *            the top edge of the bounds.
     * @param right
     *            the right edge of the bounds.
     * @param bottom
     *            the bottom edge of the bounds.
     * @param slotsCount
     *            the number of slots to be drawn, or -1 to draw inside a
     *            single slot.
     */
    final void layout(int left, int top, int right, int bottom, int slotsCount) {
        // set the depth bounds
        this.bounds.set(left, top, right, bottom);

        // set the slot widths
        if (slotsCount == -1) {
            // Single-slot case: the depth ratio becomes a centered inset inside one full-width
            // slot. Example: 400 px between the left and right edges at depth .1 give a temporary
            // 40, depthSize 400, slotInset (400 - 40) / 2 = 180 and slotWidth 400, so the inner
            // width is 40.
            this.slotWidth = (this.depth * (right - left));
            this.depthSize = right - left;
            this.slotInset = (this.depthSize - this.slotWidth) / 2f;
            this.slotWidth = this.depthSize;
        } else {
            // The int cast truncates the slot to whole pixels: 405 px at depth .1 gives 40, an
            // inset of 4 and, for 3 slots, depthSize 120. Zero slots give depthSize 0.
            this.slotWidth = (int) (this.depth * (right - left));
            this.slotInset = this.slotWidth * this.insetRatio;
            this.depthSize = this.slotWidth * slotsCount;
        }

        // rotations, stored in radians
        double rotX = this.rotationX;
        double rotY = this.rotationY;

        // precalculate the sine and cosine for various things
        float cosRotX = (float) Math.cos(rotX);
        float sinRotX = (float) Math.sin(rotX);
        float cosRotY = (float) Math.cos(rotY);
        float sinRotY = (float) Math.sin(rotY);

        // calculate the offsets
        this.sinX = sinRotX;
        this.sinY = sinRotY;
        // Screen shift of the far plane relative to the front: sinX .5 with depthSize 120 gives
        // offsetX 60.
        this.offsetX = this.sinX * this.depthSize;
        this.offsetY = this.sinY * this.depthSize;

        // calculate view parameters
        this.halfWidth = (right - left) / 2;
        // Both halves use integer division before widening, so an odd span drops half a pixel: 401
        // gives 200.
        this.halfHeight = (bottom - top) / 2;

        // calculate dimensions of the projection
        float w = Math.abs(sinRotX * this.halfWidth) * 2;
        // Extents of the rotated scene along the view direction; they only size the frustum depth
        // below.
        float h = Math.abs(sinRotY * this.halfHeight) * 2;
        float d = Math.abs(cosRotX * cosRotY * this.depthSize);

        // reset the projection matrix
        android.opengl.Matrix.setIdentityM(this.projectionMatrix, 0);

        // prepare center depth
        float centerDepth = 0;

        // 2.5D uses an orthographic box from 0 to depthSize combined with a shear, so depth moves
        // points across the screen without perspective shrinking.
        if (this.mode == MODE_3D_RAA) {
            // reset the view matrix
            android.opengl.Matrix.setIdentityM(this.viewMatrix, 0);

            // set up the orthographic matrices
            android.opengl.Matrix.orthoM(this.viewMatrix, 0, -this.halfWidth, this.halfWidth, -this.halfHeight,
                    this.halfHeight, 0, this.depthSize);

            // set up the 3D effect matrix values
            this.projectionMatrix[2 * 4 + 0] = -sinRotX;
            // Column-major indices 8 and 9 are the z terms of x and y, so each unit of depth
            // shifts x by -sinRotX and y by -sinRotY.
            this.projectionMatrix[2 * 4 + 1] = -sinRotY;

            // set up the center depth projection
            centerDepth = this.depthSize / 2f;

            // calculate projection into the current view transform, through a separate result
            android.opengl.Matrix.multiplyMM(this.modelViewProjection, 0, this.viewMatrix, 0, this.projectionMatrix, 0);
            System.arraycopy(this.modelViewProjection, 0, this.projectionMatrix, 0, 16);

            // reset the view matrix
            android.opengl.Matrix.setIdentityM(this.viewMatrix, 0);
        } else {
            // set up the frustum
            float near = 50f * this.halfWidth / this.perspective;
            // A higher perspective moves the near plane closer and strengthens foreshortening:
            // halfWidth 200 gives near 2000 at perspective 5 and 100 at perspective 100. far adds
            // the scene extents so the rotated box fits between the planes.
            float far = near + (w + h + d);

            // set up the projection matrix
            android.opengl.Matrix.frustumM(this.projectionMatrix, 0, -this.halfWidth, this.halfWidth,
                    -this.halfHeight, this.halfHeight, near, far);

            // the center depth lies between the clipping planes
            centerDepth = (near + far) / 2f;
        }

        float eyeX = left + this.halfWidth;
        float eyeY = top + this.halfHeight;
        // In 2.5D mode centerDepth equals depthSize / 2, so eyeZ is 0 and the eye looks straight
        // along +z from the front plane.
        float eyeZ = (this.depthSize / 2f) - centerDepth;

        float centerX = eyeX;
        float centerY = eyeY;
        float centerZ = this.depthSize / 2f;

        if (this.mode != MODE_3D_RAA) {
            // Perspective mode places the eye centerDepth away from the scene center, in the
            // direction given by both rotations. With no rotation it lies on the z axis at centerZ
            // - centerDepth.
            eyeX = centerX - cosRotY * sinRotX * centerDepth;
            eyeY = centerY - sinRotY * centerDepth;
            eyeZ = centerZ - cosRotY * cosRotX * centerDepth;
        }

        // In perspective mode up turns with the eye, so it stays across the eye direction even at
        // a Y rotation of 90 degrees; below that it gives the same view as (0, -1, 0).
        float upX = this.mode != MODE_3D_RAA ? sinRotY * sinRotX : 0f;
        float upY = this.mode != MODE_3D_RAA ? -cosRotY : -1f;
        float upZ = this.mode != MODE_3D_RAA ? sinRotY * cosRotX : 0f;

        // build the look-at view matrix
        float fx = centerX - eyeX;
        float fy = centerY - eyeY;
        float fz = centerZ - eyeZ;

        float rlf = 1.0f / android.opengl.Matrix.length(fx, fy, fz);
        fx *= rlf;
        fy *= rlf;
        fz *= rlf;

        float sx = fy * upZ - fz * upY;
        float sy = fz * upX - fx * upZ;
        float sz = fx * upY - fy * upX;

        float rls = 1.0f / android.opengl.Matrix.length(sx, sy, sz);
        sx *= rls;
        sy *= rls;
        sz *= rls;

        // Recomputed from s and f so the three axes are orthogonal even when up is not
        // perpendicular to the forward direction.
        float ux = sy * fz - sz * fy;
        float uy = sz * fx - sx * fz;
        float uz = sx * fy - sy * fx;

        // Written column-major: the rows of the rotation are s, u and -f.
        this.viewMatrix[0] = sx;
        this.viewMatrix[1] = ux;
        this.viewMatrix[2] = -fx;
        this.viewMatrix[3] = 0.0f;

        this.viewMatrix[4] = sy;
        this.viewMatrix[5] = uy;
        this.viewMatrix[6] = -fy;
        this.viewMatrix[7] = 0.0f;

        this.viewMatrix[8] = sz;
        this.viewMatrix[9] = uz;
        this.viewMatrix[10] = -fz;
        this.viewMatrix[11] = 0.0f;

        this.viewMatrix[12] = 0.0f;
        this.viewMatrix[13] = 0.0f;
        this.viewMatrix[14] = 0.0f;
        this.viewMatrix[15] = 1.0f;

        // translateM multiplies on the right, so points are moved by -eye before the rotation
        // applies.
        android.opengl.Matrix.translateM(this.viewMatrix, 0, -eyeX, -eyeY, -eyeZ);

        // prepare the final view matrix
        android.opengl.Matrix.setIdentityM(this.modelViewProjection, 0);
        // project reads only this product, so it reflects the view and projection as of the last
        // layout.
        android.opengl.Matrix.multiplyMM(this.modelViewProjection, 0, this.projectionMatrix, 0, this.viewMatrix, 0);

        // calculate relevant view flags:
        // 0x1/0x2 horizontal side, 0x4/0x8 vertical side, 0x10/0x20 depth side
        this.flags = UI_LAYOUT_NONE;
        // In 2.5D the depth bit is always 0x10 and the sides follow the signs of the offsets. In
        // perspective mode they follow the eye direction. Either way exactly one bit of each pair
        // ends up set.
        if (this.mode == MODE_3D_RAA) {
            this.flags |= 0x10;
            this.flags |= offsetX > 0 ? 0x2 : 0x1;
            this.flags |= offsetY > 0 ? 0x8 : 0x4;
        } else {
            this.flags |= ((sinRotX * cosRotY) > 0) ? 0x2 : 0x1;
            this.flags |= sinRotY > 0 ? 0x8 : 0x4;
            flags |= cosRotX * cosRotY > 0 ? 0x10 : 0x20;
        }
    }

    /**
     * Maps the unit square projected at the specified depth onto the canvas
     * and concatenates the resulting transformation to the canvas.
     * 
     * @param c
     *            the canvas to transform.
     * @param z
     *            the depth coordinate.
     * @return transformation matrix used or <b>null</b> if transformation cannot
     *         be performed.
     */
    final Matrix transformCanvas(final Canvas c, final float z) {

        // set the source points
        System.arraycopy(UNIT_SQUARE, 0, this.sourcePoints, 0, 8);

        // calculate the projection of each point at the given depth
        this.project(-1F, -1F, z, this.destPoints, 0);
        this.project(+1F, -1F, z, this.destPoints, 2);
        this.project(+1F, +1F, z, this.destPoints, 4);
        this.project(-1F, +1F, z, this.destPoints, 6);

        // setup the transformation
        if (this.matrix.setPolyToPoly(this.sourcePoints, 0, this.destPoints, 0, 4)) {
            c.concat(this.matrix);
            // The returned matrix is this shared field; the next transform call overwrites it, so
            // callers that keep it must copy it.
            return this.matrix; // matrix transformation set
        }

        // setPolyToPoly fails for degenerate points, for example when the projected corners are
        // collinear; the canvas is then left unchanged.
        return null; // cannot do projection of the polygon
    }

    /**
     * Transform a rectangle onto a 3D coordinate system. The resulting
     * transformation is concatenated to the canvas.
     * 
     * @param canvas
     *            the canvas to transform.
     * @param rect
     *            the rectangle to be transformed.
     * @param x
     *            the target coordinate on x.
     * @param y
     *            the target coordinate on y.
     * @param z
     *            the target coordinate on z (not used; the start point lies
     *            at depth 0).
     * @param widthX
     *            the x extent of the rectangle's width edge.
     * @param widthY
     *            the y extent of the rectangle's width edge (not used).
     * @param widthZ
     *            the z coordinate of the rectangle's width edge end.
     * @param heightX
     *            the x extent of the rectangle's height edge (not used).
     * @param heightY
     *            the y extent of the rectangle's height edge.
     * @param heightZ
     *            the z coordinate of the rectangle's height edge end.
     * @return a reference to the applied transformation.
     */
    final Matrix transformRect(final Canvas canvas, final Rect rect, final float x, final float y, final float z,
            final float widthX, final float widthY, final float widthZ, final float heightX, final float heightY,
            final float heightZ) {

        // A zero-length edge would collapse the quad, so such rectangles are skipped before the
        // canvas is touched.
        if (widthX == 0.0f && widthZ == 0.0f) {
            return null; // nothing to show
        }

        if (heightY == 0.0f && heightZ == 0.0f) {
            return null; // nothing to show
        }

        // calculate the source points
        this.sourcePoints[0] = rect.left;
        // Source order is top-left, top-right, bottom-left, bottom-right. The projected points
        // below follow the same order, which differs from UNIT_SQUARE.
        this.sourcePoints[1] = rect.top;

        this.sourcePoints[2] = rect.right;
        this.sourcePoints[3] = rect.top;

        this.sourcePoints[4] = rect.left;
        this.sourcePoints[5] = rect.bottom;

        this.sourcePoints[6] = rect.right;
        this.sourcePoints[7] = rect.bottom;

        // calculate the target points
        this.project(x, /* */y, /* */0f, this.destPoints, 0);
        // The start corner always lies at depth 0. widthZ and heightZ are depths added per edge,
        // so the far corner sits at widthZ + heightZ.
        this.project(x + widthX, /* */y + 0f, /* */widthZ + 0f, this.destPoints, 2);
        this.project(x + 0f, /* */y + heightY, /* */heightZ + 0f, this.destPoints, 4);
        this.project(x + widthX + 0f, /* */y + 0f + heightY, /* */widthZ + 0f + heightZ, this.destPoints, 6);

        // setup the transformation
        if (this.matrix.setPolyToPoly(this.sourcePoints, 0, this.destPoints, 0, 4)) {
            canvas.concat(this.matrix);
            return this.matrix; // matrix transformation set
        }

        return null; // cannot do projection of the rectangle
    }

    /**
     * Transform a rectangle onto a 3D coordinate system. The resulting
     * transformation is concatenated to the canvas.
     * 
     * @param c
     *            the canvas to transform.
     * @param sourceRect
     *            the rectangle to be transformed.
     * @param x
     *            the target coordinate on x.
     * @param y
     *            the target coordinate on y.
     * @param z
     *            the target coordinate on z (not used; the start point lies
     *            at depth 0).
     * @param widthX
     *            the x extent of the rectangle's width edge (not used).
     * @param widthY
     *            the y extent of the rectangle's width edge (not used).
     * @param widthZ
     *            the z coordinate of the rectangle's width edge end.
     * @param heightX
     *            the x extent of the rectangle's height edge (not used).
     * @param heightY
     *            the y extent of the rectangle's height edge.
     * @param heightZ
     *            the z extent of the rectangle's height edge (not used).
     * @return a reference to the applied transformation.
     */
    final Matrix transformRectF(final Canvas c, final RectF sourceRect, final float x, final float y, final float z,
            final float widthX, final float widthY, final float widthZ, final float heightX, final float heightY,
            final float heightZ) {

        // Only widthZ and heightY span this rectangle, so a zero in either collapses it.
        if (widthZ == 0.0f) {
            return null; // nothing to show
        }

        if (heightY == 0.0f) {
            return null; // nothing to show
        }

        // calculate the source points
        this.sourcePoints[0] = sourceRect.left;
        this.sourcePoints[1] = sourceRect.top;

        this.sourcePoints[2] = sourceRect.right;
        this.sourcePoints[3] = sourceRect.top;

        this.sourcePoints[4] = sourceRect.left;
        this.sourcePoints[5] = sourceRect.bottom;

        this.sourcePoints[6] = sourceRect.right;
        this.sourcePoints[7] = sourceRect.bottom;

        // calculate the target points
        this.project(x, /* */y, /* */0f, this.destPoints, 0);
        // The width edge runs along z only and the height edge along y only, so the rectangle maps
        // onto a side face at constant x.
        this.project(x + 0f, /* */y + 0f, /* */widthZ + 0f, this.destPoints, 2);
        this.project(x + 0f, /* */y + heightY, /* */0f, this.destPoints, 4);
        this.project(x + 0f + 0f, /* */y + 0f + heightY, /* */widthZ + 0f + 0f, this.destPoints, 6);

        // setup the transformation
        if (this.matrix.setPolyToPoly(this.sourcePoints, 0, this.destPoints, 0, 4)) {
            c.concat(this.matrix);
            return this.matrix; // matrix transformation set
        }

        return null; // cannot do projection of the rectangle
    }

    /**
     * Obtains the current view matrix.
     * 
     * @return a float[16] instance containing the current view matrix.
     */
    final float[] getViewMatrix() {
        // Returns the internal array, not a copy; writes to it alter this view, and the next
        // layout overwrites it.
        return this.viewMatrix;
    }

    /**
     * Obtains the current projection matrix.
     * 
     * @return a float[16] instance containing the current projection matrix.
     */
    final float[] getProjectionMatrix() {
        return this.projectionMatrix;
    }

    /**
     * Gets the current depth size.
     * 
     * @return the value of the property.
     */
    final float getDepthSize() {
        return this.depthSize;
    }

    /**
     * Gets the horizontal offset of the depth.
     * 
     * @return the current value.
     */
    final float getOffsetX() {
        return this.offsetX;
    }

    /**
     * Gets the vertical offset of the depth.
     * 
     * @return the current value.
     */
    final float getOffsetY() {
        return this.offsetY;
    }

    /**
     * Checks if the specified flag is set.
     * 
     * @param flag
     *            the flag to check.
     * @return the result.
     */
    final boolean hasFlag(int flag) {
        // True only when every bit of flag is set, so a combined mask such as 0x1 | 0x10 needs
        // both bits. A flag of 0 always returns true.
        if ((this.flags & flag) == flag) {
            return true;
        }

        return false;
    }

    /**
     * Projects the specified point in 3D space into a Point2D (x, y) value.
     * 
     * @param x
     *            the x coordinate of the point.
     * @param y
     *            the y coordinate of the point.
     * @param z
     *            the z coordinate of the point.
     * @param destPoints
     *            the destination array.
     * @param offset
     *            the offset in the array to store the calculated value.
     * @return always <b>true</b>.
     */
    public final boolean project(float x, float y, float z, float[] destPoints, int offset) {
        // calculate X and Y in world
        float outX = x * this.modelViewProjection[0 * 4 + 0] + y * this.modelViewProjection[1 * 4 + 0] + z
                * this.modelViewProjection[2 * 4 + 0] + this.modelViewProjection[3 * 4 + 0];
        // Matrices are column-major, with element [column * 4 + row]; rows 0, 1 and 3 give x, y
        // and w, and depth is dropped. Only destPoints[offset] and [offset + 1] are written, so
        // the array needs offset + 2 elements.
        float outY = x * this.modelViewProjection[0 * 4 + 1] + y * this.modelViewProjection[1 * 4 + 1] + z
                * this.modelViewProjection[2 * 4 + 1] + this.modelViewProjection[3 * 4 + 1];

        // calculate the clip space w coordinate
        float clipW = x * this.modelViewProjection[0 * 4 + 3] + y * this.modelViewProjection[1 * 4 + 3] + z
                * this.modelViewProjection[2 * 4 + 3] + this.modelViewProjection[3 * 4 + 3];

        // the factor bringing X and Y into clip space
        float invW = (clipW == 1.0f ? 1.0f : 1.0f / clipW);

        // project the coordinates
        destPoints[offset] = this.bounds.left + this.bounds.width() * (outX * invW + 1.0f) * 0.5f;
        // Normalized -1..1 maps onto bounds, with y inverted so +1 lands on bounds.top. Example:
        // bounds 0..400 wide and x 0.5 give 300.
        destPoints[offset + 1] = this.bounds.bottom - this.bounds.height() * (outY * invW + 1.0f) * 0.5f;

        return true;
    }

    /**
     * Projects the specified point in 3D space into a Point2D (x, y) value.
     * 
     * @param x
     *            the x coordinate of the point.
     * @param y
     *            the y coordinate of the point.
     * @param z
     *            the z coordinate of the point.
     * @param destPoints
     *            the destination Point2D.
     * @return always <b>true</b>.
     */
    public final boolean project(float x, float y, float z, PointF destPoints) {
        // calculate X and Y in world
        float outX = x * this.modelViewProjection[0 * 4 + 0] + y * this.modelViewProjection[1 * 4 + 0] + z
                * this.modelViewProjection[2 * 4 + 0] + this.modelViewProjection[3 * 4 + 0];
        float outY = x * this.modelViewProjection[0 * 4 + 1] + y * this.modelViewProjection[1 * 4 + 1] + z
                * this.modelViewProjection[2 * 4 + 1] + this.modelViewProjection[3 * 4 + 1];

        // calculate the clip space w coordinate
        float clipW = x * this.modelViewProjection[0 * 4 + 3] + y * this.modelViewProjection[1 * 4 + 3] + z
                * this.modelViewProjection[2 * 4 + 3] + this.modelViewProjection[3 * 4 + 3];

        // the factor bringing X and Y into clip space
        float invW = (clipW == 0.0f ? 1.0f : 1.0f / clipW);

        // project the coordinates
        destPoints.x = this.bounds.left + this.bounds.width() * (outX * invW + 1.0f) * 0.5f;
        destPoints.y = this.bounds.bottom - this.bounds.height() * (outY * invW + 1.0f) * 0.5f;

        return true;
    }

    /**
     * Gets the inner width which equals the slot width minus two times the
     * inset of the slot.
     * 
     * @return the current value.
     */
    final float getInnerWidth() {
        // Example: slot width 40 with inset 4 gives 32; in the single-slot case 400 - 2 * 180
        // gives 40.
        return this.slotWidth - 2 * this.slotInset;
    }

    /**
     * Gets the position of the specified slot, including its inset.
     * 
     * @return the current value.
     */
    final float getSlotPosition(int slotIndex) {
        // calculate the column position
        float column = this.slotWidth * slotIndex;
        // Example: slot width 40 and inset 4 place slot 2 at 84.
        column += this.slotInset;

        return column;
    }
}
