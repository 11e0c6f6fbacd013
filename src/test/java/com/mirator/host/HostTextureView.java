package com.mirator.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's TextureView without a hardware layer: once the host gave it its surface (Host, while
 * idling), lockCanvas hands out a canvas on the surface's buffer (holding the previous frame), and
 * unlockCanvasAndPost shows the frame, which a draw then paints where the view is, in its place among
 * the views drawn before and after it. Robolectric's own gives no canvas, so nothing is drawn.
 */
@Implements(TextureView.class)
public class HostTextureView extends ShadowTextureView {

    @RealObject
    private TextureView mView;
    private volatile boolean mAvailable;
    private Bitmap mBuffer;
    private volatile Bitmap mFrame;

    /** The host gives or takes the view's surface. */
    void setAvailable(boolean available) {
        mAvailable = available;
    }

    @Implementation
    protected synchronized Canvas lockCanvas(Rect dirty) {
        if (!mAvailable || mView.getWidth() <= 0 || mView.getHeight() <= 0) {
            return null;
        }
        if (mBuffer == null || mBuffer.getWidth() != mView.getWidth() || mBuffer.getHeight() != mView.getHeight()) {
            mBuffer = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return new Canvas(mBuffer);
    }

    @Implementation
    protected synchronized void unlockCanvasAndPost(Canvas canvas) {
        mFrame = mBuffer.copy(Bitmap.Config.ARGB_8888, false);
        mView.postInvalidate();
    }

    @Implementation
    protected void draw(Canvas canvas) {
        reflector(TextureViewReflector.class, mView).draw(canvas);
        Bitmap frame = mFrame;
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void draw(Canvas canvas);
    }
}
