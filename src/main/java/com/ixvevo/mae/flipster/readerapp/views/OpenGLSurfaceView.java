package com.ixvevo.mae.flipster.readerapp.views;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLSurfaceView extends GLSurfaceView {

    /**
     * 2048 holds until the GL query runs. The attribute constructor sets no renderer, so it keeps
     * 2048.
     */
    public int mMaxTextureSize = 2048;
    private SurfaceCreatedListener listener;

    public interface SurfaceCreatedListener {
        void onSurfaceCreated(int maxTextureSize);
    }

    public OpenGLSurfaceView(final Context context) {
        super(context);
        // An ES 2.0 context is needed for the GLES20 query below.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Do nothing.
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                int[] maxSize = new int[1];
                // This runs on the GL thread, so the listener is called there and may be called
                // again on each resize. The listener must be set before the surface is first
                // sized.
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                mMaxTextureSize = maxSize[0];
                listener.onSurfaceCreated(mMaxTextureSize);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Do nothing.
            }
        });
    }

    public OpenGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int GetMaxTextureSize() {
        return mMaxTextureSize;
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener listener) {
        this.listener = listener;
    }
}
