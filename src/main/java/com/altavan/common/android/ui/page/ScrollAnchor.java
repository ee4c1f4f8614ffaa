/*
 * Chooses how PageView.moveTo places the line of an offset in the scrolled view.
 */
package com.altavan.common.android.ui.page;

/**
 * Where the line of a given offset is put: at the top of the view, or at its bottom.
 */
public enum ScrollAnchor
{
    TOP, REVERSE_BOTTOM
}
