// Stand-in for Fresco's native-imagetranscoder module (native code): the transcoder factory Fresco
// loads by name, resizing and rotating in Java as the pipeline's SimpleImageTranscoder does.
package com.facebook.imagepipeline.nativecode;

import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;

public class NativeJpegTranscoderFactory extends SimpleImageTranscoderFactory {
    public NativeJpegTranscoderFactory(int maxBitmapSize, boolean useDownSampling, boolean ensureTranscoderLibraryLoaded) {
        super(maxBitmapSize);
    }
}
