// Stand-in for the WuTa beauty SDK (com.benqu.wutasdk): told when the preview surface has rendered.
package com.benqu.wutasdk;

public interface RenderCallback {
    void onSurfaceRenderFinished();
}
