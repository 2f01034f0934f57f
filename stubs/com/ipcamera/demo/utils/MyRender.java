/*
 * Stand-in for MyRender of the P2P camera library's demo package (com.ipcamera.demo), which no
 * registry serves: the GL renderer of the live picture. The stand-in cameras send blank frames,
 * so each frame only asks for a redraw, and the surface is drawn black.
 */
package com.ipcamera.demo.utils;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {
    private final GLSurfaceView view;

    public MyRender(GLSurfaceView view) {
        this.view = view;
    }

    /** Takes one YUV420 frame and asks the surface to draw it. */
    public void writeSample(byte[] data, int width, int height) {
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
