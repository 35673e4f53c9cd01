package com.daasuu.ei;

/** Stand-in for the easing library's curves; QUART_OUT eases out by the fourth power. */
public enum Ease {
    QUART_OUT
}
