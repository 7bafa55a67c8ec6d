/*
 * Plays a video resource on a TextureView and resizes the view to the video's 4:5 shape.
 * setVideoResource creates the MediaPlayer and registers the view as its own
 * SurfaceTextureListener. When a texture becomes available, a Surface is wrapped around it, handed
 * to the player, and playback starts. When the texture is destroyed, the player and the Surface
 * are released. isReleased detects that state by probing the player.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

class HelpVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : TextureView(context, attrs, defStyle), TextureView.SurfaceTextureListener {

    var mediaPlayer: MediaPlayer? = null
    private var videoSurface: Surface? = null
    private var resId: Int = 0
    var path: String = ""

    init {
        // Posted so that it runs after the view has a width and height.
        post {
            // 视频宽高比是 360:450
            val ratioWidth = 720f
            val ratioHeight = 900f
            // The larger ratio keeps the video inside the current bounds, so a 360x900 view gives
            // max(2, 1) = 2 and becomes 360x450.
            val ratio = Math.max(ratioWidth / width, ratioHeight / height)
            val w = Math.ceil((ratioWidth / ratio).toDouble()).toInt()
            val h = Math.ceil((ratioHeight / ratio).toDouble()).toInt()
            val lp = layoutParams
            lp.width = w
            lp.height = h
            layoutParams = lp
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mediaPlayer?.release()
        videoSurface?.release()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Without a player from setVideoResource there is nothing to attach the surface to.
        if (mediaPlayer == null) return
        try {
            prepareSurface(surface)
        } catch (e: IllegalStateException) { // 重新创建 MediaPlayer 后再设置 Surface
            e.printStackTrace()
            // Rebuilds the player from the stored resId and retries once; a second failure
            // propagates.
            setVideoResource(resId)
            prepareSurface(surface)
        }
    }

    private fun prepareSurface(surface: SurfaceTexture) {
        // Frees the Surface made for an earlier texture before wrapping the new one.
        videoSurface?.release()
        videoSurface = Surface(surface)
        mediaPlayer!!.setSurface(videoSurface)
        // MediaPlayer.create returns a prepared player, so no prepared callback follows.
        if (!mediaPlayer!!.isPlaying) {
            mediaPlayer!!.start()
        }
    }

    /**
     * A null player counts as released; otherwise isPlaying is called only to see whether it
     * throws, and an IllegalStateException or NullPointerException counts as released.
     */
    fun isReleased() = if (mediaPlayer == null) true else try {
        mediaPlayer?.isPlaying
        false
    } catch (e: IllegalStateException) {
        true
    } catch (e: NullPointerException) {
        true
    }

    fun setVideoResource(resId: Int) {
        mediaPlayer = MediaPlayer.create(context, resId)
        // Kept so onSurfaceTextureAvailable can recreate the player for the same video.
        this.resId = resId
        surfaceTextureListener = this
    }

    fun isPlaying() = if (mediaPlayer != null) mediaPlayer!!.isPlaying else false

    fun play() {
        if (mediaPlayer != null && !isPlaying()) mediaPlayer!!.start()
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }
}
