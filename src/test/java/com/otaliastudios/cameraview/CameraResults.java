package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

/** PictureResult's constructor is package-private: deliver one through the view's own callbacks, as its engine would. */
public final class CameraResults {
    public static void picture(CameraView view, byte[] jpeg, int w, int h) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.size = new Size(w, h);
        stub.format = PictureFormat.JPEG;
        stub.facing = view.getFacing();
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
