// Stand-in for AudioVisualizer (com.gauravk.audiovisualizer): animation speed, slowest first.
package com.gauravk.audiovisualizer.model;

public enum AnimSpeed { SLOW, MEDIUM, FAST }
