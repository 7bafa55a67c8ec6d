package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.content.res.Configuration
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

    lateinit var mediaPlayer: MediaPlayer

    var path: String = ""

    /**
     * Releases the player whenever the texture goes away, so it cannot be reused afterwards.
     * Returning true tells TextureView not to use this SurfaceTexture again.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture?): Boolean {
        mediaPlayer.release()
        return true
    }

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture?) {
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, p1: Int, p2: Int) {
        val surf = Surface(surface)
        mediaPlayer.setSurface(surf)
        // Playback starts only once the player reports it is prepared, and only if it is not
        // already playing.
        mediaPlayer.setOnPreparedListener {
            if (!mediaPlayer.isPlaying)
                mediaPlayer.start()
        }
    }

    // Fits the video into the view's bounds, keeping its aspect ratio.
    private fun updateVideoSize() {
        val videoWidth = mediaPlayer.videoWidth.toFloat()
        val videoHeight = mediaPlayer.videoHeight.toFloat()
        // In landscape the view's sides are swapped. Example: portrait view 1080x1920 and video
        // 1920x1080 give scale = max(1.78, 0.56) = 1.78, so the new size is 1080x608 (607.5
        // rounded up).
        val scale = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            max(videoWidth / width, videoHeight / height)
        else
            max(videoWidth / height, videoHeight / width)
        val newWidth = ceil(videoWidth / scale).toInt()
        val newHeight = ceil(videoHeight / scale).toInt()
        layoutParams.width = newWidth
        layoutParams.height = newHeight
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        updateVideoSize()
    }

}
