/*
 * Plays video from an externally supplied MediaPlayer on a TextureView and shrinks the view to the
 * video's aspect ratio. When the surface texture becomes available, it is wrapped in a Surface and
 * handed to the player, and playback starts once the player reports it is prepared. A video size
 * change recomputes the layout size from the player and requests a new layout. mediaPlayer must be
 * assigned before the texture becomes available or is destroyed.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import kotlin.math.ceil
import kotlin.math.max

class VideoViewLite @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : TextureView(context, attrs, defStyle), MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, so callers must
     * set it before the surface texture callbacks fire.
     */
    lateinit var mediaPlayer: MediaPlayer
    private var videoSurface: Surface? = null

    var path: String = ""

    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture?): Boolean {
        // Both the player and the surface are released here, so this view cannot play again
        // afterwards. Returning true lets the TextureView release the texture.
        mediaPlayer.release()
        videoSurface?.release()
        return true
    }

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture?) {
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, p1: Int, p2: Int) {
        videoSurface = Surface(surface)
        mediaPlayer.setSurface(videoSurface)
        // This only starts playback. Setting a data source and preparing the player are left to
        // the caller, and the isPlaying check keeps a running player from being started again.
        mediaPlayer.setOnPreparedListener {
            if (!mediaPlayer.isPlaying)
                mediaPlayer.start()
        }
    }

    // Fits the video into the view's bounds, keeping its aspect ratio.
    private fun updateVideoSize() {
        val videoWidth = mediaPlayer.videoWidth.toFloat()
        val videoHeight = mediaPlayer.videoHeight.toFloat()
        // width and height are the view's own in either orientation. Example: view 1080x1920 and
        // video 1920x1080 give scale = max(1.78, 0.56) = 1.78, so the new size is 1080x608 (607.5
        // rounded up).
        val scale = max(videoWidth / width, videoHeight / height)
        val newWidth = ceil(videoWidth / scale).toInt()
        val newHeight = ceil(videoHeight / scale).toInt()
        // layoutParams must be non-null, so the view has to be attached to a parent before a size
        // change arrives.
        layoutParams.width = newWidth
        layoutParams.height = newHeight
        requestLayout()
    }

    /**
     * The arguments are ignored, and the size is read back from mediaPlayer instead.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        updateVideoSize()
    }

}
