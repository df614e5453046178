/*
 * Empty subclass of the AndroidX FileProvider that inherits all of its behavior.
 */
package com.ellelix.watermarkcamera.view.camera;

public class FileProvider extends androidx.core.content.FileProvider {

}
