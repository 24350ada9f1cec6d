package com.pelvonor.chat.modules.chatroom.model;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a bitmap's nine-patch chunk (the serialized Res_png_9patch: counts, offsets, paddings,
 * divs and colours) so its paddings can be given to a NinePatchDrawable.
 */
public class NinePatchChunk {
    public final Rect mPaddings = new Rect();
    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;

    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.mDivX = new int[buffer.get()];
        chunk.mDivY = new int[buffer.get()];
        chunk.mColor = new int[buffer.get()];
        buffer.getInt(); // xDivs offset
        buffer.getInt(); // yDivs offset
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        buffer.getInt(); // colors offset
        for (int i = 0; i < chunk.mDivX.length; i++) chunk.mDivX[i] = buffer.getInt();
        for (int i = 0; i < chunk.mDivY.length; i++) chunk.mDivY[i] = buffer.getInt();
        for (int i = 0; i < chunk.mColor.length; i++) chunk.mColor[i] = buffer.getInt();
        return chunk;
    }
}
