package com.garvalor.renren;

/**
 * Only a field type in HomeFrame (an unused carousel); nothing builds or calls it.
 */
public class CycleScrollView<T> {
}
