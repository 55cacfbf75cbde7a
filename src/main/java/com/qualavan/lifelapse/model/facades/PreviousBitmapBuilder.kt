/*
 * Produces preview bitmaps, each as a Single that runs on the io scheduler. For a video it reads
 * size and rotation from the file's metadata and grabs a frame near the end under the shared media
 * codec lock. It then applies orientation and mirroring and centre-crops the result to the view's
 * aspect ratio with changeAspectRation. For a photo it decodes a file path or a byte array with
 * rotation, mirroring and an optional crop, dropping the crop if it is rejected.
 */
package com.qualavan.lifelapse.model.facades

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log

import com.qualavan.lifelapse.model.Locks
import com.qualavan.lifelapse.model.entities.CropParameters
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.mediaCodec.frameGrabber.FrameGrabber
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao
import com.qualavan.lifelapse.tools.heavy_tools.BitmapTools

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File

class PreviousBitmapBuilder {
    fun buildVideoPreviousBitmap(
        file: File,
        viewSize: IntArray,
        orientation: Int,
        mirror: Boolean
    ): Single<Bitmap> {
        return Single.create<Bitmap> { previousPhotoSingle ->
            Locks.mediaCodecLock.lock()
            try {
                val metaData = MediaMetadataRetriever()
                var duration: Long
                val width: Int
                val height: Int
                val rotation: Int
                try {
                metaData.setDataSource(file.path)
                duration = metaData
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    .toLong()
                width = metaData
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                height = metaData
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                rotation = metaData
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    .toInt()
                } finally {
                    // Released in finally so a failed setDataSource or parse still frees the
                    // retriever; the exception then reaches the subscriber as an error.
                    metaData.release()
                }
                
                val grabber = FrameGrabber().apply {
                    setDataSource(file.path)
                    // For a 90 or 270 degree stream the target size is swapped, e.g. 1920x1080
                    // with rotation 90 gets 1080x1920.
                    if (rotation % 180 == 0) setTargetSize(width, height)
                    else setTargetSize(height, width)
                }
                try {
                grabber.init()
                
                var tmpBitmap: Bitmap? = null
                
                // Step back from the end of the video (in ms) until a frame can be decoded
                var subtraction = 30
                // Duration is in ms and getFrameAtTime takes µs, hence the factor 1000. For
                // duration 1000 the tries are at 970, 920, 870 ms and so on, until a frame comes
                // back or the time drops below zero.
                while (true) {
                    duration -= subtraction
                    if (tmpBitmap != null || duration < 0) break
                    tmpBitmap = grabber.getFrameAtTime(1000 * duration)
                    subtraction = 50
                }
                
                if (orientation != 0 || mirror)
                    // When mirroring, with orientation a multiple of 180 and a non-zero stream
                    // rotation, the angle is turned a further 180: 0 becomes 180, 180 becomes 0.
                    BitmapTools.rotate(
                        tmpBitmap,
                        if (mirror && orientation % 180 == 0 && rotation != 0) (orientation + (180 - orientation % 90)) % 360 else orientation,
                        rotation,
                        mirror
                    ).let { tmpBitmap = it }
                
                // If tmpBitmap is still null here, !! throws and Single.create reports it to the
                // subscriber as an error.
                previousPhotoSingle.onSuccess(changeAspectRation(tmpBitmap!!, viewSize))
                
                } finally {
                    grabber.release()
                }
            } finally {
                Locks.mediaCodecLock.unlock()
            }
        }.subscribeOn(Schedulers.io())
    }
    
    fun buildPhotoPreviousBitmap(
        item: ProjectItem?,
        data: Any,
        viewSize: IntArray,
        imageSize: IntArray,
        rotationDegree: Int,
        mirror: Boolean,
        params: CropParameters?,
    ): Single<Bitmap> {
        return Single.create<Bitmap> { previousPhotoSingle ->
            val tmpBitmap: Bitmap? =
                if (data is String)
                    try {
                        BitmapTools.rotateAndCompressBitmapPath(
                            data,
                            imageSize[0],
                            imageSize[1],
                            rotationDegree,
                            mirror,
                            params
                        )
                    } catch (e: IllegalArgumentException) {
                        // A crop rejected with IllegalArgumentException is cleared on the item and
                        // saved without waiting, then the path is decoded again without crop; with
                        // no item the result is null.
                        if (item != null) {
                            item.cropParam = ""
                            ProjectItemsDao.updateItem(item).subscribe()
                            BitmapTools.rotateAndCompressBitmapPath(
                                data,
                                imageSize[0],
                                imageSize[1],
                                rotationDegree,
                                mirror,
                                null
                            )
                        } else {
                            null
                        }
                    }
                else
                    BitmapTools.decodeBitmap(
                        data as ByteArray,
                        imageSize[0],
                        imageSize[1],
                        rotationDegree,
                        mirror,
                        true
                    )
            
            // A null bitmap, as from the failed-crop path without an item, becomes a
            // NullPointerException error.
            if (tmpBitmap != null)
                previousPhotoSingle.onSuccess(tmpBitmap)
            else
                previousPhotoSingle.onError(NullPointerException())
        }.subscribeOn(Schedulers.io())
    }
    
    /**
     * Centre-crops to the view's width/height ratio; when both ratios are equal the input is
     * returned untouched.
     */
    protected fun changeAspectRation(tmpBitmap: Bitmap, viewSize: IntArray): Bitmap {
        var tmpBitmap1 = tmpBitmap
        Log.d(
            "BuildPreviousBitmap",
            String.format("Bitmap size : [%s, %s]", tmpBitmap1.width, tmpBitmap1.height)
        )
        val bitmapAspectRatio: Float = tmpBitmap1.width.toFloat() / tmpBitmap1.height
        val standardAspectRatio: Float = viewSize[0].toFloat() / viewSize[1]
        
        Log.d(
            "BuildPreviousBitmap",
            String.format(
                "Aspect ratio :\nview = %s\nbitmap = %s",
                bitmapAspectRatio,
                standardAspectRatio
            )
        )
        
        // Bitmap is wider than the view: width becomes width × view ratio ÷ bitmap ratio, the /100
        // factors cancelling. For 1920x1080 into a 1080x1080 view, newWidth is 1080 and the crop
        // starts at x = 960 − 540 = 420.
        if (bitmapAspectRatio > standardAspectRatio) {
            val newWidth: Float =
                tmpBitmap1.width * (standardAspectRatio / (bitmapAspectRatio / 100)) / 100
            val newBitmap = Bitmap.createBitmap(
                tmpBitmap1,
                (tmpBitmap1.width / 2 - newWidth / 2).toInt(),
                0,
                newWidth.toInt(),
                tmpBitmap1.height
            )
            // createBitmap may return the source itself when the crop covers all of it, so the
            // original is recycled only when a distinct bitmap came back.
            if (newBitmap != tmpBitmap1)
                tmpBitmap1.recycle()
            tmpBitmap1 = newBitmap
        } else if (standardAspectRatio > bitmapAspectRatio) {
            val newHeight: Float =
                tmpBitmap1.height * (bitmapAspectRatio / (standardAspectRatio / 100)) / 100
            val newBitmap = Bitmap.createBitmap(
                tmpBitmap1,
                0,
                (tmpBitmap1.height / 2 - newHeight / 2).toInt(),
                tmpBitmap1.width,
                newHeight.toInt()
            )
            if (newBitmap != tmpBitmap1)
                tmpBitmap1.recycle()
            tmpBitmap1 = newBitmap
        }
        
        return tmpBitmap1
    }
}
