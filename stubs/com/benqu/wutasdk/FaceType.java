// Stand-in for the WuTa beauty SDK (com.benqu.wutasdk): the face adjustments (no beauty engine here).
package com.benqu.wutasdk;

public enum FaceType {
}
