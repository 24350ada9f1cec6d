// Stand-in for the image picker (com.pizidea.imagepicker): the grid of the device's videos; a tap picks one.
package com.pizidea.imagepicker.ui.activity;

public class VideoGridActivity extends ImagesGridActivity {
}
