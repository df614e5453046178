package com.ellelix.watermarkcamera.view.camera;

/**
 * Listener type CameraActivity keeps a field of; nothing calls it.
 */
public interface WaterMarkCameraLister {
}
