package com.qualavan.lifelapse.model.mediaCodec.audioConverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onProgress(int progress);

    void onFailure(Exception error);
}
