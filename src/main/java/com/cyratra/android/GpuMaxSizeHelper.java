/*
 * Reads the GPU's maximum texture size through a short-lived EGL context and keeps it in the
 * preferences store. Callers read the cached value with getMaxSize and, when it is 0, call
 * requestMaxSize. That method measures on the view's message queue, stores the result and reports
 * it to the listener. A failed measurement stores and reports the fallback size instead of 0.
 */
package com.cyratra.android;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.View;

import com.cyratra.android.utils.PreferencesStore;

/**
 * The largest texture the GPU takes, which caps the widget's height. It is measured once and
 * cached in the preferences.
 */
class GpuMaxSizeHelper {
    /** Every GPU since OpenGL ES 2.0 devices takes at least this. */
    private static final int FALLBACK_SIZE = 2048;

    interface SizeListener {
        void onMaxWidgetSizeChanged(int maxWidgetSize);
    }

    /** The cached size, 0 when not measured yet. */
    static int getMaxSize(Context context) {
        return PreferencesStore.getCachedMaxWidgetSize(context);
    }

    static void requestMaxSize(final View view, final SizeListener listener) {
        // The measurement runs later on the view's message queue, not inside this call, so the
        // listener is called after requestMaxSize returns.
        view.post(() -> {
            int size = queryMaxTextureSize();
            // A value of 0 from any failed EGL step becomes 2048, so the cache is never left at 0
            // after a request.
            if (size <= 0) {
                size = FALLBACK_SIZE;
            }
            PreferencesStore.setMaxWidgetSize(view.getContext(), size);
            listener.onMaxWidgetSizeChanged(size);
        });
    }

    /** GL_MAX_TEXTURE_SIZE from a throwaway 1x1 context, 0 when none can be made. */
    private static int queryMaxTextureSize() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Writes the major and minor EGL version into version[0] and version[1]; the values are
        // not used afterwards.
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return 0;
        }
        try {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for a config that can render OpenGL ES 2 into an offscreen pbuffer, since no
            // window surface exists here.
            int[] attrs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            if (!EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return 0;
            }
            EGLContext ctx = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            int[] size = new int[1];
            // The query works only while a context is current. If making it current fails, size
            // stays 0 and the caller falls back.
            if (ctx != null && surface != null && EGL14.eglMakeCurrent(display, surface, surface, ctx)) {
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                // Unbinds the context before it is destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            if (surface != null) EGL14.eglDestroySurface(display, surface);
            if (ctx != null) EGL14.eglDestroyContext(display, ctx);
            return size[0];
        } finally {
            // Runs on every path once the display is initialised, including the early return when
            // no config matches.
            EGL14.eglTerminate(display);
        }
    }
}
