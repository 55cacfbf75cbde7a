package com.qualavan.lifelapse.tools.model_util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtils {

    /**
    * Loads a texture into OpenGL
    *
    * @param  bitmap       the bitmap to load in
    * @return 0            if failed to load texture, otherwise the id of the texture
    */
    public static int loadTexture(Bitmap bitmap) {
        // Needs a thread with a current GL context. The bitmap is not recycled here; the caller
        // keeps it.
        final int[] textureHandle = new int[1];

	    GLES20.glGenTextures(1, textureHandle, 0);
	    if (textureHandle[0] == 0) {
		    return 0;
	    }

        if (bitmap == null) {
	        // no bitmap: delete the handle and report failure
	        GLES20.glDeleteTextures(1, textureHandle, 0);
            return 0;
        }

        // bind the texture handle
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        //set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Neither filter uses mipmaps, which matters because only level 0 is uploaded below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        //load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

	    return textureHandle[0];
    }

	/**
	 * Loads a cubemap texture from the provided resources and returns the texture ID. Returns
	 * 0 if the load failed.
	 *
	 * @param context      Context for loading resources
	 * @param cubeResIds   Resource IDs of the six cubemap faces
	 * @return             Texture ID of the cubemap texture
	 */
	public static int loadTextureCube(final Context context, final int[] cubeResIds) {
		final int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);

		if (textureHandle[0] == 0) {
			return 0;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps faces at their stored pixel size. Cube map faces must be square and all the same
		// size.
		options.inScaled = false;  // No pre-scaling

		// Read in the resources
		final Bitmap[] cubeBitmaps = new Bitmap[6];
		// cubeResIds needs at least six entries. At the first face that fails to decode, the
		// texture name is deleted and 0 is returned.
		for(int i = 0; i < 6; i++) {
			cubeBitmaps[i] = BitmapFactory.decodeResource(context.getResources(),
					cubeResIds[i], options);
			if(cubeBitmaps[i] == null) {
				GLES20.glDeleteTextures(1, textureHandle, 0);
				return 0;
			}
		}

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureHandle[0]);

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);

		// Faces are read in the order -X, +X, -Y, +Y, -Z, +Z, so cubeResIds must follow that
		// order.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, cubeBitmaps[0], 0);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, cubeBitmaps[1], 0);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, cubeBitmaps[2], 0);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, cubeBitmaps[3], 0);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, cubeBitmaps[4], 0);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, cubeBitmaps[5], 0);

		// texImage2D has already copied the pixels into GL, so the bitmaps can be recycled.
		for(Bitmap bitmap : cubeBitmaps) {
			bitmap.recycle();
		}

		// Unbinding keeps later cube map calls on unit 0 from changing this texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);

		return textureHandle[0];
	}
}
