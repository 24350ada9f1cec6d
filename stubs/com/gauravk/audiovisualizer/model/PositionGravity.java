// Stand-in for AudioVisualizer (com.gauravk.audiovisualizer): which edge the bars grow from.
package com.gauravk.audiovisualizer.model;

public enum PositionGravity { TOP, BOTTOM }
