package com.garvalor.renren;

/**
 * Only a field type in HomeFrame (the adapter of the unused CycleScrollView); nothing builds or
 * calls it.
 */
public class AppCycleScrollAdapter {
}
